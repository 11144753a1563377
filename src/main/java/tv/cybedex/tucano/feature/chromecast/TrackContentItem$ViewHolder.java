package tv.cybedex.tucano.feature.chromecast;

import com.mikepenz.fastadapter.FastAdapter;

public class TrackContentItem$ViewHolder extends FastAdapter.ViewHolder<Object> {

    /**
     * Passes null to the superclass constructor and holds no views of its own.
     */
    protected TrackContentItem$ViewHolder() {
        super(null);
    }
}
