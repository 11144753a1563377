package tv.cybedex.tucano.feature.vod;

import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import tv.cybedex.tucano.feature.login.TucanoScreens;

/**
 * Test helper: the app started against the back-end stand-in and logged in as Anna (home shown),
 * then the VOD screens opened from the intents the app builds, and the views they show.
 */
public final class VodScreens implements AutoCloseable {
    public final TucanoScreens screens;

    public VodScreens() throws Exception {
        screens = new TucanoScreens();
    }

    /** Logs in from the app's start; home opens. */
    public Activity logIn() throws Exception {
        TucanoScreens.logIn(screens.startLogin(), "anna@example.com", "secret-1");
        return Robolectric.buildActivity(tv.cybedex.tucano.main.MainActivity.class, screens.nextStarted()).setup().get();
    }

    /** Logs in, then opens VOD from the drawer. */
    public tv.cybedex.tucano.feature.vod.vodhome.VodActivity openVodHome() throws Exception {
        Activity main = logIn();
        androidx.recyclerview.widget.RecyclerView drawer = main.findViewById(com.calvaren.R.id.fragment_navigation_recycler_view);
        drawer.scrollToPosition(tv.cybedex.tucano.feature.navigation.NavigationEntry.VOD.getIndex());
        ((View) held(drawer, main.getString(com.calvaren.R.string.navigation_vod)).getParent()).performClick();
        return openNext();
    }

    /** Starts the screen the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen started, opened. */
    public <T extends Activity> T openNext() throws Exception {
        return open(screens.nextStarted());
    }

    /** The view under root showing the text, once shown. */
    public static View shown(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null && found[0].isShown());
        return found[0];
    }

    /** The view under root holding the text, once there (shown or not, as in a closed drawer). */
    public static View held(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** The item of a list that holds the view. */
    public static View item(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The page of a pager that holds the view. */
    public static View page(View view) {
        while (!(view.getParent() instanceof androidx.viewpager.widget.ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        screens.close();
    }
}
