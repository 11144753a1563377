/*
 * Exposes audio, text and video track lists, stream definitions under a filter, two time-info
 * views, and position and duration as longs.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

public interface PlayerInterfaceStream {

    ArrayList<Track> getAudioTracks();

    ArrayList<Track> getTextTracks();

    ArrayList<Track> getVideoTracks();

    StreamAdaptationListResult getStreamDefinitions(StreamAdaptationFilter filter);

    TimeInfo getTimeInfo();

    TimeInfo getTimeInfoRaw();

    long getCurrentPosition();

    long getDuration();
}
