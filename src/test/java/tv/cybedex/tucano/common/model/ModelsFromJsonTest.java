/*
 * Feeds hand-written back-end replies through Gson into the response classes, then into the app's
 * model classes, checking what each conversion keeps, sorts, drops or fills in. ok wraps a result
 * in the status/result envelope those classes read. EpgReply and RecordReply give Gson a concrete
 * type argument for BaseResponse, which Gson cannot recover from a bare generic class at run time.
 * devicesAndAccountDetails sets the static TucanoApplication.androidId before building its
 * container.
 */
package tv.cybedex.tucano.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.homecontent.HomeContent;
import tv.cybedex.tucano.common.model.homecontent.HomeContentRow;
import tv.cybedex.tucano.common.model.live.LiveContainer;
import tv.cybedex.tucano.common.model.user.AccountDetails;
import tv.cybedex.tucano.common.model.user.DeviceContainer;
import tv.cybedex.tucano.common.model.vod.VodContent;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategory;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategoryContainer;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EPGDetailResponse;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItemFactory;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;
import tv.cybedex.tucano.common.restservice.pojo.record.Record;
import tv.cybedex.tucano.common.restservice.pojo.record.RecordStatus;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.PriceDetail;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Result;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.ResultOffers;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AccountDetailsResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.AvailableDeviceResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.MenuOrderResponse;

/** The back end's replies, in its envelope, read by Gson and turned into the app's models. */
@RunWith(RobolectricTestRunner.class)
public class ModelsFromJsonTest {
    private final Gson gson = new Gson();

    /**
     * ok("[]") gives {"status":true,"result":[]}; the argument is pasted in unescaped, so it must
     * already be valid JSON.
     */
    private static String ok(String result) {
        return "{\"status\":true,\"result\":" + result + "}";
    }

    @Test
    public void homeRowsFromHomeContent() {
        String json = ok("{\"baseId\":7,\"homecontent\":["
                + "{\"line\":2,\"column\":2,\"content\":[{\"idType\":8,\"idItem\":30,\"content\":{\"name\":\"Films\",\"catalog\":[1]}}]},"
                + "{\"line\":1,\"column\":1,\"content\":[{\"idType\":6,\"idItem\":1,\"content\":{\"description\":\"Now\",\"url\":\"u\"}}]},"
                + "{\"line\":2,\"column\":1,\"content\":[{\"idType\":1,\"idItem\":5,\"tags\":{\"designMode\":[\"circle\"]},"
                + "\"content\":{\"idChannel\":5}}]},"
                + "{\"line\":3,\"column\":1,\"content\":[{\"idType\":4,\"idItem\":9,\"content\":{\"idAsset\":9,\"type\":\"movie\"}}]}]}");

        List<HomeContentRow> rows = new HomeContent(gson.fromJson(json, HomeContentResponse.class)).getHomeContentRowList();

        assertEquals(2, rows.size());
        HomeContentRow title = rows.get(0);
        assertEquals("Now", title.getDescription());
        assertEquals(2, title.getBaseHomeContentItemList().size());
        // Sorted by column: the channel first, with its design mode, then the category.
        assertEquals(1, title.getBaseHomeContentItemList().get(0).getHomeContentItemType());
        // The row's design type comes from the "circle" designMode tag on its column-1 entry; the
        // test pins the result at 4.
        assertEquals(4, title.getDesignType());
        assertEquals("Films", title.getBaseHomeContentItemList().get(1).getName());
        assertNull(title.getBaseHomeContentItemList().get(1).getEpgItem());
        HomeContentRow assets = rows.get(1);
        // The line-3 entry is read as asset 9, and its row also gets an asset container holding
        // that one asset.
        assertEquals(9, assets.getBaseHomeContentItemList().get(0).getAssetItem().getId());
        assertEquals(1, assets.assetContainer.getAssetItemRealmList().size());

        // A row led by a channel gets no asset container, whatever follows the channel.
        String led = ok("{\"baseId\":7,\"homecontent\":["
                + "{\"line\":1,\"column\":1,\"content\":[{\"idType\":1,\"idItem\":5,\"content\":{\"idChannel\":5}}]},"
                + "{\"line\":1,\"column\":2,\"content\":[{\"idType\":4,\"idItem\":9,\"content\":{\"idAsset\":9,\"type\":\"movie\"}}]}]}");
        HomeContentRow channels = new HomeContent(gson.fromJson(led, HomeContentResponse.class)).getHomeContentRowList().get(0);
        assertEquals(2, channels.getBaseHomeContentItemList().size());
        assertNull(channels.assetContainer);
    }

