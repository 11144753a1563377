package playback;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.util.Util;

import co.belnetra.platform.Player;
import co.belnetra.platform.Stream;
import co.belnetra.platform.common.PlayerErrorListener;
import co.belnetra.platform.common.PlayerState;
import co.belnetra.platform.common.StreamType;
import co.belnetra.platform.common.Track;

import java.util.ArrayList;
import java.util.List;

import tracks.MediaTrack;

/**
 * Plays a stream with a Belnetra player in the configured view, and selects its audio and
 * subtitle tracks. The listener hears the playback state as media3's Player.STATE_* values (idle
 * until the stream is known, buffering, ready while playing or paused, ended) and of errors.
 */
public class VideoPlayerController {
    private final Player player;

    public interface Listener {
        void onPlaybackStateChanged(int playbackState);

        void onPlaybackError();
    }

    public VideoPlayerController(VideoPlayerControllerConfig config) {
        player = new Player(config.context, config.reporter);
        config.playerView.setPlayer(player);
    }

    public void setListener(Listener listener) {
        player.addPlayerStateListener((previousState, newState) -> {
            if (newState == PlayerState.ERROR) {
                listener.onPlaybackError();
            } else {
                listener.onPlaybackStateChanged(playbackState(newState));
            }
        });
        player.addPlayerErrorListener(new PlayerErrorListener() {
            @Override
            public void onError(int playerError) {
                listener.onPlaybackError();
            }

            @Override
            public void onDetailedError(int detailedError, int verimatrixError) {
                listener.onPlaybackError();
            }
        });
    }

    private static int playbackState(PlayerState state) {
        switch (state) {
            case BUFFERING:
            case STALLED:
            case SEEKING:
                return androidx.media3.common.Player.STATE_BUFFERING;
            case READY:
            case PLAYING:
            case PLAYING_FORWARD:
            case PLAYING_BACKWARD:
            case PAUSED:
                return androidx.media3.common.Player.STATE_READY;
            case ENDED:
                return androidx.media3.common.Player.STATE_ENDED;
            default:
                return androidx.media3.common.Player.STATE_IDLE;
        }
    }

    /**
     * The stream's kind (DASH, HLS, Smooth Streaming or a plain file) is read from its address.
     * The name is the one the platform reports the view under. Throws while the Belnetra SDK is not
     * active.
     */
    public void play(String name, String url) {
        StreamType type;
        switch (Util.inferContentType(Uri.parse(url))) {
            case C.CONTENT_TYPE_DASH:
                type = StreamType.DASH;
                break;
            case C.CONTENT_TYPE_HLS:
                type = StreamType.HLS;
                break;
            case C.CONTENT_TYPE_SS:
                type = StreamType.SMOOTH;
                break;
            default:
                type = StreamType.OTHER;
        }
        player.setSource(new Stream(name, url, type));
        player.prepare();
        player.play();
    }

    public List<MediaTrack> getAudioTracks() {
        return tracks(player.getAudioTracks());
    }

    public List<MediaTrack> getSubtitleTracks() {
        return tracks(player.getTextTracks());
    }

    private static List<MediaTrack> tracks(List<Track> tracks) {
        List<MediaTrack> mediaTracks = new ArrayList<>();
        for (Track track : tracks) {
            mediaTracks.add(new MediaTrack(track));
        }
        return mediaTracks;
    }

    public void selectTrack(MediaTrack track) {
        player.toggleTrack(track.getTrack(), true);
        player.applyTracks();
    }

    public void deselectTrack(MediaTrack track) {
        player.toggleTrack(track.getTrack(), false);
        player.applyTracks();
    }

    /**
     * Subtitles are counted from 1, as the player's subtitle index is; one the stream lacks is
     * not selected.
     */
    public void selectSubtitle(int subtitleId) {
        List<MediaTrack> subtitles = getSubtitleTracks();
        if (subtitleId <= subtitles.size()) {
            selectTrack(subtitles.get(subtitleId - 1));
        }
    }

    public void release() {
        player.destroy();
    }
}
