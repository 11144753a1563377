/*
 * Declares read access to a stream's tracks, position and duration, with position in both int
 * seconds and long milliseconds. It also covers video bitrate limits, video track locking, and a
 * hook on DRM key requests that gets the request URL and headers and returns a DrmEvent.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;
import java.util.HashMap;

public interface PlayerInternalInterfaceStream {
    ArrayList<Track> getAudioTracks();

    ArrayList<Track> getTextTracks();

    ArrayList<Track> getVideoTracks();

    int getPositionS();

    long getPositionMs();

    long getDurationMs();

    int getMaximumVideoBitrate();

    void setMaximumVideoBitrate(int bitrate);

    void clearVideoTrackSelection();

    Track getLockedTrack();

    void setLockedTrack(Track track);

    boolean isVideoTrackLocked();

    TimeInfo getTimeInfo();

    DrmEvent onBeforeExecuteKeyRequest(String url,
                                       HashMap<String, String> headers);
}
