package co.belnetra.platform;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio track, playing what it was given at its sample rate on Robolectric's clock.
 * Robolectric's own counts each frame as played once written, so a player whose position follows
 * the track (ExoPlayer's) plays a movie out as fast as its bytes arrive. Named in
 * robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    /** Frames played up to {@link #since}. */
    private long played;
    /** Uptime since which the track plays, or -1 while it does not. */
    private long since = -1;

    @Implementation
    protected void native_start() {
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        played = played();
        since = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        if (since != -1) {
            since = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) played();
    }

    private long played() {
        long written = super.getPlaybackHeadPosition();
        if (since == -1) {
            return Math.min(played, written);
        }
        long now = SystemClock.uptimeMillis();
        long frames = played + (now - since) * track.getSampleRate() / 1000;
        if (frames > written) {
            // An underrun: the track waits for more frames from here.
            played = written;
            since = now;
            return written;
        }
        return frames;
    }
}