    @Test
    public void assetsAndCategoriesFromVodReplies() {
        // The first item is a fictif category named _default whose id, 3, is the id passed to
        // parseAssetContainer and is expected to become the default category; the season item sits
        // at position 2 of items, and 2 is its expected order.
        String list = ok("{\"items\":["
                + "{\"type\":\"category\",\"payload\":{\"idCatalog\":3,\"fictif\":true,\"name\":\"_default\",\"directMetadata\":{}}},"
                + "{\"type\":\"asset\",\"payload\":{\"idAsset\":11,\"type\":\"series\",\"synopsis\":\"S\",\"catalog\":[3],\"directMetadata\":{}}},"
                + "{\"type\":\"category\",\"payload\":{\"idCatalog\":4,\"name\":\"Season 1\",\"serie\":true,\"catalog\":[5],\"directMetadata\":{}}}]}");
        AssetContainer container = VodContent.parseAssetContainer(3, gson.fromJson(list, ListContentResponse.class));

        assertEquals(3, container.getDefaultCategory().getId());
        assertEquals(11, container.getAssetItemRealmList().get(0).getId());
        assertTrue(container.getAssetItemRealmList().get(0).isSerie());
        assertEquals("S", container.getAssetItemRealmList().get(0).getSynopsis());
        assertEquals(2, container.getSerieItemRealmList().get(0).getOrder());
        // A season has no child categories; its catalog ids are kept, as ints.
        assertEquals(Collections.singletonList(5), new ArrayList<Object>(container.getSerieItemRealmList().get(0).getCatalog()));

        // This reply has no envelope; its root id 100 is the one the menu order lists, and Movies
        // (101) under it has a _default child 102 and Drama 103.
        String hierarchy = "{\"hierarchy\":[{\"idCatalog\":100,\"categories\":["
                + "{\"idCatalog\":101,\"name\":\"Movies\",\"order\":1,\"main\":false,\"catalog\":[],\"categories\":["
                + "{\"idCatalog\":102,\"name\":\"_default\",\"catalog\":[]},{\"idCatalog\":103,\"name\":\"Drama\",\"catalog\":[]}]}]}]}";
        String menu = ok("{\"items\":[{\"id\":100,\"idType\":2}]}");
        MainCategoryContainer vod = VodContent.parseVodCategory(gson.fromJson(hierarchy, CategoryMainContainer.class),
                gson.fromJson(menu, MenuOrderResponse.class), VodContent.VOD_TYPE);

        MainCategory movies = vod.getMainCategories().get(0);
        assertEquals(101, movies.getIdCatalog());
        // The test expects the _default child's id back negated, -102, as the default category id,
        // and the second-level list to start with Drama.
        assertEquals(-102, movies.getIdDefaultCategory());
        assertEquals("Drama", movies.getSecondCategoryList().get(0).getName());
    }

    @Test
    public void channelsAndGuide() {
        // A is expected first although B is listed first: both its idChannel (1 vs 2) and its lcn
        // as a number (3 vs 20) are lower, while comparing lcn as text would put "20" first.
        String channels = ok("{\"channels\":[{\"idChannel\":2,\"lcn\":\"20\",\"name\":\"B\",\"isSubscribed\":\"true\"},"
                + "{\"idChannel\":1,\"lcn\":\"3\",\"name\":\"A\"}]}");
        LiveContainer live = new LiveContainer(gson.fromJson(channels, ListChannelsResponse.class));
        assertEquals("A", live.getChannelItems().get(0).getName());
        // isSubscribed arrives as the string "true", and B is expected to report it as true.
        assertTrue(live.getChannelItems().get(1).getSubscribed());

        // The channel id is expected from the key "channel_5", and direct_metadata is a JSON
        // string that has to be parsed a second time to reach AD_ORITITLE.
        String guide = ok("{\"epg\":{\"channel_5\":[{\"id_epg\":7,\"title\":\"News\",\"startutc\":100,\"endutc\":200,"
                + "\"direct_metadata\":\"{\\\"AD_ORITITLE\\\":\\\"Original\\\"}\"}]}}");
        tv.cybedex.tucano.common.restservice.pojo.livetv.epg.Result result =
                gson.fromJson(guide, EpgReply.class).getDefaultResult();
        EpgChannel channel = result.getEpg().getEpgChannels().get(0);
        assertEquals(5, channel.getChannelId());
        EpgItem item = channel.getEpgItems().get(0);
        assertEquals("News", item.getTitle());
        assertEquals("Original", item.getDirectMetadata().getDirectMetadataEpg().getADORITITLE());

        // Two channel ids are sent; extract is expected to take idEvent as the EPG id and the
        // first id, 5, as the channel.
        String detail = ok("{\"program\":{\"idEvent\":8,\"idChannel\":[5,6],\"title\":\"Film\",\"startUtc\":10,\"endUtc\":20}}");
        EpgItem program = EpgItemFactory.extract(gson.fromJson(detail, EPGDetailResponse.class));
        assertEquals(8, program.getIdEpg());
        assertEquals(5, program.getIdChannel());
    }

