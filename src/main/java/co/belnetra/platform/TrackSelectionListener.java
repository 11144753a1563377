/*
 * Callback interface whose single method takes a TrackSelectionParameters value.
 */
package co.belnetra.platform;

import androidx.media3.common.TrackSelectionParameters;

public interface TrackSelectionListener {
    void onTracksSelected(TrackSelectionParameters trackSelectionParameters);
}
