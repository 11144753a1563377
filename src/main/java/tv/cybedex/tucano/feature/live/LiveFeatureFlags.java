package tv.cybedex.tucano.feature.live;

/**
 * Switches of the live screens: whether a guide row scrolls smoothly to the programme of the
 * time chosen (else it jumps there).
 */
public final class LiveFeatureFlags {
    public static boolean smoothScrollEnabled = false;

    private LiveFeatureFlags() {
    }
}