    /** The guide's envelope, as a Retrofit service would declare it. */
    static class EpgReply extends tv.cybedex.tucano.core.restservice.BaseResponse<
            tv.cybedex.tucano.common.restservice.pojo.livetv.epg.Result> {
    }

    @Test
    public void devicesAndAccountDetails() {
        // The static androidId is set before the container is built; it is expected to pick the
        // this-device entry.
        TucanoApplication.androidId = "this-device";
        String devices = ok("{\"device\":[{\"uniqueDeviceId\":\"other\",\"moralityLevel\":18},"
                + "{\"uniqueDeviceId\":\"this-device\",\"moralityLevel\":-12}]}");
        DeviceContainer container = new DeviceContainer(gson.fromJson(devices, AvailableDeviceResponse.class));
        assertEquals(2, container.getDeviceItems().size());
        // The -12 stored for this-device gives 12; the other device's 18 is not used.
        assertEquals(12, container.getCurrentDeviceMoralityLevel());

        // The test expects status "suspended" to make isSuspended true, the ISP to come from
        // additionalInformation, and the single empty address to still count.
        String account = ok("{\"email\":\"a@b.c\",\"firstName\":\"Ann\",\"status\":\"suspended\",\"mobile\":612,"
                + "\"addresses\":[{}],\"additionalInformation\":{\"isp\":\"xpstudio\"}}");
        AccountDetails details = new AccountDetails(gson.fromJson(account, AccountDetailsResponse.class));
        assertEquals("Ann", details.getFirstName());
        assertTrue(details.isSuspended());
        assertEquals("xpstudio", details.getISP());
        assertEquals(1, details.getAddresses().size());
    }

    @Test
    public void recordsWithTheirEmbeddedJson() {
        // epgContext holds JSON text inside a string: the first record's parses, the second's does
        // not.
        String records = ok("{\"count\":2,\"records\":["
                + "{\"idRecord\":1,\"status\":\"PLANNED\",\"epgContext\":\"{\\\"idEvent\\\":9,\\\"title\\\":\\\"Match\\\"}\"},"
                + "{\"idRecord\":2,\"status\":\"RECORDED\",\"epgContext\":\"not json\"}]}");
        List<Record> list = gson.fromJson(records, RecordReply.class).getDefaultResult().getRecords();

        assertEquals(RecordStatus.PLANNED, list.get(0).getStatus());
        assertEquals("Match", list.get(0).getEpgContext().getTitle());
        assertEquals(9, list.get(0).getEpgContext().getIdEvent());
        // Text that is no JSON gives the deserializer's placeholder programme.
        assertEquals("Title", list.get(1).getEpgContext().getTitle());
        // Besides its title, the placeholder has non-null direct metadata and at least one channel
        // id.
        assertNotNull(list.get(1).getEpgContext().getDirectMetadata());
        assertFalse(list.get(1).getEpgContext().getIdChannel().isEmpty());
    }

    @Test
    public void optionsWithANullId() {
        // Not wrapped by ok, because both classes are read as the result object itself; a null
        // idOption is expected to read as -1 in each.
        String options = "{\"options\":[{\"idOption\":null,\"name\":\"Sport\"}]}";
        assertEquals(-1, gson.fromJson(options, Result.class).getOptions().get(0).getIdOption());
        assertEquals(-1, gson.fromJson(options, ResultOffers.class).getOptions().get(0).getIdOption());
    }

    @Test
    public void modelsReadBackFromAParcel() {
        // Both objects share one parcel and must be read back in the order they were written, or
        // the second would read the first one's fields.
        Parcel parcel = Parcel.obtain();
        gson.fromJson("{}", DirectMetadata.class).writeToParcel(parcel, 0);
        // "Months" is expected back as "month", so the value is changed somewhere between Gson and
        // the parcel.
        gson.fromJson("{\"recurrenceUnit\":\"Months\"}", PriceDetail.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertTrue(DirectMetadata.CREATOR.createFromParcel(parcel).getActors().isEmpty());
        assertEquals("month", PriceDetail.CREATOR.createFromParcel(parcel).getRecurrenceUnit());
        parcel.recycle();
    }

    /**
     * Like EpgReply, a concrete subclass so Gson resolves the record Result type argument of
     * BaseResponse.
     */
    static class RecordReply extends tv.cybedex.tucano.core.restservice.BaseResponse<
            tv.cybedex.tucano.common.restservice.pojo.record.Result> {
    }
}
