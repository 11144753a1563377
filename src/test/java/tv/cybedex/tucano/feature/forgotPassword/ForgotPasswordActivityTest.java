/*
 * Tests password reset, reached from the login screen's forgot-password link. askCodeFor sends an
 * e-mail address to get a code. setPassword waits for the code form, then fills in the code and
 * the new password twice. Success finishes the screen, and the new password then logs in. Each
 * refusal appears as an alert dialog whose message assertErrorShown checks and then dismisses.
 */
package tv.cybedex.tucano.feature.forgotPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static tv.cybedex.tucano.feature.login.TucanoScreens.logIn;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.main.MainActivity;

/** The password reset, from the login screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private TucanoScreens screens;
    private LoginActivity login;
    private ForgotPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        // The screen's view model comes from the factory lifecycle keeps for the process's one
        // application; Robolectric keeps it from one test's application to the next.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // The reset has to happen before any screen asks for a view model. Setting the static
        // field to null makes the next lookup build a fresh factory for this test's application.
        factory.setAccessible(true);
        factory.set(null, null);
        screens = new TucanoScreens();
        login = screens.startLogin();
        // The reset screen is opened by the login screen's link, and screens.start returns it.
        login.findViewById(R.id.tv_forget_password).performClick();
        reset = screens.start(ForgotPasswordActivity.class);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theCodeSentSetsTheNewPasswordThatLogsIn() throws Exception {
        askCodeFor("anna@example.com");

        // The screen finishing is the sign that the new password was accepted. Logging in with
        // that password must then reach MainActivity.
        setPassword("271828", "Better#2025");
        waitFor(reset::isFinishing);

        logIn(login, "anna@example.com", "Better#2025");
        assertEquals(MainActivity.class.getName(), screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownAddressWrongCodeAndPasswordBreakingThePolicyAreRefused() throws Exception {
        // An unknown address is refused before any code is sent. The same screen is then reused
        // for a known address.
        askCodeFor("nobody@example.com");
        assertErrorShown("No account for this e-mail address");

        askCodeFor("anna@example.com");
        setPassword("000000", "Better#2025");
        assertErrorShown("Wrong code");
        // Once the code is right, a password without a capital letter, a figure or a sign is
        // refused by the policy check.
        setPassword("271828", "better");
        assertErrorShown("The password needs at least 8 characters, a capital letter, a figure, one of !@#$%&*?");

        // None of the refusals closed the screen.
        assertFalse(reset.isFinishing());
    }

    private void askCodeFor(String email) {
        ((EditText) reset.findViewById(R.id.forgot_password_email)).setText(email);
        reset.findViewById(R.id.forgot_password_send).performClick();
    }

    private void setPassword(String code, String password) throws InterruptedException {
        // The code fields appear only after a code request succeeds, so the test waits for them to
        // exist.
        waitFor(() -> reset.findViewById(R.id.reset_password_code) != null);
        ((EditText) reset.findViewById(R.id.reset_password_code)).setText(code);
        ((EditText) reset.findViewById(R.id.reset_password_new)).setText(password);
        ((EditText) reset.findViewById(R.id.reset_password_confirm)).setText(password);
        reset.findViewById(R.id.reset_password_send).performClick();
    }

    /**
     * Waits for a showing alert with exactly this message.
     */
    private static void assertErrorShown(String message) throws InterruptedException {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        // Dismissing the dialog means a later check cannot pass on this same dialog, because
        // isShowing is now false and a new alert has to appear.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
