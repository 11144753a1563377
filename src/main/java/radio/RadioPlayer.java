package radio;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Plays a radio channel's stream, sound only, on media3's ExoPlayer (on the thread that made it).
 */
public class RadioPlayer {
    private final ExoPlayer player;

    public RadioPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
    }

    public void play(MediaSource source) {
        player.setMediaItem(MediaItem.fromUri(source.getUrl()));
        player.prepare();
        player.play();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }
}
