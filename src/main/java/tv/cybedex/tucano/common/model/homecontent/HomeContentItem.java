/*
 * Turns one home-screen entry received from the REST layer into a card that Realm can store, and
 * answers display queries about it. The converting constructor reads the first ContentItem of the
 * source and picks a design type, an image source and a string type code. It then builds the
 * linked object or URL that matches that code and finally derives the primary key. Many getters
 * resolve the stored code through HomeContentItemType and read only the object that code built, so
 * the type must be set before initWith runs. All state goes through realmGet$/realmSet$.
 */
package tv.cybedex.tucano.common.model.homecontent;

import android.content.Context;
import android.text.TextUtils;

import com.calvaren.R;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_cybedex_tucano_common_model_homecontent_HomeContentItemRealmProxyInterface;

import java.net.URI;
import java.util.Objects;
import java.util.regex.Pattern;

import od.ImageUriBuilder;

import utils.ListUtils;
import sd.StringUtils;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.Content;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.ContentItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItemFactory;

public class HomeContentItem extends RealmObject implements tv_cybedex_tucano_common_model_homecontent_HomeContentItemRealmProxyInterface {

    /**
     * Built by generatePrimaryKey as "line_column_idItem"; equals and hashCode use it together
     * with idItem.
     */
    private String primaryKey;
    /**
     * id content item
     */
    private long idItem;
    /**
     * Stays "" unless the type code resolves to 8, where initWith sets it to the content's name.
     */
    private String title;
    /**
     * image name content item
     */
    private String imageId;

    /**
     * Source type of the images: "image" when an image id is present,
     * otherwise the content's image type, or its id type when that is missing.
     */
    private String assetType;

    /**
     * Pattern of a link name internal to the app
     */
    private String internalLinkNamePattern;
    /**
     * To define the Card layout.
     */
    private int designType;

    /**
     * String type code: "10" for a blank URL, "11" for an internal or sign-up/sign-in link,
     * otherwise the content's id type as text; see updateType.
     */
    private String type;
    private int width;
    private int height;
    private String url;
    /**
     * initWith sets at most one of these four links, chosen by the type code; the others stay
     * null.
     */
    private AssetItem assetItem;
    private ChannelItem channelItem;
    private BasicCategory category;
    private EpgItem epgItem;
    /**
     * ID row
     */
    private int baseId;

    /**
     * Compared ignoring case against the whole URL in updateType; a match makes the type "11".
     */
    private static final String signUpUrl = "/signup";
    private static final String signInUrl = "/sign-in";
    /**
     * Internal link prefix used when the config is missing or its link name does not have the
     * accepted form.
     */
    private static final String defaultLinkName = "beemix://";

