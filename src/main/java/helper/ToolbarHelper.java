package helper;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

/**
 * Titles of the screens' toolbars.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    /**
     * Shows the title; a screen without an action bar has none to show.
     */
    public static void setTitle(Activity activity, ActionBar actionBar, String title) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }
}
