/*
 * Drives sign-up from the login screen through Robolectric: the form, the e-mail validation code,
 * the offer list, the thanks page and the hand-off to home. setUp clicks the login's sign-up
 * button, starts SignUpActivity through TucanoScreens and waits until the form is built. Form
 * fields are found by view tag, "subscription_form_" plus a name, and most are TextInputLayouts
 * whose inner EditText receives the text. Errors show in alert dialogs; assertErrorShown waits for
 * the expected message and dismisses the dialog, so a later check needs a dialog shown afterwards.
 */
package tv.cybedex.tucano.feature.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tv.cybedex.tucano.feature.faq.FAQActivity;
import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.main.MainActivity;

/** The sign-up, from the login screen, against the back-end stand-in and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private static final String PASSWORD = "Secret#2024";

    private TucanoScreens screens;
    private SignUpActivity signUp;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        screens.startLogin().findViewById(R.id.btn_login_sign_up).performClick();
        signUp = screens.start(SignUpActivity.class);
        // The terms box marks the form as built and a selected country marks the spinner as
        // filled; fillForm needs both.
        waitFor(() -> field("accept_terms") != null && ((Spinner) field("country")).getSelectedItem() != null);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void newUserValidatesTheCodeFailsToBuyAnOfferAndLandsOnHome() throws Exception {
        fillForm("new@example.com", PASSWORD);
        next();
        // 314159 is the code the flow accepts for this address; the wrong-code test changes only
        // its last figure.
        enterCode("314159");

        waitFor(() -> signUp.findViewById(R.id.recycler_view) != null);
        RecyclerView offers = signUp.findViewById(R.id.recycler_view);
        // Two offers are expected, the first titled Premium.
        waitFor(() -> offers.getChildCount() == 2);
        assertEquals("Premium", ((TextView) offers.getChildAt(0).findViewById(R.id.offer_title)).getText().toString());
        offers.getChildAt(0).findViewById(R.id.offer_subscribe_button).performClick();
        // Subscribing is expected to fail with the billing-unavailable message; the flow then
        // carries on without a purchase.
        assertErrorShown("The purchase could not be made: Google Play billing is not available on this device");

        // This button leads to the thanks page without an offer.
        signUp.findViewById(R.id.add_product_button).performClick();
        waitFor(() -> signUp.findViewById(R.id.continue_button) != null);
        assertEquals(signUp.getString(R.string.thanks_page_second_line), text(R.id.second_line));
        signUp.findViewById(R.id.continue_button).performClick();
        Intent home = screens.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is expected to open on the profiles entry of the navigation.
        assertEquals(NavigationEntry.MY_PROFILES, home.getSerializableExtra(MainActivity.EXTRA_SELECTED_VIEW));
    }

    @Test
    public void passwordBreakingThePolicyAndAnAddressWithAnAccountAreRefused() throws Exception {
        // "secret" breaks the password policy; the error shows on the password field's layout, not
        // in a dialog, and contentEquals compares it because getError returns a CharSequence.
        fillForm("new@example.com", "secret");
        next();
        waitFor(() -> signUp.getString(R.string.password_policy_not_valid)
                .contentEquals(((TextInputLayout) field("password")).getError()));

        // The form is refilled in place; the terms box is still checked, which is why fillForm
        // clicks it only when unchecked.
        fillForm("anna@example.com", PASSWORD);
        next();
        assertErrorShown("An account already exists for this e-mail address");
        // No first code box means the flow stayed on the form.
        assertTrue(signUp.findViewById(R.id.code_digit_1) == null);
    }

    @Test
    public void wrongOrIncompleteCodeIsRefusedAndTheCodeCanBeSentAgain() throws Exception {
        fillForm("new@example.com", PASSWORD);
        next();

        enterCode("314150");
        assertErrorShown("Wrong code");
        // "314" leaves boxes four to six empty, so the code is incomplete and is refused without
        // the wrong-code message.
        enterCode("314");
        assertErrorShown(signUp.getString(R.string.validation_code_incomplete));
        signUp.findViewById(R.id.resend_button).performClick();
        waitFor(() -> signUp.getString(R.string.msg_email_verification_resent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addressTypedLastEnablesNextOnceTheFormIsComplete() throws Exception {
        // The e-mail is typed after every other field and the terms box, so a change to that field
        // alone must re-evaluate whether Next is enabled.
        type("first_name", "Nina");
        type("last_name", "Petit");
        type("email_confirm", "new@example.com");
        type("password", PASSWORD);
        type("password_confirm", PASSWORD);
        field("accept_terms").performClick();

        type("email", "new@example.com");

        waitFor(signUp.findViewById(R.id.subscription_form_next_button)::isEnabled);
    }

    @Test
    public void termsLinkOpensTheTermsOfTheFaq() throws Exception {
        // The second child of the links group is taken to be the terms link.
        View links = signUp.findViewById(R.id.form_field_links);
        ((android.view.ViewGroup) links).getChildAt(1).performClick();

        // The screen opened by the link is then built through TucanoScreens and its content is
        // awaited.
        FAQActivity faq = screens.start(FAQActivity.class);
        TextView terms = faq.findViewById(R.id.faq_content);
        waitFor(() -> terms.getText().toString().contains("The service is offered to subscribers."));
    }

    /**
     * Fills every form field and leaves the terms box checked whatever its state before.
     */
    private void fillForm(String email, String password) throws InterruptedException {
        type("first_name", "Nina");
        type("last_name", "Petit");
        type("email", email);
        type("email_confirm", email);
        type("password", password);
        type("password_confirm", password);
        CheckBox terms = (CheckBox) field("accept_terms");
        if (!terms.isChecked()) {
            terms.performClick();
        }
    }

    /**
     * Waits until the form enables Next before clicking it.
     */
    private void next() throws InterruptedException {
        View next = signUp.findViewById(R.id.subscription_form_next_button);
        waitFor(next::isEnabled);
        next.performClick();
    }

    /**
     * Types the code's figures into the validation step's boxes, then validates.
     */
    private void enterCode(String code) throws InterruptedException {
        waitFor(() -> signUp.findViewById(R.id.code_digit_1) != null);
        // Six boxes: shorter codes leave the remaining boxes empty, overwriting earlier figures,
        // and figures beyond six are ignored.
        int[] boxes = {R.id.code_digit_1, R.id.code_digit_2, R.id.code_digit_3, R.id.code_digit_4, R.id.code_digit_5, R.id.code_digit_6};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) signUp.findViewById(boxes[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
        signUp.findViewById(R.id.validate_button).performClick();
    }

    private void type(String name, String text) {
        ((TextInputLayout) field(name)).getEditText().setText(text);
    }

    private View field(String name) {
        // Searches the whole window by tag and returns null when no view has it, which setUp's
        // wait relies on.
        return signUp.getWindow().getDecorView().findViewWithTag("subscription_form_" + name);
    }

    private String text(int id) {
        return ((TextView) signUp.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the latest alert dialog is showing the exact message, then dismisses it.
     */
    private static void assertErrorShown(String message) throws InterruptedException {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
