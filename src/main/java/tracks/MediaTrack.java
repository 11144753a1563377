package tracks;

import co.belnetra.platform.common.Track;

/**
 * An audio or subtitle track of the stream being played, known by its language: the language is
 * its id, as the profile keeps the one chosen last and Cast matches it.
 */
public class MediaTrack {
    private final Track track;

    public MediaTrack(Track track) {
        this.track = track;
    }

    public String getId() {
        return track.getLanguage();
    }

    public Track getTrack() {
        return track;
    }
}
