/*
 * Checks the change-password dialog on the home screen after a real login through TucanoScreens,
 * with the back end's password policy deciding what is accepted. setUp logs in, shows a new dialog
 * and keeps its root view. Each test fills the three fields and presses save through change. It
 * then waits for a toast, the dialog leaving, or an error under a TextInputLayout, read through
 * error.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;
import static tv.cybedex.tucano.feature.myaccount.AccountScreens.type;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calvaren.R;
import com.google.android.material.textfield.TextInputLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;
import tv.cybedex.tucano.main.MainActivity;

/** The change of password on home, against the back-end stand-in and its password policy. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogFragmentTest {
    private TucanoScreens screens;
    private MainActivity main;
    /**
     * newInstance is cast because the test needs isAdded and the fragment's own type.
     */
    private ChangePasswordDialogFragment dialog;
    private View view;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        main = AccountScreens.home(screens, "anna@example.com", "secret-1");
        // A user touches the screen: focus does not come back to the first field by itself once
        // the fields are enabled again (focusing a field clears its error).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        dialog = (ChangePasswordDialogFragment) ChangePasswordDialogFragment.newInstance();
        // show waits until the dialog has a view, so later findViewById calls on it do not return
        // null.
        view = AccountScreens.show(main, dialog);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void aPasswordFollowingThePolicyIsTaken() throws Exception {
        change("secret-1", "Better!pass1", "Better!pass1");

        // Success needs two things: the confirmation toast and the dialog removed from the
        // fragment manager.
        waitFor(() -> main.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedUnderItsField() throws Exception {
        change("wrong", "Better!pass1", "Better!pass1");

        waitFor(() -> main.getString(R.string.error_wrong_old_password).equals(error(R.id.current_password_edittext_container)));
    }

    @Test
    public void eachRuleOfThePolicyIsEnforced() throws Exception {
        // All four cases run in one dialog, and each change call overwrites all three fields. In
        // order they are: six characters, which is below the policy minimum; two different
        // confirmations; a password with no capital letter; and one with a space.
        change("secret-1", "Sh0rt!", "Sh0rt!");
        waitFor(() -> main.getString(R.string.error_password_too_short).equals(error(R.id.new_password_edittext_container)));

        change("secret-1", "Better!pass1", "Other!pass1");
        waitFor(() -> main.getString(R.string.error_field_should_be_equals).equals(error(R.id.confirm_new_password_edittext_container)));

        change("secret-1", "better!pass1", "better!pass1");
        // A missing capital letter is reported as a toast rather than under a field, unlike the
        // other three cases.
        waitFor(() -> main.getString(R.string.password_policy_not_valid).equals(ShadowToast.getTextOfLatestToast()));

        change("secret-1", "Better pass1!", "Better pass1!");
        waitFor(() -> main.getString(R.string.error_invalid_characters).equals(error(R.id.new_password_edittext_container)));
    }

    @Test
    public void emptyFieldsAreRequiredBeforeAnyCall() throws Exception {
        change("", "Better!pass1", "Better!pass1");

        waitFor(() -> main.getString(R.string.error_field_required).equals(error(R.id.current_password_edittext_container)));
    }

    @Test
    public void theRulesInForceShowAndTurnWhiteAsTheyAreMet() throws Exception {
        TextView minimum = view.findViewById(R.id.tvMinimumCharacters);
        // The rule texts come from the back end's policy, so the test waits for them before
        // typing.
        waitFor(() -> "At least 8 characters".contentEquals(minimum.getText()));
        TextView uppercase = view.findViewById(R.id.tvUppercase);

        type(view, R.id.new_password_edittext, "abc");
        // "abc" has no capital letter, so that rule keeps the primary_3 color.
        assertEquals(main.getColor(R.color.primary_3_color), uppercase.getCurrentTextColor());

        // "Abcdefg1!" has 9 characters, a capital A and "!", so the length, capital and
        // special-character rules all turn white.
        type(view, R.id.new_password_edittext, "Abcdefg1!");
        assertEquals(Color.WHITE, uppercase.getCurrentTextColor());
        assertEquals(Color.WHITE, minimum.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.tvSpecialCharacter)).getCurrentTextColor());
    }

    @Test
    public void theResetLinkIsSentAndTheDialogCloses() throws Exception {
        view.findViewById(R.id.fragment_change_password_reset_password_textview).performClick();

        waitFor(() -> !dialog.isAdded());
    }

    /**
     * This only types and clicks, without any wait, so each caller waits for the outcome it
     * expects.
     */
    private void change(String current, String password, String confirm) {
        type(view, R.id.current_password_edittext, current);
        type(view, R.id.new_password_edittext, password);
        type(view, R.id.confirm_new_password_edittext, confirm);
        view.findViewById(R.id.fragment_change_password_save_button).performClick();
    }

    private String error(int container) {
        // String.valueOf turns a missing error into "null", so a comparison with a resource string
        // stays false until the error is set.
        return String.valueOf(((TextInputLayout) view.findViewById(container)).getError());
    }
}
