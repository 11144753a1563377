/*
 * Turns media3 player and track integer constants into readable log labels of the form "value ->
 * NAME". It also renders an app Track as one line listing its flags and properties. Every method
 * is static and stateless.
 */
package co.belnetra.platform;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import co.belnetra.platform.common.Track;

import java.util.stream.Collectors;

public class DebugString {

    public static String getPlayerStateAsAsString(int state) {
        // The raw number is kept in front of the label, so values without a case stay
        // identifiable. For example, 7 gives "7 -> UNKNOWN".
        String s = "" + state + " -> ";
        switch (state) {
            case Player.STATE_BUFFERING:
                return s + "BUFFERING";

            case Player.STATE_ENDED:
                return s + "ENDED";

            case Player.STATE_IDLE:
                return s + "IDLE";

            case Player.STATE_READY:
                return s + "READY";
        }
        return s + "UNKNOWN";
    }

    public static String getPlayWhenReadyChangeReasonAsString(int reason) {
        String s = "" + reason + " -> ";
        switch (reason) {
            case Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST:
                return s + "USER_REQUEST";

            case Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS:
                return s + "AUDIO_FOCUS_LOSS";

            case Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY:
                return s + "AUDIO_BECOMING_NOISY";

            case Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE:
                return s + "REMOTE";

            case Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG:
                return s + "SUPRESSED_TOO_LONG";

            case Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM:
                return s + "END_OF_MEDIA_ITEM";
        }
        return s + "UNKNOWN";
    }

    public static String getTrackTypeAsString(int track) {
        String s = "" + track + " -> ";
        switch (track) {
            case C.TRACK_TYPE_AUDIO:
                return s + "AUDIO";

            case C.TRACK_TYPE_CAMERA_MOTION:
                return s + "CAMERA_MOTION";

            case C.TRACK_TYPE_DEFAULT:
                return s + "DEFAULT";

            case C.TRACK_TYPE_IMAGE:
                return s + "IMAGE";

            case C.TRACK_TYPE_METADATA:
                return s + "METADATA";

            case C.TRACK_TYPE_NONE:
                return s + "NONE";

            case C.TRACK_TYPE_TEXT:
                return s + "TEXT";

            case C.TRACK_TYPE_VIDEO:
                return s + "VIDEO";

            case C.TRACK_TYPE_UNKNOWN:
                return s + "UNKNOWN";

            // Unlike the other two converters, a value that matches no listed constant falls
            // through to CUSTOM, not UNKNOWN. Only TRACK_TYPE_UNKNOWN itself yields UNKNOWN.
            case C.TRACK_TYPE_CUSTOM_BASE:
            default:
                return s + "CUSTOM";
        }
    }

    /**
     * The three leading flags show playable [P], active [A] and filtered [M]; an unset flag shows
     * as blanks, or "[-]" for filtered. Null lists print "[--]", a null language prints "not
     * defined", and other null values print "N/A". Group, index, id, mimetype and bitrate are
     * printed as they come, so null shows as "null". The track itself must not be null.
     */
    public static String trackAsString(Track track) {
        return (track.getPlayable() ? "[P]" : "[ ]")
                + (track.getActive() ? "[A]" : "[ ]")
                + (track.getFiltered() ? "[M]" : "[-]")
                + " group=" + track.getGroup()
                + " index=" + track.getIndex()
                + " id=" + track.getIdentifier()
                + " mimetype=" + track.getMimetype()
                + " bitrate=" + track.getBitrate()
                + " codecs=" + (track.getCodecs() != null ? String.join(",", track.getCodecs()) : "[--]")
                + " drm=" + (track.getDrm() != null ? track.getDrm().stream().map(i->i.toString()).collect(Collectors.joining(",")) : "[--]")
                + " roles=" + (track.getRole() != null ? track.getRole().stream().map(i->i.toString()).collect(Collectors.joining(",")) : "[--]")
                + " lang=" + (track.getLanguage() != null ? track.getLanguage() : "not defined")
                + " width=" + (track.getWidth() != null ? track.getWidth().toString() : "N/A")
                + " height=" + (track.getHeight() != null ? track.getHeight().toString() : "N/A")
                + " framerate=" + (track.getFramerate() != null ? track.getFramerate().toString() : "N/A")
                + " aspectRatio=" + (track.getAspectRatio() != null ? track.getAspectRatio() : "N/A")
                + " pixelAspectRatio=" + (track.getPixelAspectRatio() != null ? track.getPixelAspectRatio() : "N/A");
    }
}
