/*
 * Tests the delete-account dialog shown over home after a login. Typing the right password and
 * pressing delete shows a warning dialog found by the tag "warning_dialog". Confirming that
 * warning deletes the account, which a later login with the same details proves by failing. A
 * wrong password and an empty password each show their message as the error of the password input
 * layout.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.dialogMessage;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.myaccount.AccountScreens.type;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.calvaren.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;
import tv.cybedex.tucano.main.MainActivity;

/** The deletion of the account on home, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountDialogFragmentTest {
    private TucanoScreens screens;
    private MainActivity main;
    private View view;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        main = AccountScreens.home(screens, "anna@example.com", "secret-1");
        // Shows the dialog over home and keeps its root view, which every test types into and
        // clicks on.
        view = AccountScreens.show(main, DeleteAccountDialogFragment.Companion.newInstance());
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theRightPasswordAndTheWarningDeleteTheAccountThenOpenTheLoginScreen() throws Exception {
        type(view, R.id.edt_txt_user_password, "secret-1");
        view.findViewById(R.id.btn_delete_account).performClick();
        // The warning dialog is added asynchronously, so the test waits until it is both found by
        // its tag and has created its view.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("warning_dialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("warning_dialog").getView() != null);
        Fragment warning = main.getSupportFragmentManager().findFragmentByTag("warning_dialog");
        assertEquals(main.getString(R.string.delete_account_warning_dialog_headline),
                ((android.widget.TextView) warning.requireView().findViewById(R.id.txt_v_warning_headline)).getText().toString());

        warning.requireView().findViewById(R.id.btn_confirm_popup).performClick();

        // A fresh login screen and the old details now give "Wrong login or password", which shows
        // the account no longer exists.
        LoginActivity login = screens.start(LoginActivity.class);
        TucanoScreens.logIn(login, "anna@example.com", "secret-1");
        assertEquals("Wrong login or password", dialogMessage());
    }

    @Test
    public void aWrongPasswordShowsUnderItsField() throws Exception {
        type(view, R.id.edt_txt_user_password, "wrong");
        view.findViewById(R.id.btn_delete_account).performClick();

        // String.valueOf turns a missing error into "null", so the comparison stays false until
        // the wrong-password message is set.
        waitFor(() -> main.getString(R.string.delete_account_wrong_password)
                .equals(String.valueOf(((TextInputLayout) view.findViewById(R.id.input_layout_user_password)).getError())));
    }

    @Test
    public void anEmptyPasswordIsRequired() throws Exception {
        // No text is typed, so the required-field message is expected instead of a call to the
        // back end.
        view.findViewById(R.id.btn_delete_account).performClick();

        waitFor(() -> main.getString(R.string.error_field_required)
                .equals(String.valueOf(((TextInputLayout) view.findViewById(R.id.input_layout_user_password)).getError())));
    }
}
