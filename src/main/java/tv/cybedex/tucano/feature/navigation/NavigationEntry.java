package tv.cybedex.tucano.feature.navigation;

/**
 * The sections of the app that a navigation broadcast can select.
 */
public enum NavigationEntry {
    LIVE,
    EPG,
    VOD,
    CATCHUP
}
