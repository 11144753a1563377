package tv.cybedex.tucano.feature.navigation;

import com.calvaren.R;

/**
 * The sections of the app, as the drawer lists them and a navigation broadcast or a start of the
 * home screen selects them. The index is the section's place in the drawer; NONE and LOG_IN are
 * not listed.
 */
public enum NavigationEntry {
    NONE(-1, 0, 0),
    HOME(0, R.string.navigation_home, R.drawable.ic_navigation_home),
    LIVE(1, R.string.navigation_live, R.drawable.ic_navigation_live),
    EPG(2, R.string.navigation_epg, R.drawable.ic_navigation_epg),
    VOD(3, R.string.navigation_vod, R.drawable.ic_navigation_vod),
    CATCHUP(4, R.string.navigation_catchup, R.drawable.ic_navigation_catchup),
    MY_PROFILES(5, R.string.navigation_my_profiles, R.drawable.ic_navigation_profiles),
    LOG_OUT(6, R.string.navigation_log_out, R.drawable.ic_navigation_log_out),
    LOG_IN(-1, R.string.navigation_log_in, 0);

    private final int index;
    private final int titleRes;
    private final int iconRes;

    NavigationEntry(int index, int titleRes, int iconRes) {
        this.index = index;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getIndex() {
        return index;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
