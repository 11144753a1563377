/*
 * Exercises the parental-code change dialog over the home screen through Robolectric, against a
 * local back end. Each test logs in, opens the dialog with the activity's view model and the
 * navigation drawer as parent, and waits until the dialog's view exists. The enter helper fills
 * twelve single-figure boxes (current, new, confirmation) found by building their resource names,
 * then presses validate. Outcomes are polled with waitFor, not asserted at once, and read from a
 * toast, the dialog's removal, the error labels and the view model's validation result.
 */
package tv.cybedex.tucano.feature.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static tv.cybedex.tucano.feature.login.TucanoScreens.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tv.cybedex.tucano.feature.login.TucanoScreens;
import tv.cybedex.tucano.feature.myaccount.AccountScreens;
import tv.cybedex.tucano.main.MainActivity;

import viewmodel.NoSubscriptionViewModel;

/** The change of the parental code, shown over home's drawer, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateParentalControlDialogFragmentTest {
    private TucanoScreens screens;
    private MainActivity main;
    private NoSubscriptionViewModel parental;
    private View view;

    @Before
    public void setUp() throws Exception {
        screens = new TucanoScreens();
        main = AccountScreens.home(screens, "anna@example.com", "secret-1");
        // Taken from the activity's provider, so the dialog and the later validateCode call in the
        // first test share one instance.
        parental = new ViewModelProvider(main).get(NoSubscriptionViewModel.class);
        // The drawer fragment is the dialog's parent; the dialog itself is then looked up by tag
        // in the activity's fragment manager by dialog().
        Fragment drawer = main.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
        UpdateParentalControlDialogFragment.showWithParent(drawer, parental, true);
        // Both the fragment and its view are awaited, because requireView throws while the view is
        // not yet created.
        waitFor(() -> dialog() != null && dialog().getView() != null);
        view = dialog().requireView();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void theNewCodeIsTakenAndThenValidates() throws Exception {
        // The test relies on 1234 being the logged-in account's current code in the back end's
        // data.
        enter("1234", "5678", "5678");

        waitFor(() -> main.getString(R.string.parental_code_updated).equals(ShadowToast.getTextOfLatestToast()));
        // On success the dialog removes itself, so the tag lookup returns null.
        waitFor(() -> dialog() == null);
        // Validating the new code through the view model shows the change took effect beyond the
        // dialog.
        parental.validateCode("5678");
        waitFor(() -> Boolean.TRUE.equals(parental.getCodeValidated().getValue()));
    }

    @Test
    public void aWrongCurrentCodeIsRefusedAndCleared() throws Exception {
        enter("9999", "5678", "5678");

        TextView error = view.findViewById(R.id.dialog_update_parent_control_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.update_morality_level_password), error.getText().toString());
        // The first box of the current code is expected to be emptied after the refusal.
        assertEquals("", ((TextView) view.findViewById(R.id.dialog_update_parent_control_original_figure_1)).getText().toString());
    }

    @Test
    public void differingNewCodesAreRefusedBeforeAnyCall() throws Exception {
        // Only the last figure differs (5678 against 5670), and the error expected is the
        // confirmation label, not the general one.
        enter("1234", "5678", "5670");

        TextView error = view.findViewById(R.id.dialog_update_parent_control_confirm_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.new_parental_code_not_the_same), error.getText().toString());
    }

    private Fragment dialog() {
        return main.getSupportFragmentManager().findFragmentByTag("UpdateParentalControlDialogFragment");
    }

    /**
     * Each code needs at least four characters, since substring(i, i + 1) for i up to 3 throws on
     * shorter strings; only the first four are used.
     */
    private void enter(String current, String code, String confirm) {
        String[] groups = {"original", "new", "confirm"};
        String[] codes = {current, code, confirm};
        for (int g = 0; g < 3; g++) {
            for (int i = 0; i < 4; i++) {
                // For example g = 1 and i = 0 give the name
                // dialog_update_parent_control_new_figure_1; an unknown name yields 0, and the
                // view lookup then finds nothing.
                int id = main.getResources().getIdentifier("dialog_update_parent_control_" + groups[g] + "_figure_" + (i + 1),
                        "id", main.getPackageName());
                ((TextView) view.findViewById(id)).setText(codes[g].substring(i, i + 1));
            }
        }
        view.findViewById(R.id.dialog_update_parent_control_validate_button).performClick();
    }
}
