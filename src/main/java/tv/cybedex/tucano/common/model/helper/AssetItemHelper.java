package tv.cybedex.tucano.common.model.helper;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;

import utils.DateUtils;

import timber.log.Timber;

public final class AssetItemHelper {

    public static final Companion Companion = new Companion();

    /**
     * Companion.getRemainingTime, for Kotlin's callers, to whom Companion names the class.
     */
    public static int getRemainingTime(AssetItem assetItem) {
        return Companion.getRemainingTime(assetItem);
    }

    public static final class Companion {

        /**
         * Returns the number of whole days between the asset's start date and today.
         */
        public final int getRemainingTime(AssetItem assetItem) {

            // The pattern has no zone, so the parser is set to read the string as UTC.
            final String startUTCTime = assetItem.getDirectMetadata().gettSSTARTUTC();
            final SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            fromDate.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                // Both dates are truncated to the start of their day before comparing
                final Date currentDate = DateUtils.INSTANCE.clearFields(new Date(),
                        Calendar.HOUR, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);

                // A null or badly formatted start time throws here and ends in the catch below.
                final Date startDate = DateUtils.INSTANCE.clearFields(fromDate.parse(startUTCTime),
                        Calendar.HOUR, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);

                // This is positive when the start lies in the past and negative when it lies
                // ahead.
                final long differenceInMillis = currentDate.getTime() - startDate.getTime();

                // Rounded to the nearest day, so a daylight-saving hour does not drop a day,
                // e.g. 172,800,000 ms / 86,400,000 = 2 days.
                return (int) Math.round(differenceInMillis / (double) (1000 * 60 * 60 * 24));
            } catch (Exception ex) {
                Timber.e(ex);
            }
            // Any failure yields 0, the same value as a start date of today.
            return 0;
        }

        /**
         * Maps an asset type id to a navigation broadcast; ids other than 12, 4, 8 and 1 give
         * null.
         */
        public final Intent generateIntentFor(int typeId, AssetItem item) {
            Intent intent = null;

            switch (typeId) {
                case 12:
                    intent = new Intent("ACTION_SELECT_NAVIGATION_ITEM")
                            .putExtra("EXTRA_SELECTED_VIEW", NavigationEntry.EPG);
                    break;
                case 4:
                case 8:
                    // Only type 4 can open catch-up; type 8 always opens VOD.
                    boolean isCatchUp = false;
                    if (typeId == 4) {
                        // A null item or null metadata counts as not catch-up.
                        isCatchUp = item != null && item.getDirectMetadata() != null &&
                                item.getDirectMetadata().isCatchUp();
                    }
                    intent = new Intent("ACTION_SELECT_NAVIGATION_ITEM")
                            .putExtra("EXTRA_SELECTED_VIEW", (isCatchUp ? NavigationEntry.CATCHUP : NavigationEntry.VOD));
                    break;
                case 1:
                    intent = new Intent("ACTION_SELECT_NAVIGATION_ITEM")
                            .putExtra("EXTRA_SELECTED_VIEW", NavigationEntry.LIVE);
                    break;
            }

            return intent;
        }

        private Companion() {
        }
    }
}
