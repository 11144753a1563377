package th;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calvaren.R;

import java.util.Collections;

import tv.cybedex.tucano.feature.subscription.AssetType;
import tv.cybedex.tucano.feature.subscription.OffersActivity;

/**
 * The way to content the account has no right to: a dialog that offers to subscribe and opens the
 * offers.
 */
public final class SubscriptionFlow {
    public static final SubscriptionFlow dialogs = new SubscriptionFlow();

    private SubscriptionFlow() {
    }

    /**
     * The offers it opens are all those of the back end; downloadable asks for those that let
     * content be downloaded.
     */
    public AlertDialog createSubscribeDialog(AppCompatActivity activity, boolean downloadable) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.subscribe_to_watch)
                .setPositiveButton(R.string.subscribe_see_offers, (dialog, which) -> OffersActivity.Companion
                        .launchWithDownloadOption(activity, AssetType.NONE, Collections.emptyList(), downloadable))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