    /**
     * constructor used by realm
     */
    public HomeContentItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // idItem and designType start at -1, which initDesignType treats as unset; the stored
        // pattern accepts letters followed by "://" and nothing more, because it is applied with
        // matches().
        realmSet$idItem(-1L);
        realmSet$assetItem(null);
        realmSet$channelItem(null);
        realmSet$category(null);
        realmSet$epgItem(null);
        realmSet$title("");
        realmSet$internalLinkNamePattern("^[a-zA-Z]+:\\/\\/");
        realmSet$designType(-1);
    }

    /**
     * Precondition: item.getContent() must hold at least one entry, since only element 0 is read;
     * idRow becomes baseId, which feeds the fallback image id.
     */
    public HomeContentItem(tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem item, int idRow) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$idItem(-1L);
        realmSet$assetItem(null);
        realmSet$channelItem(null);
        realmSet$category(null);
        realmSet$epgItem(null);
        realmSet$title("");
        realmSet$internalLinkNamePattern("^[a-zA-Z]+:\\/\\/");
        realmSet$designType(-1);

        final ContentItem contentItem = item.getContent().get(0);
        initDesignType(item);
        realmSet$imageId(contentItem.getImageId());
        // An image id wins and makes assetType "image"; otherwise the content's image type is
        // used, and if that is empty too, the id type as text (idType 4 gives "4").
        realmSet$assetType(TextUtils.isEmpty(realmGet$imageId()) ? contentItem.getImageType() : "image");
        if (TextUtils.isEmpty(getAssetType())) realmSet$assetType(contentItem.getIdType() + "");
        Pattern pattern = Pattern.compile(realmGet$internalLinkNamePattern());
        Config config = TucanoApplication.getAppComponent().getConfig();
        String linkName = defaultLinkName;
        if (config != null) {
            String name = Objects.toString(TucanoApplication.getAppComponent().getConfig().getEnvironment().getInternalLinkName(), linkName);
            if (name.equals(defaultLinkName) || pattern.matcher(name).matches())
                linkName = name;
        }
        // updateType must run before initWith, which switches on the type code it stores.
        updateType(contentItem, linkName);
        initWith(item);
        realmSet$width(item.getWidth());
        realmSet$height(item.getHeight());
        // idItem is set only here, so generatePrimaryKey, which embeds it, must stay after this
        // line; called earlier, the key would end in -1.
        realmSet$idItem(contentItem.getIdItem());
        realmSet$baseId(idRow);
        generatePrimaryKey(item);
    }

    private void initDesignType(tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem item) {
        final ContentItem contentItem = item.getContent().get(0);
        realmSet$designType(DesignType.Companion.convertFrom(contentItem.getDesignMode()));
        if (this.getDesignType() != -1) return;
        realmSet$designType(item.getLine() == 1 ? 1 : 3);
    }

    /**
     * Fills what the resolved type needs: 1 a ChannelItem, 4 an AssetItem, 8 a title plus a
     * BasicCategory, 12 an EpgItem extracted from the content, and 10 or 11 the content URL. Any
     * other type stores only an empty URL, and a null content gives "" for the title or the URL.
     */
    private void initWith(tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem item) {
        final Content content = item.getContent().get(0).getContent();
        switch (getHomeContentItemType()){
                case 1:{
                    this.realmSet$channelItem(new ChannelItem(item));
                    break;
                }
                case 4:{
                    this.realmSet$assetItem(new AssetItem(item));
                    break;
                }
                case 8: {
                    this.realmSet$title((content != null) ? content.getName() : "");
                    this.realmSet$category(new BasicCategory(item.getContent().get(0)));
                    break;
                }
                case 12:{
                    this.realmSet$epgItem(EpgItemFactory.extract(content));
                    break;
                }
                case 10:
                case 11:{
                    this.realmSet$url((content != null) ? content.getURL() : "");
                    break;
                }
                default: this.realmSet$url("");
                    break;
        }
    }

    private void updateType(ContentItem item, String internalLinkName) {
        final Content content = item.getContent();
        final String url = (content != null) ? content.getURL() : "";
        final boolean emptyUrl = StringUtils.INSTANCE.isBlankUrl(url);
        realmSet$type(emptyUrl ? "10" : url.contains(internalLinkName) || url.equalsIgnoreCase(signUpUrl) || url.equalsIgnoreCase(signInUrl) ? "11" : String.valueOf(item.getIdType()));
    }

    /**
     * Both idItem and primaryKey must match; hashCode hashes the same two fields, so equal items
     * hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HomeContentItem that = (HomeContentItem) o;
        return realmGet$idItem() == that.realmGet$idItem() && Objects.equals(realmGet$primaryKey(), that.realmGet$primaryKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmGet$idItem(), realmGet$primaryKey());
    }

    public void generatePrimaryKey(tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem item) {
        realmSet$primaryKey(item.getLine() + "_" + item.getColumn() + "_" + realmGet$idItem());
    }

    public AssetItem getAssetItem() {
        return realmGet$assetItem();
    }

    public String getAssetType() {
        return realmGet$assetType();
    }

    public BasicCategory getCategory() {
        return realmGet$category();
    }

    /**
     * Any type other than 1 yields -1.
     */
    public long getChannelID() {
        return (getHomeContentItemType() == 1) ? realmGet$channelItem().getIdChannel() : -1;
    }

    /**
     * Chooses by the caller's data type, not the stored one: 12 reads the EPG item and 4 the
     * asset's first channel id, and both still return -1 when the stored type differs; any other
     * value gives -1.
     */
    public long getChannelIDByType(int dataType) {
        return dataType == 12 ? getEpgChannelID() : dataType == 4 ? getVodChannelID() : -1;
    }

    /**
     * Ignores the stored type. Data type 12 gives the EPG channel id or ""; any other value tries
     * the asset's first channel id, then "fly_" plus its first ad fly entry, then "".
     */
    public String getChannelIdByType(int dataType) {
        if (dataType == 12) {
            return String.valueOf((realmGet$epgItem() != null) ? realmGet$epgItem().getIdChannel() : "");
        } else if (realmGet$assetItem() != null && realmGet$assetItem().getDirectMetadata() != null) {
            if (!ListUtils.isEmpty(realmGet$assetItem().getDirectMetadata().getChannelIds())) {
                return String.valueOf(realmGet$assetItem().getDirectMetadata().getChannelIds().get(0));
            }
            if (!ListUtils.isEmpty(realmGet$assetItem().getDirectMetadata().getAdFlies()))
                return "fly_" + realmGet$assetItem().getDirectMetadata().getAdFlies().get(0);
        }
        return "";
    }

    /**
     * Takes the same branches as getChannelIdByType: "100" for data type 12 and for an asset with
     * channel ids, "global" when the asset has only ad flies, and "" otherwise.
     */
    public String getChannelImageType(int dataType) {
        if (dataType == 12) {
            return String.valueOf(100);
        } else if (realmGet$assetItem() != null && realmGet$assetItem().getDirectMetadata() != null) {

            if (!ListUtils.isEmpty(realmGet$assetItem().getDirectMetadata().getChannelIds())) {
                return String.valueOf(100);
            }

            if (!ListUtils.isEmpty(realmGet$assetItem().getDirectMetadata().getAdFlies()))
                return "global";
        }

        return "";
    }

    public ChannelItem getChannelItem() {
        return realmGet$channelItem();
    }

    public URI getChannelPicture(Context context) {
        // getDimension returns pixels as a float, and the cast truncates it for the logo builder;
        // types other than 1 return null.
        final int diameter = (int) context.getResources().getDimension(R.dimen.dp_56);
        return (getHomeContentItemType() == 1) ? realmGet$channelItem().getLogoUriBuilder(diameter, false).build() : null;
    }

    public int getDesignType() {
        return realmGet$designType();
    }

    public int getDuration() {
        // Any type other than 4 yields -1.
        return (getHomeContentItemType() == 4) ? realmGet$assetItem().getDirectMetadata().getDuration() : -1;
    }

    public long getEpgChannelID() {
        return (getHomeContentItemType() == 12 && realmGet$epgItem() != null) ? realmGet$epgItem().getIdChannel() : -1;
    }

    public EpgItem getEpgItem() {
        return realmGet$epgItem();
    }

    public int getHeight() {
        return realmGet$height();
    }

    /**
     * Maps the stored string code to the int that the switches and type checks in this class
     * compare against.
     */
    public int getHomeContentItemType() {
        return HomeContentItemType.getHomeContentItemType(realmGet$type());
    }

    public long getIdItem() {
        return realmGet$idItem();
    }


    public String getImageId() {
        // Fallback when no image id was received: baseId, an underscore and the absolute idItem,
        // so baseId 3 with idItem -42 gives "3_42".
        return StringUtils.INSTANCE.isEmpty(realmGet$imageId()) ? realmGet$baseId() + "_" + Math.abs(getIdItem()) : realmGet$imageId();
    }

    /**
     * Type 1 reads the channel's level and every other type reads the asset's; a missing object
     * yields 0.
     */
    public int getMoralityLevel() {
        final boolean isChannel = getHomeContentItemType() == 1;
        if (isChannel)
            return realmGet$channelItem() != null ? realmGet$channelItem().getMoralityLevel() : 0;
        else
            return realmGet$assetItem() != null ? realmGet$assetItem().getMoralityLevel() : 0;
    }

    /**
     * Types without a case return ""; type 4 also returns "" when the asset, its metadata or its
     * title is missing.
     */
    public String getName() {
        String name = "";
        final int itemType = getHomeContentItemType();
        switch (itemType) {
            case 1:
                name = realmGet$channelItem().getName();
                break;
            case 4:
                name = (realmGet$assetItem() != null && realmGet$assetItem().getDirectMetadata() != null) ?
                        realmGet$assetItem().getDirectMetadata().getTitle() : "";

                if (name == null) name = "";
                break;
            case 8:
                name = realmGet$title();
                break;
            case 12:
                name = realmGet$epgItem().getTitle();
                break;
        }
        return name;
    }

    public String getPrimaryKey() {
        return realmGet$primaryKey();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getURL() {
        return realmGet$url();
    }

    public ImageUriBuilder getUriBuilder() {
        // Uses getImageId's fallback, so an item without an image id still gets a builder keyed on
        // baseId and idItem.
        return new ImageUriBuilder()
                .setImageId(getImageId())
                .setImageType(getAssetType())
                .setRatio(23);
    }

    /**
     * The checks run left to right, so the channel list is read only when the type is 4 and both
     * the asset and its metadata exist.
     */
    public long getVodChannelID() {
        return (getHomeContentItemType() == 4 && realmGet$assetItem() != null &&
                realmGet$assetItem().getDirectMetadata() != null &&
                !ListUtils.isEmpty(realmGet$assetItem().getDirectMetadata().getChannelIds())) ?
                realmGet$assetItem().getDirectMetadata().getChannelIds().get(0) : -1;
    }

    public int getWidth() {
        return realmGet$width();
    }

    /**
     * Plain field accessors for an unmanaged object. Realm's generated proxy subclass overrides
     * them to read and write the database, which is why the other methods use them instead of the
     * fields.
     */
    @Override
    public AssetItem realmGet$assetItem() {
        return this.assetItem;
    }

    @Override
    public String realmGet$assetType() {
        return this.assetType;
    }

    @Override
    public int realmGet$baseId() {
        return this.baseId;
    }

    @Override
    public BasicCategory realmGet$category() {
        return this.category;
    }

    @Override
    public ChannelItem realmGet$channelItem() {
        return this.channelItem;
    }

    @Override
    public int realmGet$designType() {
        return this.designType;
    }

    @Override
    public EpgItem realmGet$epgItem() {
        return this.epgItem;
    }

    @Override
    public int realmGet$height() {
        return this.height;
    }

    @Override
    public long realmGet$idItem() {
        return this.idItem;
    }

    @Override
    public String realmGet$imageId() {
        return this.imageId;
    }

    @Override
    public String realmGet$internalLinkNamePattern() {
        return this.internalLinkNamePattern;
    }

    @Override
    public String realmGet$primaryKey() {
        return this.primaryKey;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public String realmGet$url() {
        return this.url;
    }

    @Override
    public int realmGet$width() {
        return this.width;
    }

    @Override
    public void realmSet$assetItem(AssetItem assetItem) {
        this.assetItem = assetItem;
    }

    @Override
    public void realmSet$assetType(String assetType) {
        this.assetType = assetType;
    }

    @Override
    public void realmSet$baseId(int baseId) {
        this.baseId = baseId;
    }

    @Override
    public void realmSet$category(BasicCategory category) {
        this.category = category;
    }

    @Override
    public void realmSet$channelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public void realmSet$designType(int designType) {
        this.designType = designType;
    }

    @Override
    public void realmSet$epgItem(EpgItem epgItem) {
        this.epgItem = epgItem;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$idItem(long idItem) {
        this.idItem = idItem;
    }

    @Override
    public void realmSet$imageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void realmSet$internalLinkNamePattern(String pattern) {
        this.internalLinkNamePattern = pattern;
    }

    @Override
    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }

    /**
     * Widens the int to the long idItem; the primary key is not regenerated.
     */
    public void setIdItem(int idItem) {
        realmSet$idItem(idItem);
    }
}
