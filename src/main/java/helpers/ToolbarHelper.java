package helpers;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvaren.R;

/**
 * A screen's toolbar as its action bar, with the arrow back and the title.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {
    }

    /**
     * Makes the toolbar the activity's action bar, with the arrow back when asked, and the brand's
     * logo when asked.
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, boolean showBack, boolean showLogo) {
        if (activity == null) {
            return;
        }
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        if (showLogo) {
            toolbar.setLogo(R.mipmap.login_logo_ic);
        }
    }

    public static void setTitle(Activity activity, ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * The title, with the arrow back.
     */
    public static void setupActionBar(Activity activity, ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(activity, actionBar, title);
    }
}
