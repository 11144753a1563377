package tv.cybedex.tucano.feature.chromecast;

import f8.b_2;

public class TrackContentItem$ViewHolder extends b_2.f_2<Object> {

    /**
     * Passes null to the superclass constructor and holds no views of its own.
     */
    protected TrackContentItem$ViewHolder() {
        super(null);
    }
}
