/*
 * Drives NativePlayerEventResponder directly with Media3 player and analytics callbacks, with no
 * real playback, and checks the NativePlayerImpl state and the calls ActiveReporter recorded. Each
 * test builds a fresh Player on the Robolectric application after Platform.initialize, and wires a
 * responder to that player's native player and the same reporter. reporter.last(name) is compared
 * with lists whose first element is the call's name, followed by its arguments in order.
 */
package co.belnetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.PrivFrame;

import co.belnetra.platform.common.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How player events become listener events and reports. */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerEventResponderTest {
    /**
     * One EventTime on empty timelines with every time zero, passed to all the analytics
     * callbacks.
     */
    private static final EventTime TIME = new EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0);
    private ActiveReporter reporter;
    private NativePlayerImpl nativePlayer;
    private NativePlayerEventResponder responder;

    @Before
    public void setUp() {
        Platform.initialize(RuntimeEnvironment.getApplication());
        reporter = new ActiveReporter();
        Player player = new Player(RuntimeEnvironment.getApplication(), reporter);
        nativePlayer = (NativePlayerImpl) player.getNativePlayer();
        responder = new NativePlayerEventResponder(nativePlayer, reporter);
    }

    @Test
    public void aFirstFrameLeavesStreamStartAndStallsToThePlaybackStates() {
        // From initial loading, the sequence play request, buffering, first frame, ready must
        // report a stream start. It must also report playing with "firstPlay" as the argument
        // after the name at index 3, and reach PLAYING.
        nativePlayer.setState(PlayerState.SOURCE_INITIAL_LOADING);
        responder.onPlayWhenReadyChanged(true, androidx.media3.common.Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        responder.onPlaybackStateChanged(androidx.media3.common.Player.STATE_BUFFERING);
        responder.onRenderedFirstFrame(TIME, null, 0);
        responder.onPlaybackStateChanged(androidx.media3.common.Player.STATE_READY);
        assertNotNull(reporter.last("reportStreamStart"));
        assertEquals("firstPlay", reporter.last("reportPlaying").get(3));
        assertEquals(PlayerState.PLAYING, nativePlayer.getState());

        // A new surface while playing shows a first frame again; the next underrun is a stall.
        responder.onRenderedFirstFrame(TIME, null, 0);
        responder.onPlaybackStateChanged(androidx.media3.common.Player.STATE_BUFFERING);
        // Buffering after a new first frame while PLAYING must count as a stall, not as initial
        // loading again.
        assertEquals(PlayerState.STALLED, nativePlayer.getState());
        assertNotNull(reporter.last("reportStallStart"));
    }

    @Test
    public void metadataOfOtherKindsDoesNotHideTheEntriesAfterIt() {
        List<HashMap<String, String>> received = new ArrayList<>();
        responder.addMetadataListener(received::add);
        // A comment frame is a kind the listener does not receive. Only the event message and the
        // private frame come through, so an unhandled entry must be skipped without dropping the
        // entries after it.
        responder.onMetadata(new Metadata(
                new CommentFrame("eng", "note", "text"),
                new EventMessage("urn:scte:35", "1", 1000, 7, new byte[]{1, 2, 3}),
                new PrivFrame("com.example", new byte[0])));
        assertEquals(2, received.size());
        assertEquals("urn:scte:35", received.get(0).get("schemeIdUri"));
        // The message bytes 1, 2, 3 are sent Base64-encoded.
        assertEquals("AQID", received.get(0).get("messageData"));
        assertEquals("com.example", received.get(1).get("owner"));
    }

    @Test
    public void adaptationsAreReportedFromBitrateToBandwidthSamples() {
        // Two samples of load time, bytes and bitrate. The report below carries the last sample
        // (50, 2000) and the totals, 100+50=150 ms and 5000+2000=7000 bytes.
        responder.onBandwidthEstimate(TIME, 100, 5000, 400000);
        responder.onBandwidthEstimate(TIME, 50, 2000, 320000);
        responder.onAudioInputFormatChanged(TIME, new Format.Builder().setId("a").setAverageBitrate(128000).build(), null);
        responder.onVideoInputFormatChanged(TIME, new Format.Builder().setId("v").setAverageBitrate(1000000).build(), null);
        responder.notifyAdaptationChange();
        // The new bitrate is audio plus video, 128000+1000000=1128000, and the previous one is 0
        // on the first report.
        assertEquals(List.of("reportAdaptation", 0, 1128000, 1.0f, 50L, 2000L, 7000L, 150L, -1), reporter.last("reportAdaptation"));

        responder.onVideoInputFormatChanged(TIME, new Format.Builder().setId("v2").setAverageBitrate(2000000).build(), null);
        responder.notifyAdaptationChange();
        // The previous bitrate is the last reported 1128000, and the new one is
        // 128000+2000000=2128000.
        assertEquals(1128000, reporter.last("reportAdaptation").get(1));
        assertEquals(2128000, reporter.last("reportAdaptation").get(2));
    }
}
