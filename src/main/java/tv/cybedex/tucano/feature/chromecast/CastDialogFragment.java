/*
 * A device-chooser dialog whose route selector admits only routes that support remote playback.
 * newInstance sets that selector before the dialog is shown.
 */
package tv.cybedex.tucano.feature.chromecast;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;

/**
 * Lists the devices that play remote media, to cast to one.
 */
public class CastDialogFragment extends MediaRouteChooserDialogFragment {
    public static CastDialogFragment newInstance() {
        CastDialogFragment dialog = new CastDialogFragment();
        dialog.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build());
        return dialog;
    }
}
