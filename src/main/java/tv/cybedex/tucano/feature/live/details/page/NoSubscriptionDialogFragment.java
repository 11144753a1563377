/*
 * Shows a four-digit PIN entry dialog and closes it once the view model confirms the PIN. Each
 * digit has its own field, and the fields are bound by annotation. When the validate button is
 * pressed, onClick joins the four digits and passes them to the view model's checkPin. The
 * fragment observes two view model streams: a verified flag, which dismisses the dialog, and an
 * error resource id, which shows a message and resets the fields. A parent fragment that
 * implements DialogHost is told when the dialog is shown and when it is dismissed.
 */
package tv.cybedex.tucano.feature.live.details.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.calvaren.R;

import base.BaseDialogFragment;

import dialogs.DialogHost;

import viewmodel.NoSubscriptionBinding;
import viewmodel.NoSubscriptionViewModel;

import sd.ViewUtils;

import tv.cybedex.tucano.feature.parentalcontrol.PinTextWatcher;

public class NoSubscriptionDialogFragment extends BaseDialogFragment<NoSubscriptionViewModel, NoSubscriptionBinding>
        implements View.OnClickListener {

    /**
     * The four digit fields are read in order 1 to 4 to build the PIN, and each gets the same text
     * watcher setup in setupPinFields.
     */
    @BindView(R.id.dialog_parent_control_figure_1)
    EditText figure1EditText;
    @BindView(R.id.dialog_parent_control_figure_2)
    EditText figure2EditText;
    @BindView(R.id.dialog_parent_control_figure_3)
    EditText figure3EditText;
    @BindView(R.id.dialog_parent_control_figure_4)
    EditText figure4EditText;
    @BindView(R.id.dialog_parent_control_error_message)
    AppCompatTextView errorTextView;

    @Override
    protected void setupViews() {
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id bound below, because the binding class looks each one
        // up as required.
        return R.layout.dialog_parental_control;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public NoSubscriptionBinding createBinding() {
        return null;
    }

    @Override
    public Class<NoSubscriptionViewModel> getViewModelClass() {
        return NoSubscriptionViewModel.class;
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored. The only view given this fragment as click listener is the
        // validate button, so no id check is needed.
        if (view == null) {
            return;
        }

        // Any earlier error is hidden before the new check; showError makes it visible again if
        // the check reports a failure.
        ViewUtils.hide(errorTextView);
        // The text is joined in field order, so digits "1", "2", "3", "4" become "1234". An empty
        // field adds nothing, so a partly filled entry such as "12" is passed on as it is.
        viewModel.checkPin(figure1EditText.getText().toString() + figure2EditText.getText().toString() + figure3EditText.getText().toString() + figure4EditText.getText().toString());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Both observers are tied to this fragment's lifecycle, so they stop delivering once it is
        // destroyed.
        viewModel.getPinVerified().observe(this, (Boolean pinVerified) -> onPinVerified(pinVerified));
        viewModel.getErrorMessage().observe(this, (Integer resourceId) ->showError(resourceId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This needs the fields bound and the view inflated, which is why it runs only after
        // super.onCreateView returns.
        setupPinFields(view);

        figure1EditText.requestFocus();
        showKeyboard(figure1EditText);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is notified only if it implements DialogHost; onDismiss sends the matching
        // onDialogDismissed.
        if (getParentFragment() instanceof DialogHost) {
            ((DialogHost) getParentFragment()).onDialogShown(this);
        }
    }

    @Override
    public void onDestroy() {
        // The field references are dropped here, and onDismiss null-checks each one, so it still
        // works if it runs after this.
        this.figure1EditText = null;
        this.figure2EditText = null;
        this.figure3EditText = null;
        this.figure4EditText = null;

        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Focus is cleared from every digit field so none of them keeps the soft keyboard
        // attached.
        if (this.figure1EditText != null) {
            this.figure1EditText.clearFocus();
        }

        if (this.figure2EditText != null) {
            this.figure2EditText.clearFocus();
        }

        if (this.figure3EditText != null) {
            this.figure3EditText.clearFocus();
        }

        if (this.figure4EditText != null) {
            this.figure4EditText.clearFocus();
        }

        // The soft keyboard that onCreateView and showError open is forced hidden on the host
        // activity's window once the dialog closes.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (getParentFragment() instanceof DialogHost) {
            ((DialogHost) getParentFragment()).onDialogDismissed(this);
        }

        super.onDismiss(dialog);
    }

    private void onPinVerified(boolean pinVerified) {
        // False leaves the dialog open; only a verified PIN closes it.
        if (!pinVerified) {
            return;
        }

        // Dismissing while allowing state loss avoids the exception a normal dismiss would throw
        // if this observer fires after the host has saved its state.
        dismissAllowingStateLoss();
    }

    private void showError(int resourceId) {
        // -1 means no error to display
        if (resourceId == -1) {
            this.errorTextView.setText("");
            ViewUtils.hide(this.errorTextView);
            return;
        }

        // The int overload resolves the string resource id into its text.
        this.errorTextView.setText(resourceId);
        ViewUtils.show(this.errorTextView);

        // All four digits are wiped and focus goes back to the first field, so the next attempt
        // starts from an empty PIN.
        this.figure1EditText.setText("");
        this.figure2EditText.setText("");
        this.figure3EditText.setText("");
        this.figure4EditText.setText("");

        this.figure1EditText.requestFocus();
        showKeyboard(this.figure1EditText);
    }

    private void setupPinFields(View view) {
        // Each field gets its own watcher instance built with the same arguments.
        this.figure1EditText.addTextChangedListener(new PinTextWatcher(this.figure1EditText, 1, View.FOCUS_RIGHT));
        this.figure2EditText.addTextChangedListener(new PinTextWatcher(this.figure2EditText, 1, View.FOCUS_RIGHT));
        this.figure3EditText.addTextChangedListener(new PinTextWatcher(this.figure3EditText, 1, View.FOCUS_RIGHT));
        this.figure4EditText.addTextChangedListener(new PinTextWatcher(this.figure4EditText, 1, View.FOCUS_RIGHT));

        view.findViewById(R.id.dialog_parent_control_validate_button).setOnClickListener(this);
    }
}
