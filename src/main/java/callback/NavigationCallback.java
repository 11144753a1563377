package callback;

import tv.cybedex.tucano.feature.navigation.NavigationEntry;

/**
 * The host of the drawer: it shows the sections chosen in it and opens it.
 */
public interface NavigationCallback {
    void onNavigate(NavigationEntry section);

    /**
     * Opens the drawer at the edge given as a Gravity (START, END).
     */
    void openDrawer(int gravity);
}
