/*
 * Runs a change-password dialog with current, new and confirm fields, a save button and a
 * reset-password link. On view creation it tints the fields, wires the listeners, initializes the
 * view model, requests the password policy and subscribes to the view model's live data. The
 * policy fills the requirement labels and stores the minimum length and the allowed special
 * characters. A text watcher on the new-password field then uses these to recolor each requirement
 * as the user types. Save and reset clicks go to the view model, and its error, enabled, result
 * and code streams drive field errors, toasts, form locking and dismissal.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.calvaren.R;

import fh.ChangePasswordViewModel;
import fh.ChangePasswordViewModelFactory;

import sd.PasswordRules;
import sd.StringUtils;
import sd.ViewUtils;

import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;
import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.Result;

import logging.Logger;

import base.BaseDialogFragment;

public class ChangePasswordDialogFragment extends BaseDialogFragment<ChangePasswordViewModel, ChangePasswordViewModelFactory> implements View.OnClickListener, View.OnFocusChangeListener {

    @BindView(R.id.fragment_change_password_save_button)
    Button changePasswordButton;

    @BindView(R.id.confirm_new_password_edittext_container)
    TextInputLayout confirmNewPasswordContainer;

    @BindView(R.id.confirm_new_password_edittext)
    EditText confirmPasswordEditText;

    @BindView(R.id.current_password_edittext)
    EditText currentPasswordEditText;

    @BindView(R.id.new_password_edittext_container)
    TextInputLayout newPasswordContainer;

    @BindView(R.id.new_password_edittext)
    EditText newPasswordEditText;

    @BindView(R.id.current_password_edittext_container)
    TextInputLayout passwordContainer;

    @BindView(R.id.fragment_change_password_reset_password_textview)
    View resetTextView;

    @BindView(R.id.tvAlphabetical)
    AppCompatTextView tvAlphabetical;

    @BindView(R.id.tvLowercase)
    AppCompatTextView tvLowercase;

    @BindView(R.id.tvMinimumCharacters)
    AppCompatTextView tvMinimumCharacters;

    @BindView(R.id.tvNumber)
    AppCompatTextView tvNumber;

    @BindView(R.id.tvSpecialCharacter)
    AppCompatTextView tvSpecialCharacter;

    @BindView(R.id.tvUppercase)
    AppCompatTextView tvUppercase;


    /**
     * Minimum length from the policy. It stays 0 until a policy arrives, and until then the
     * watcher's length check, length > -1, passes even for empty text.
     */
    int minCharacters = 0;
    /**
     * Characters the policy accepts as special. The string is empty until the policy arrives and
     * is passed to the special-character check on every keystroke.
     */
    String specialCharacters = "";
    /**
     * Set to true on each view creation and to false once the reset link is tapped; while false,
     * an empty result message shows the unknown-error toast.
     */
    private boolean resetRequested = true;

    private void handleChangeResult(String changeResult) {
        // A non-empty result message closes the dialog; an empty one either does nothing or shows
        // a toast, depending on resetRequested.
        if (StringUtils.INSTANCE.isEmpty(changeResult)) {
            // stays silent unless the reset link was clicked
            if (resetRequested) {
                return;
            }
            Toast.makeText(getActivity(), R.string.common_unknown_error, Toast.LENGTH_SHORT).show();
        } else {
            dismiss();
        }
    }

    public static DialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
    }

    private void setClickListeners(View view) {
        changePasswordButton.setOnClickListener(this);
        currentPasswordEditText.setOnFocusChangeListener(this);
        newPasswordEditText.setOnFocusChangeListener(this);
        confirmPasswordEditText.setOnFocusChangeListener(this);
        resetTextView.setOnClickListener(this);
    }

    private void showFieldError(TextInputLayout container, String errorText) {
        // A null message leaves any current error in place, so null values from the error streams
        // clear nothing.
        if (errorText == null) {
            return;
        }
        container.setError(errorText);
    }

    private TextInputLayout getContainerForField(EditText v) {
        int id = v.getId();
        // Maps a field to its container by view id; any other id returns null, and the focus
        // handler then skips clearing the error.
        if (id != R.id.confirm_new_password_edittext) {
            if (id != R.id.current_password_edittext) {
                if (id != R.id.new_password_edittext) {
                    return null;
                }
                return newPasswordContainer;
            }
            return passwordContainer;
        }
        return confirmNewPasswordContainer;
    }

    private void applyPasswordPolicy(PasswordPolicyResponse response) {
        // Only the default result of the policy response is read.
        Result result = response.getDefaultResult();

        // The uppercase, length, number and special-character labels get their first color from
        // whether the policy turns each rule on. Special characters count only when that rule is
        // enabled and the list is non-empty, and the lowercase and alphabetical labels are not
        // touched here.
        setRequirementState(tvUppercase, result.isUpperCaseEnabled());
        setRequirementState(tvMinimumCharacters, result.getMinCharacters() != 0);
        setRequirementState(tvNumber, result.isNumbersEnabled());
        setRequirementState(tvSpecialCharacter, result.isSpecialCharacterEnabled() && !result.getSpecialCharacters().isEmpty());

        // The format strings receive the minimum count and the special-character list;
        // minCharacters is stored last for use by the text watcher.
        tvMinimumCharacters.setText(String.format(getString(R.string.minimum_characters), result.getMinCharacters()));
        specialCharacters = result.getSpecialCharacters();
        tvSpecialCharacter.setText(String.format(getString(R.string.special_characters), specialCharacters));
        minCharacters = result.getMinCharacters();
    }

    private void showCurrentPasswordError(String errorMessage) {
        showFieldError(passwordContainer, errorMessage);
    }

    private void showNewPasswordError(String errorMessage) {
        showFieldError(newPasswordContainer, errorMessage);
    }

    private void showConfirmPasswordError(String errorMessage) {
        showFieldError(confirmNewPasswordContainer, errorMessage);
    }

    private void setFormEnabled(boolean isLoading) {
        // A true value disables all three fields, the save button and the reset link; false
        // enables them again.
        boolean clickable = !isLoading;
        confirmPasswordEditText.setEnabled(clickable);
        currentPasswordEditText.setEnabled(clickable);
        newPasswordEditText.setEnabled(clickable);
        changePasswordButton.setEnabled(clickable);
        resetTextView.setEnabled(clickable);
    }

    private void handlePasswordChanged(boolean changed) {
        // A false value leaves the dialog open; true shows a long toast and then dismisses.
        if (changed) {
            Toast.makeText(ChangePasswordDialogFragment.this.getActivity(), R.string.password_changed, Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    public void subscribeToViewModel() {
        // LiveData gives each observer the latest value when it attaches, so a policy loaded
        // before this subscription is still delivered.
        viewModel.getPasswordPolicy().observe(getViewLifecycleOwner(),
                response -> applyPasswordPolicy(response));

        viewModel.getCurrentPasswordError().observe(this,
                error -> showCurrentPasswordError(error));

        viewModel.getNewPasswordError().observe(this,
                error -> showNewPasswordError(error));

        viewModel.getConfirmPasswordError().observe(this,
                error -> showConfirmPasswordError(error));

        viewModel.getPasswordChanged().observe(this,
                changed -> handlePasswordChanged((boolean) changed));

        viewModel.getFormEnabled().observe(this,
                enabled -> setFormEnabled((boolean) enabled));

        viewModel.getResultMessage().observe(this,
                resultMessage -> handleChangeResult(resultMessage));

        // Only non-null codes reach showResultToast.
        viewModel.getResultCode().observe(this, code -> {
            if (code != null) {
                showResultToast(code);
            }
        });
    }


    public void setRequirementState(AppCompatTextView passwordRequirementTextView, Boolean met) {
        ViewUtils.setRequirementColor(passwordRequirementTextView, met);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public ChangePasswordViewModelFactory createViewModelFactory() {
        return null;
    }

    /**
     * Left empty, so the dialog keeps its default window background.
     */
    @Override
    protected void makeBackgroundTransparent() {

    }

    @Override
    protected void showResultToast(int result) {
        Toast toast;
        Context context = getActivity();

        // Codes -13, -11, -12 and -10 put messages under fields and return early; -19, -18 and any
        // other code build a short toast that is shown after the switch. For -11, -12 and -10, the
        // same text goes under both the new and the confirm fields.
        switch (result) {
            case -13:
                showFieldError(passwordContainer, context.getString(R.string.error_wrong_old_password));
                return;
            case -11:
                String mismatch = context.getString(R.string.error_field_should_be_equals);
                showFieldError(newPasswordContainer, mismatch);
                showFieldError(confirmNewPasswordContainer, mismatch);
                return;
            case -19:
                toast = Toast.makeText(getActivity(), R.string.new_password_must_be_different, Toast.LENGTH_SHORT);
                break;
            case -18:
                toast = Toast.makeText(getActivity(), R.string.password_policy_not_valid, Toast.LENGTH_SHORT);
                break;
            case -12:
                String invalid = context.getString(R.string.error_invalid_characters);
                showFieldError(newPasswordContainer, invalid);
                showFieldError(confirmNewPasswordContainer, invalid);
                return;
            case -10:
                String tooShort = context.getString(R.string.error_password_too_short);
                showFieldError(newPasswordContainer, tooShort);
                showFieldError(confirmNewPasswordContainer, tooShort);
                return;
            default:
                toast = Toast.makeText(getActivity(), R.string.common_unknown_error, Toast.LENGTH_SHORT);
                break;
        }

        toast.show();
    }

    /**
     * Left empty, so the dialog window keeps its default size and position.
     */
    @Override
    protected void configureWindowLayout() {

    }

    @Override
    public Class<ChangePasswordViewModel> getModelClass() {
        return ChangePasswordViewModel.class;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_change_password_reset_password_textview:
                // The flag is cleared before the view model call, so an empty result message that
                // follows shows the unknown-error toast.
                resetRequested = false;
                viewModel.resetPassword();
                break;
            case R.id.fragment_change_password_save_button:
                // The text of all three fields is passed untrimmed, together with the activity.
                viewModel.changePassword(getActivity(), currentPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), confirmPasswordEditText.getText().toString());
                break;
            default:
                Logger.log("case not managed");
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean focusedView) {
        // Losing focus changes nothing. Gaining focus re-tints the field white and clears its
        // container's error by setting an empty string.
        if (!focusedView) {
            return;
        }
        DrawableCompat.setTint(v.getBackground(), ContextCompat.getColor(v.getContext(), android.R.color.white));
        // The cast holds because this listener is registered only on the three password EditTexts.
        TextInputLayout container = getContainerForField((EditText) v);
        if (container != null) {
            container.setError("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three fields start with the same white tint that is applied on focus.
        DrawableCompat.setTint(currentPasswordEditText.getBackground(),
                ContextCompat.getColor(currentPasswordEditText.getContext(), android.R.color.white));

        DrawableCompat.setTint(newPasswordEditText.getBackground(),
                ContextCompat.getColor(newPasswordEditText.getContext(), android.R.color.white));

        DrawableCompat.setTint(confirmPasswordEditText.getBackground(),
                ContextCompat.getColor(confirmPasswordEditText.getContext(), android.R.color.white));

        setClickListeners(view);

        // Reset on every view creation, so a recreated view again ignores empty result messages.
        resetRequested = true;

        // Initializes the activity-scoped ChangePasswordViewModel, then requests the policy before
        // the observers are attached.
        new ViewModelProvider(requireActivity()).get(ChangePasswordViewModel.class).initialize();

        viewModel.loadPasswordPolicy();

        subscribeToViewModel();

        // Every change rechecks the whole new-password text: met rules turn white, and unmet ones
        // use the primary 3 color.
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("StringFormatMatches")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (hasUppercase(newPasswordEditText.getText().toString())) {
                    tvUppercase.setTextColor(Color.WHITE);
                } else {
                    tvUppercase.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
                if (hasNumber(newPasswordEditText.getText().toString())) {
                    tvNumber.setTextColor(Color.WHITE);
                } else {
                    tvNumber.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
                if (hasLowercase(newPasswordEditText.getText().toString())) {
                    tvLowercase.setTextColor(Color.WHITE);
                } else {
                    tvLowercase.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
                if (hasAlphabeticChars(newPasswordEditText.getText().toString())) {
                    tvAlphabetical.setTextColor(Color.WHITE);
                } else {
                    tvAlphabetical.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
                // Passes minCharacters - 1 because hasMinimumLength uses a strict greater-than.
                // With a minimum of 8 the check is length > 7, so 8 characters turn the label
                // white and 7 do not.
                if (hasMinimumLength(minCharacters - 1)) {
                    tvMinimumCharacters.setTextColor(Color.WHITE);
                } else {
                    tvMinimumCharacters.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
                // Checks against the policy's special-character list, which stays empty until the
                // policy arrives.
                if (PasswordRules.containsSpecialCharacter(newPasswordEditText.getText().toString(), specialCharacters)) {
                    tvSpecialCharacter.setTextColor(Color.WHITE);
                } else {
                    tvSpecialCharacter.setTextColor(getResources().getColor(R.color.primary_3_color));
                }
            }
        });
    }

    public boolean hasAlphabeticChars(String password) {
        return PasswordRules.containsAlphabetic(password);
    }

    public boolean hasNumber(String password) {
        return PasswordRules.containsNumber(password);
    }

    public boolean hasLowercase(String password) {
        return PasswordRules.containsLowercase(password);
    }

    public boolean hasUppercase(String password) {
        return PasswordRules.containsUppercase(password);
    }

    /**
     * Reads the new-password field directly; the argument is only the threshold, not the text.
     */
    public boolean hasMinimumLength(int minimum) {
        return newPasswordEditText.getText().length() > minimum;
    }

}
