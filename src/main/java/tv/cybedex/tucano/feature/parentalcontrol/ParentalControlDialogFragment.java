/*
 * Asks for a four-digit parental code typed one digit per field, hands the joined code to the view
 * model and reacts to what comes back. onCreateView adds a PinTextWatcher to each field, wires the
 * validate button and focuses the first field with the keyboard open. observeViewModel then
 * listens for the code-validated flag, which closes the dialog when true, and for error ids, which
 * show or hide the error text. A parent fragment that implements DialogHost hears when the dialog
 * is shown and when it is dismissed. Both static show helpers call reset on the view model before
 * showing a new instance.
 */
package tv.cybedex.tucano.feature.parentalcontrol;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseDialogFragment;

import butterknife.BindView;

import com.calvaren.R;

import dialogs.DialogHost;

import sd.ViewUtils;

import viewmodel.NoSubscriptionBinding;
import viewmodel.NoSubscriptionViewModel;

public class ParentalControlDialogFragment extends BaseDialogFragment<NoSubscriptionViewModel, NoSubscriptionBinding> implements View.OnClickListener {
    @BindView(R.id.dialog_parent_control_error_message)
    AppCompatTextView errorTextView;
    @BindView(R.id.dialog_parent_control_figure_1)
    EditText figure1EditText;
    @BindView(R.id.dialog_parent_control_figure_2)
    EditText figure2EditText;
    @BindView(R.id.dialog_parent_control_figure_3)
    EditText figure3EditText;
    @BindView(R.id.dialog_parent_control_figure_4)
    EditText figure4EditText;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_parental_control;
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

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        NoSubscriptionViewModel parentalControlViewModel = viewModel;
        ParentalControlDialogFragment target = this;
        parentalControlViewModel.getCodeValidated().observe(this, target::dismissOnUnlock);
        parentalControlViewModel.getErrorMessage().observe(this, target::showError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are used right after this call, so the superclass step must already have
        // inflated the layout and bound them.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupFigureWatchers(view);
        figure1EditText.requestFocus();
        showKeyboard(figure1EditText);
        return view;
    }

    @Override
    public void onDestroy() {
        // The fields are nulled here, so onDismiss checks each one before clearing its focus.
        figure1EditText = null;
        figure2EditText = null;
        figure3EditText = null;
        figure4EditText = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (figure1EditText != null) {
            figure1EditText.clearFocus();
        }
        if (figure2EditText != null) {
            figure2EditText.clearFocus();
        }
        if (figure3EditText != null) {
            figure3EditText.clearFocus();
        }
        if (figure4EditText != null) {
            figure4EditText.clearFocus();
        }
        // Sets the host activity's window to keep the soft keyboard hidden once the dialog goes
        // away.
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Only the direct parent fragment is notified, and there is one when the dialog was shown
        // through a child fragment manager.
        if (getParentFragment() instanceof DialogHost) {
            ((DialogHost) getParentFragment()).onDialogDismissed(this);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof DialogHost) {
            ((DialogHost) getParentFragment()).onDialogShown(this);
        }
    }

    private void dismissOnUnlock(boolean unlocked) {
        if (!unlocked) {
            return;
        }
        // dismissAllowingStateLoss still closes the dialog when the result arrives after the
        // host's state has been saved.
        dismissAllowingStateLoss();
    }

    public static DialogFragment newInstance() {
        return new ParentalControlDialogFragment();
    }

    private void setupFigureWatchers(View view) {
        figure1EditText.addTextChangedListener(new PinTextWatcher(figure1EditText, 1, View.FOCUS_RIGHT));
        figure2EditText.addTextChangedListener(new PinTextWatcher(figure2EditText, 1, View.FOCUS_RIGHT));
        figure3EditText.addTextChangedListener(new PinTextWatcher(figure3EditText, 1, View.FOCUS_RIGHT));
        figure4EditText.addTextChangedListener(new PinTextWatcher(figure4EditText, 1, View.FOCUS_RIGHT));

        // Only the validate button is given this fragment as its click listener here, so it is the
        // view that reaches onClick.
        view.findViewById(R.id.dialog_parent_control_validate_button).setOnClickListener(this);
    }

    public static void showWithParent(Fragment fragment, NoSubscriptionViewModel parentalViewModel, boolean useParentForShowing) {
        parentalViewModel.reset();
        // With useParentForShowing the dialog sits beside fragment, so its parent is fragment's
        // own parent, if any. Otherwise fragment becomes the parent and receives the DialogHost
        // calls if it implements that interface.
        FragmentManager fragmentManager = useParentForShowing ? fragment.getFragmentManager() : fragment.getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DialogFragment dialog = ParentalControlDialogFragment.newInstance();
        dialog.show(ft, "ParentalControlDialogFragment");
    }

    public static void showWithFragmentManager(FragmentManager fragmentManager, NoSubscriptionViewModel parentalViewModel) {
        parentalViewModel.reset();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DialogFragment dialog = ParentalControlDialogFragment.newInstance();
        dialog.show(ft, "ParentalControlDialogFragment");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        ViewUtils.hide(errorTextView);
        // Empty fields add nothing, so digits 1, 2, empty and 4 give the three-character code 124
        // rather than a padded value.
        String pinCode = figure1EditText.getText().toString() + figure2EditText.getText().toString()
                + figure3EditText.getText().toString() + figure4EditText.getText().toString();
        viewModel.validateCode(pinCode);
    }

    private void showError(int resId) {
        // -1 is the no-error value: the label is emptied and hidden. Any other value is taken as a
        // string resource and shown in the label. All four fields are then emptied, with focus and
        // keyboard back on the first, so the code can be typed again.
        if (resId == -1) {
            errorTextView.setText("");
            ViewUtils.hide(errorTextView);
        } else {
            errorTextView.setText(resId);
            ViewUtils.show(errorTextView);

            figure1EditText.setText("");
            figure2EditText.setText("");
            figure3EditText.setText("");
            figure4EditText.setText("");
            figure1EditText.requestFocus();
            showKeyboard(figure1EditText);
        }
    }
}
