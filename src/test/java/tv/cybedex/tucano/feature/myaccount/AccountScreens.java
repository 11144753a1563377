package tv.cybedex.tucano.feature.myaccount;

import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.calvaren.R;

import org.robolectric.Robolectric;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.main.MainActivity;

/** Test helper: home after a login from the app's start, and the account dialogs shown on it. */
public final class AccountScreens {
    private AccountScreens() {
    }

    public static MainActivity home(TucanoScreens screens, String user, String password) throws InterruptedException {
        TucanoScreens.logIn(screens.startLogin(), user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, screens.nextStarted()).setup().get();
        waitFor(() -> user.contentEquals(((TextView) main.findViewById(R.id.fragment_navigation_email)).getText()));
        return main;
    }

    /** Shows the dialog on the screen and hands back its view once it has one. */
    public static View show(FragmentActivity screen, DialogFragment dialog) throws InterruptedException {
        dialog.show(screen.getSupportFragmentManager(), dialog.getClass().getName());
        waitFor(() -> dialog.getView() != null);
        return dialog.requireView();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The first view under the root that shows the text, or null. */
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
}
