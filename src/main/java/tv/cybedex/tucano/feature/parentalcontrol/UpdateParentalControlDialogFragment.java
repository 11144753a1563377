/*
 * Changes the parental code through three rows of four one-digit fields: the current code, the new
 * code and its confirmation. onCreateView adds a PinTextWatcher to each field so typing moves
 * through the rows, focuses the first current-code field with the keyboard open, and observes the
 * view model's error ids, loading flag and update result. Pressing validate hides the three error
 * labels, joins each row into a string and passes all three to updateCode. The answers then decide
 * which row is cleared and which label is shown, whether validate is enabled, and closing with a
 * toast on success.
 */
package tv.cybedex.tucano.feature.parentalcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseDialogFragment;

import butterknife.BindView;

import com.calvaren.R;

import logging.Logger;

import sd.ViewUtils;

import viewmodel.NoSubscriptionBinding;
import viewmodel.NoSubscriptionViewModel;

public class UpdateParentalControlDialogFragment extends BaseDialogFragment<NoSubscriptionViewModel, NoSubscriptionBinding> implements View.OnClickListener {
    @BindView(R.id.dialog_update_parent_control_original_figure_1)
    EditText currentParentalCode1EditText;
    @BindView(R.id.dialog_update_parent_control_original_figure_2)
    EditText currentParentalCode2EditText;
    @BindView(R.id.dialog_update_parent_control_original_figure_3)
    EditText currentParentalCode3EditText;
    @BindView(R.id.dialog_update_parent_control_original_figure_4)
    EditText currentParentalCode4EditText;
    @BindView(R.id.dialog_update_parent_control_new_figure_1)
    EditText newParentalCode1EditText;
    @BindView(R.id.dialog_update_parent_control_new_figure_2)
    EditText newParentalCode2EditText;
    @BindView(R.id.dialog_update_parent_control_new_figure_3)
    EditText newParentalCode3EditText;
    @BindView(R.id.dialog_update_parent_control_new_figure_4)
    EditText newParentalCode4EditText;
    @BindView(R.id.dialog_update_parent_control_confirm_figure_1)
    EditText confirmParentalCode1EditText;
    @BindView(R.id.dialog_update_parent_control_confirm_figure_2)
    EditText confirmParentalCode2EditText;
    @BindView(R.id.dialog_update_parent_control_confirm_figure_3)
    EditText confirmParentalCode3EditText;
    @BindView(R.id.dialog_update_parent_control_confirm_figure_4)
    EditText confirmParentalCode4EditText;
    @BindView(R.id.dialog_update_parent_control_new_error_message)
    AppCompatTextView newParentalCodeErrorTextView;
    @BindView(R.id.dialog_update_parent_control_confirm_error_message)
    AppCompatTextView newParentalConfirmCodeErrorTextView;
    @BindView(R.id.dialog_update_parent_control_error_message)
    AppCompatTextView previousParentalCodeErrorTextView;
    @BindView(R.id.dialog_update_parent_control_validate_button)
    Button validateButton;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_parental_control;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public Class<NoSubscriptionViewModel> getViewModelClass() {
        return NoSubscriptionViewModel.class;
    }

    @Override
    public NoSubscriptionBinding getBinding() {
        return null;
    }

    static void clearTexts(EditText... editTexts) {
        // Null or no arguments do nothing; otherwise each field is set to an empty string in the
        // order given.
        if (editTexts == null || editTexts.length == 0) {
            return;
        }

        for (EditText editText : editTexts) {
            editText.setText("");
        }
    }

    /**
     * Joins the fields' texts in argument order with no padding: fields holding 1, empty, 3 and 4
     * give 134, and no arguments give an empty string.
     */
    static String readCode(EditText... editTexts) {
        if (editTexts == null || editTexts.length == 0) {
            return "";
        }

        StringBuilder code = new StringBuilder();
        for (EditText editText : editTexts) {
            code.append(editText.getText().toString());
        }

        return code.toString();
    }

    public static void showWithParent(Fragment fragment, NoSubscriptionViewModel parentalViewModel, boolean useParentForShowing) {
        parentalViewModel.reset();
        // useParentForShowing puts the dialog in the manager that holds fragment; otherwise the
        // dialog becomes a child of fragment.
        FragmentManager fragmentManager = useParentForShowing ? fragment.getParentFragmentManager() : fragment.getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DialogFragment dialog = UpdateParentalControlDialogFragment.newInstance();
        dialog.show(ft, "UpdateParentalControlDialogFragment");
    }

    /**
     * This method is private, so showWithParent is the only way shown to create and show this
     * dialog, and it always resets the view model first.
     */
    private static DialogFragment newInstance() {
        return new UpdateParentalControlDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupFigureWatchers(view);
        currentParentalCode1EditText.requestFocus();
        showKeyboard(currentParentalCode1EditText);

        // The observers are registered here rather than in observeViewModel, with this fragment as
        // owner, after the fields have been bound and the watchers set.
        NoSubscriptionViewModel parentalControlViewModel = viewModel;
        UpdateParentalControlDialogFragment target = this;
        parentalControlViewModel.getErrorMessage().observe(this, target::showError);
        parentalControlViewModel.getLoading().observe(this, target::setValidateEnabled);
        parentalControlViewModel.getCodeUpdated().observe(this, target::onUpdateResult);

        return view;
    }

