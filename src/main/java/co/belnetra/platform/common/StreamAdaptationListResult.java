/*
 * Carries the tracks of a stream in three separate lists: video, audio and subtitle, each holding
 * Track objects. The constructor keeps the given lists by reference, so any change made to them
 * after construction shows through the getters.
 */
package co.belnetra.platform.common;

import java.util.ArrayList;

/** Lists of video, audio and subtitle tracks. */
public class StreamAdaptationListResult {
    final ArrayList<Track> video;

    final ArrayList<Track> audio;

    final ArrayList<Track> subtitle;

    public StreamAdaptationListResult(
                ArrayList<Track> video,
                ArrayList<Track> audio,
                ArrayList<Track> subtitle) {
        this.video = video;
        this.audio = audio;
        this.subtitle = subtitle;
    }

    public ArrayList<Track> getVideo() {
        return video;
    }

    public ArrayList<Track> getAudio() {
        return audio;
    }

    public ArrayList<Track> getSubtitle() {
        return subtitle;
    }

    @Override
    public String toString() {
        return "StreamAdaptationListResult{" +
                "video=" + video +
                ",audio=" + audio +
                ",subtitle=" + subtitle +
                "}";
    }
}
