package playback;

import android.content.Context;

import co.belnetra.platform.PlayerView;
import co.belnetra.platform.common.Reporter;

/**
 * What a video player controller plays with: its context, the view it shows in and the reporter
 * of the Belnetra platform.
 */
public class VideoPlayerControllerConfig {
    final Context context;
    final PlayerView playerView;
    final Reporter reporter;

    public VideoPlayerControllerConfig(Context context, PlayerView playerView, Reporter reporter) {
        this.context = context;
        this.playerView = playerView;
        this.reporter = reporter;
    }
}
