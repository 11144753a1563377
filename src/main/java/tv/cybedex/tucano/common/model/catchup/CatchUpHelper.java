/*
 * Writes into a text view how long ago a catch-up asset aired, as either today or a count of days.
 */
package tv.cybedex.tucano.common.model.catchup;

import android.content.Context;
import android.widget.TextView;

import com.calvaren.R;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.helper.AssetItemHelper;

/**
 * How long ago a programme was on: today, or its number of days.
 */
public final class CatchUpHelper {
    private CatchUpHelper() {
    }

    public static void setRemainingTime(Context context, TextView view, AssetItem assetItem) {
        int days = AssetItemHelper.Companion.getRemainingTime(assetItem);
        // Zero days shows the plain today string. Any other count picks the plural form and also
        // fills it in, so 3 gives the form for 3 with the number 3 in the text.
        view.setText(days == 0 ? context.getString(R.string.common_today)
                : context.getResources().getQuantityString(R.plurals.remaining_days, days, days));
    }
}
