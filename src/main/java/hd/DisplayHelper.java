package hd;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes a player's layout for the display: the whole display in full screen or landscape,
 * else the display's width at 16:9.
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    public static void applyDisplayMode(View layout, Display display, boolean fullscreen, int orientation) {
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = fullscreen || orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ViewGroup.LayoutParams.MATCH_PARENT : size.x * 9 / 16;
        layout.setLayoutParams(params);
    }
}
