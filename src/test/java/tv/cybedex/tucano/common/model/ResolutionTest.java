/*
 * Checks helper lookups against fixed inputs. ISPHelper picks placeholder, thumbnail, logo and
 * avatar resources from the user's ISP string. DesignType.convertFrom maps design-mode names to
 * layouts, and AssetItemHelper builds a navigation intent from a row type and an asset and counts
 * whole days since an asset's TS_STARTUTC. userOf and assetWith build their inputs from JSON
 * through Gson. The last test changes the JVM default time zone and restores it in finally.
 */
package tv.cybedex.tucano.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.calvaren.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.common.model.helper.AssetItemHelper;
import tv.cybedex.tucano.common.model.homecontent.DesignType;
import tv.cybedex.tucano.common.model.isp.ISPHelper;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AdditionalInformation;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;

/** Picking art by ISP, card layouts by design mode, and navigation and days for an asset. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {
    private final Gson gson = new Gson();

    private User userOf(String isp) {
        User user = new User();
        // Only isp is set; the string is inserted unescaped, so it must not contain a quote.
        user.setAdditionalInformation(gson.fromJson("{\"isp\":\"" + isp + "\"}", AdditionalInformation.class));
        return user;
    }

    @Test
    public void brandedArtOnlyForTheBrandedIsp() {
        ISPHelper.Companion isp = ISPHelper.Companion;
        assertEquals(R.mipmap.placeholder_hx_9_16_xl, isp.getPosterPlaceHolder(userOf("xpstudio")));
        assertEquals(R.mipmap.placeholder_poster, isp.getPosterPlaceHolder(userOf("other")));
        // A null user gets the generic poster, just like an unknown ISP.
        assertEquals(R.mipmap.placeholder_poster, isp.getPosterPlaceHolder(null));
        assertEquals(R.mipmap.placeholder_hx_square_xl, isp.getTotemThumbnail(userOf("xpstudio")));
        // 0 is never a valid resource id, so the test expects no toolbar logo for an unbranded
        // user.
        assertEquals(0, isp.getToolbarLogo(userOf("other")));
        assertEquals(R.mipmap.avatar, isp.getAvatarDrawableId(userOf("xpstudio"), null));
        // A null profile gets the avatar, but a profile whose isDefault is false gets 0.
        assertEquals(0, isp.getAvatarDrawableId(userOf("xpstudio"), gson.fromJson("{\"isDefault\":false}", Profile.class)));
    }

    @Test
    public void designModesToCardLayouts() {
        assertEquals(DesignType.POSTER_LARGE, DesignType.Companion.convertFrom("poster-large"));
        assertEquals(DesignType.SQUARE, DesignType.Companion.convertFrom("square"));
        // Matching is exact: "Poster" differs only in case and still gives NONE, as does the empty
        // string.
        assertEquals(DesignType.NONE, DesignType.Companion.convertFrom("Poster"));
        assertEquals(DesignType.NONE, DesignType.Companion.convertFrom(""));
    }

    private AssetItem assetWith(String metadata) {
        // Gson reads untyped JSON into a Map with Double numbers, so AssetItem receives SA_CATCHUP
        // as 3.0 and idAsset as 1.0.
        Map<String, Object> values = gson.fromJson("{\"idAsset\":1,\"directMetadata\":" + metadata + "}", Map.class);
        return new AssetItem(values);
    }

    @Test
    public void assetNavigationAndDaysSinceStart() {
        AssetItemHelper.Companion helper = AssetItemHelper.Companion;
        AssetItem catchUp = assetWith("{\"SA_CATCHUP\":3}");
        AssetItem vod = assetWith("{}");

        // Row type 4 with a catch-up asset gives CATCHUP; without SA_CATCHUP, or with row type 8,
        // it gives VOD; type 12 gives EPG even with no asset; type 3 gives no intent at all.
        Intent intent = helper.generateIntentFor(4, catchUp);
        assertEquals("ACTION_SELECT_NAVIGATION_ITEM", intent.getAction());
        assertEquals(NavigationEntry.CATCHUP, intent.getSerializableExtra("EXTRA_SELECTED_VIEW"));
        assertEquals(NavigationEntry.VOD, helper.generateIntentFor(4, vod).getSerializableExtra("EXTRA_SELECTED_VIEW"));
        assertEquals(NavigationEntry.VOD, helper.generateIntentFor(8, catchUp).getSerializableExtra("EXTRA_SELECTED_VIEW"));
        assertEquals(NavigationEntry.EPG, helper.generateIntentFor(12, null).getSerializableExtra("EXTRA_SELECTED_VIEW"));
        assertNull(helper.generateIntentFor(3, vod));

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatted in UTC with the same pattern the asset's TS_STARTUTC uses, 2 × 86,400,000 ms
        // before now.
        String twoDaysAgo = utc.format(new Date(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000));
        assertEquals(2, helper.getRemainingTime(assetWith("{\"TS_STARTUTC\":\"" + twoDaysAgo + "\"}")));
        // A start time that does not parse is expected to give 0, not an exception.
        assertEquals(0, helper.getRemainingTime(assetWith("{\"TS_STARTUTC\":\"soon\"}")));
    }

    @Test
    public void daysSinceStartCountedInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // Set before any Calendar is made, so start below is computed in Tokyo time, UTC+9.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // A minute past midnight in Tokyo two days ago is still the day before in UTC.
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, -2);
            // At 00:01 in Tokyo it is 15:01 on the previous day in UTC, so counting UTC dates
            // could give 3, depending on the hour the test runs.
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 1);
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            AssetItem asset = assetWith("{\"TS_STARTUTC\":\"" + utc.format(start.getTime()) + "\"}");
            assertEquals(2, AssetItemHelper.Companion.getRemainingTime(asset));
        } finally {
            // Restored in finally, so the Tokyo zone does not reach later tests even when the
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