    private void setupFigureWatchers(View view) {
        // Watchers are set for the confirm group first, then the new group, then the current
        // group. The last confirm field gets FOCUS_DOWN where the others get FOCUS_RIGHT.
        confirmParentalCode1EditText.addTextChangedListener(new PinTextWatcher(confirmParentalCode1EditText, 1, View.FOCUS_RIGHT));
        confirmParentalCode2EditText.addTextChangedListener(new PinTextWatcher(confirmParentalCode2EditText, 1, View.FOCUS_RIGHT));
        confirmParentalCode3EditText.addTextChangedListener(new PinTextWatcher(confirmParentalCode3EditText, 1, View.FOCUS_RIGHT));
        confirmParentalCode4EditText.addTextChangedListener(new PinTextWatcher(confirmParentalCode4EditText, 1, View.FOCUS_DOWN));

        newParentalCode1EditText.addTextChangedListener(new PinTextWatcher(newParentalCode1EditText, 1, View.FOCUS_RIGHT));
        newParentalCode2EditText.addTextChangedListener(new PinTextWatcher(newParentalCode2EditText, 1, View.FOCUS_RIGHT));
        newParentalCode3EditText.addTextChangedListener(new PinTextWatcher(newParentalCode3EditText, 1, View.FOCUS_RIGHT));
        // The last new-code field is given the first confirm field itself instead of a direction,
        // tying the end of the new row to the start of the confirm row.
        newParentalCode4EditText.addTextChangedListener(new PinTextWatcher(newParentalCode4EditText, 1, confirmParentalCode1EditText));

        currentParentalCode1EditText.addTextChangedListener(new PinTextWatcher(currentParentalCode1EditText, 1, View.FOCUS_RIGHT));
        currentParentalCode2EditText.addTextChangedListener(new PinTextWatcher(currentParentalCode2EditText, 1, View.FOCUS_RIGHT));
        currentParentalCode3EditText.addTextChangedListener(new PinTextWatcher(currentParentalCode3EditText, 1, View.FOCUS_RIGHT));
        // Likewise, the last current-code field leads to the first new-code field.
        currentParentalCode4EditText.addTextChangedListener(new PinTextWatcher(currentParentalCode4EditText, 1, newParentalCode1EditText));

        validateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the validate button are ignored.
        if (v.getId() != R.id.dialog_update_parent_control_validate_button) {
            return;
        }
        // All three labels are hidden first, so after the view model answers only the label chosen
        // by showError is visible.
        ViewUtils.hide(newParentalCodeErrorTextView);
        ViewUtils.hide(newParentalConfirmCodeErrorTextView);
        ViewUtils.hide(previousParentalCodeErrorTextView);

        String previousCode = readCode(currentParentalCode1EditText, currentParentalCode2EditText,
                currentParentalCode3EditText, currentParentalCode4EditText);
        String newParentalCode = readCode(newParentalCode1EditText, newParentalCode2EditText,
                newParentalCode3EditText, newParentalCode4EditText);
        String confirmCode = readCode(confirmParentalCode1EditText, confirmParentalCode2EditText,
                confirmParentalCode3EditText, confirmParentalCode4EditText);

        viewModel.updateCode(previousCode, newParentalCode, confirmCode);
    }

    private void showError(int resId) {
        switch (resId) {
            default:
                // An id outside the cases below is only logged; no label is shown and no field is
                // cleared.
                Logger.INSTANCE.log("not managed %d", resId);
                break;
            // A wrong or empty current code clears only the current row and shows the message
            // under it; the new and confirm rows keep their digits.
            case R.string.update_morality_level_password:
            case R.string.parental_code_empty:
                clearTexts(
                        currentParentalCode1EditText,
                        currentParentalCode2EditText,
                        currentParentalCode3EditText,
                        currentParentalCode4EditText);
                previousParentalCodeErrorTextView.setText(getString(resId));
                ViewUtils.show(previousParentalCodeErrorTextView);
                break;
            // A mismatch between the new and confirm codes shows the same message under both rows
            // and empties both, leaving the current code in place.
            case R.string.new_parental_code_not_the_same:
                newParentalCodeErrorTextView.setText(getString(resId));
                newParentalConfirmCodeErrorTextView.setText(getString(resId));
                ViewUtils.show(newParentalCodeErrorTextView);
                ViewUtils.show(newParentalConfirmCodeErrorTextView);
                clearTexts(
                        newParentalCode1EditText,
                        newParentalCode2EditText,
                        newParentalCode3EditText,
                        newParentalCode4EditText);
                clearTexts(
                        confirmParentalCode1EditText,
                        confirmParentalCode2EditText,
                        confirmParentalCode3EditText,
                        confirmParentalCode4EditText);
                break;
        }
    }

    void setValidateEnabled(boolean enabled) {
        // The loading flag arrives here, so the value is inverted: true while loading disables
        // validate, and false enables it again.
        validateButton.setEnabled(!enabled);
    }

    void onUpdateResult(boolean success) {
        // Only a true result acts: a confirmation toast using the activity as context, closing the
        // dialog, then onCodeUpdated on the view model.
        if (!success) {
            return;
        }
        Toast.makeText(getActivity(), R.string.parental_code_updated, Toast.LENGTH_SHORT).show();
        dismiss();
        viewModel.onCodeUpdated();
    }
}
