package co.belnetra.platform.common;

/**
 * Placeholder for the tracks available to playback; it holds no data.
 */
public class Tracks {
    /**
     * There are no fields, so every instance prints the same text: "Tracks{}".
     */
    @Override
    public String toString() {
        return "Tracks{" +
                "}";
    }
}
