/*
 * Password-confirmation dialog for deleting the user's account, driven by a view model through
 * LiveData. onViewCreated wires the cancel and delete buttons and then subscribes to seven
 * view-model streams. The delete button sends the typed password, and the streams answer with
 * field errors, host popups, loading state, a verification request, a warning prompt and a final
 * landing navigation. Confirming the lazily built warning dialog calls back into confirmDeletion,
 * which closes the warning and tells the view model to proceed. The host context must implement
 * ErrorPopupCallback, which onAttach checks.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import base.BaseDialogFragment;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.calvaren.R;

import config.ConfigHelper;

import deleteaccount.DeleteAccountViewModel;
import deleteaccount.DeleteAccountViewModelFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import livedata.RentalFlagsLiveData;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigFeatures;
import tv.cybedex.tucano.common.model.config.ConfigOptions;
import tv.cybedex.tucano.common.restservice.pojo.landingpage.LandingPage;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.feature.myaccount.myaccount.ErrorDialogFragment;
import tv.cybedex.tucano.feature.myaccount.myaccount.WarningDialogFragment;
import tv.cybedex.tucano.main.MainActivity;

public final class DeleteAccountDialogFragment extends BaseDialogFragment<DeleteAccountViewModel, DeleteAccountViewModelFactory> {

    /**
     * DeleteAccountDialogFragment_ViewBinding fills these four views. Their getters throw while a
     * field is null, which is the case before binding and after unbind.
     */
    @BindView(R.id.input_layout_user_password)
    public TextInputLayout inputLayoutUserPassword;
    @BindView(R.id.edt_txt_user_password)
    public EditText edtTxtUerPassword;
    @BindView(R.id.btn_cancel_deletion)
    public Button btnCancelDeletion;
    @BindView(R.id.btn_delete_account)
    public Button btnDeleteAccount;

    /**
     * Not assigned in this class; getViewModelFactory throws while it is null.
     */
    public DeleteAccountViewModelFactory viewModelFactory;

    /**
     * Read only through getConfigHelper, which throws while it is null. It supplies the config
     * used to choose the landing screen after deletion.
     */
    public ConfigHelper configHelper;


    /**
     * Exposes newInstance; the constructor that takes a DefaultConstructorMarker just delegates to
     * the private one.
     */
    public static final DeleteAccountDialogFragment.Companion Companion = new DeleteAccountDialogFragment.Companion(null);
    /**
     * Built on the first getValue rather than in the constructor, so the nested dialog and its
     * callbacks exist only once the warning is shown or dismissed.
     */
    private final Lazy warningDialog;
    /**
     * Set from the host context in onAttach and cleared in onDetach; while it is null, popup
     * errors are dropped.
     */
    private ErrorDialogFragment.ErrorPopupCallback popupErrorListener;

    private final void dismissWarningDialogIfShowing() {
        // getWarningDialog creates the lazy dialog even if it was never shown. Its getDialog is
        // null until it is shown, so the checks make this call do nothing in that case.
        Dialog dialog = this.getWarningDialog().getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    private final WarningDialogFragment getWarningDialog() {
        return (WarningDialogFragment)this.warningDialog.getValue();
    }

    private final void setFormEnabled(boolean isLoading) {
        // Example: isLoading true gives enabled false, which locks the password field and both
        // buttons while the request runs.
        boolean enabled = !isLoading;
        this.getEdtTxtUerPassword().setEnabled(enabled);
        this.getBtnCancelDeletion().setEnabled(enabled);
        this.getBtnDeleteAccount().setEnabled(enabled);
    }

    private final void navigateToLanding(boolean shouldNavigate) {
        // A false value does nothing, and so does a null config.
        if (shouldNavigate) {
            Config config = this.getConfigHelper().getConfig();
            if (config != null) {
                LandingPage.Companion companion = LandingPage.Companion;
                ConfigOptions options = config.getOptions();
                // When options is missing, LOGIN's id is used, so the login screen is the default.
                LandingPage landingPage = companion.getInstanceForId(options != null ? options.getDefaultLandingPage() : LandingPage.LOGIN.getId());
                if (landingPage == LandingPage.LOGIN) {
                    Context context = this.requireContext();
                    ConfigFeatures features = config.getFeatures();
                    boolean discoverMode;
                    // Discover mode is off when the config has no features block.
                    if (features != null) {
                        discoverMode = features.isDiscoverMode();
                    } else {
                        discoverMode = false;
                    }

                    // Example: with a default landing of LOGIN and discover mode true, login
                    // starts with that flag. Any other resolved page opens MainActivity instead.
                    LoginActivity.startLogin(context, false, discoverMode);
                } else {
                    MainActivity.startMainActivity(this.requireContext());
                }
            }

        }
    }

    private final void observeDeletion() {
        // Each stream is observed with this fragment as lifecycle owner. Each lambda forwards
        // through a static dispatch helper to a function object, and those objects reach the
        // private handlers through the public static bridges.
        LiveData passwordError = viewModel.getPasswordError();
        Function1 passwordErrorCallback = new PasswordErrorReference(this);
        // Emits an integer string resource id, shown under the password field.
        passwordError.observe(this, value -> dispatchPasswordError(passwordErrorCallback, value));
        LiveData popupError = viewModel.getPopupError();
        Function1 popupErrorCallback = new PopupErrorReference(this);
        // Emits an integer string resource id, passed to the host's popup callback.
        popupError.observe(this, value -> dispatchPopupError(popupErrorCallback, value));
        LiveData resetPasswordError = viewModel.getResetPasswordError();
        Function1 resetPasswordErrorCallback = new ResetPasswordErrorReference(this);
        // true clears the password field's error; false leaves it.
        resetPasswordError.observe(this, value -> dispatchResetPasswordError(resetPasswordErrorCallback, value));
        LiveData isLoading = viewModel.getManageIsLoading();
        Function1 isLoadingCallback = new ManageIsLoadingReference(this);
        // true disables the form and false re-enables it.
        isLoading.observe(this, value -> dispatchLoading(isLoadingCallback, value));
        LiveData verifyCredentials = viewModel.getVerifyCredentials();
        Function1 verifyCredentialsCallback = new VerifyCredentialsReference(this);
        // true sends the current password text for verification; false is ignored.
        verifyCredentials.observe(this, value -> dispatchVerifyCredentials(verifyCredentialsCallback, value));
        LiveData warningRequest = viewModel.getWarningRequest();
        final class WarningRequestObserver extends Lambda implements Function1 {
            WarningRequestObserver() {
                super(1);
            }

            public final void handle(Boolean requested) {
                // A null emission fails this check before the Boolean is unboxed.
                Intrinsics.checkNotNullExpressionValue(requested, "it");
                // Only true opens the warning; false is ignored.
                if (requested) {
                    DeleteAccountDialogFragment.onWarningRequested(DeleteAccountDialogFragment.this);
                }

            }

            @Override
            public Object invoke(Object value) {
                this.handle((Boolean) value);
                return Unit.INSTANCE;
            }
        }
        Function1 warningRequestCallback = new WarningRequestObserver();
        warningRequest.observe(this, value -> dispatchWarningRequest(warningRequestCallback, value));
        RentalFlagsLiveData landingRequest = viewModel.getLandingRequest();
        final class LandingRequestObserver extends Lambda implements Function1 {
            LandingRequestObserver() {
                super(1);
            }

            public final void handle(Boolean shouldNavigate) {
                DeleteAccountDialogFragment fragment = DeleteAccountDialogFragment.this;
                // A null value fails here instead of being unboxed into the handler.
                Intrinsics.checkNotNullExpressionValue(shouldNavigate, "it");
                DeleteAccountDialogFragment.onLandingRequested(fragment, shouldNavigate);
            }

            @Override
            public Object invoke(Object value) {
                this.handle((Boolean) value);
                return Unit.INSTANCE;
            }
        }
        Function1 landingRequestCallback = new LandingRequestObserver();
        landingRequest.observe(this, value -> dispatchLandingRequest(landingRequestCallback, value));
    }

    /**
     * Each dispatch helper only null-checks its function object, which observeDeletion always
     * builds just before, and forwards the raw value.
     */
    private static final void dispatchPasswordError(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchPopupError(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchResetPasswordError(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchLoading(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchVerifyCredentials(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchWarningRequest(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private static final void dispatchLandingRequest(Function1 callback, Object value) {
        Intrinsics.checkNotNullParameter(callback, "$tmp0");
        callback.invoke(value);
    }

    private final void submitPassword() {
        // Reads the field's text at click time; an empty field is sent as an empty string.
        viewModel.submitPassword(this.getEdtTxtUerPassword().getText().toString());
    }

    private final void clearPasswordError(boolean clear) {
        if (clear) {
            // Clearing the text and then turning error display off removes both the message and
            // its error state; a false argument leaves the field as it is.
            this.getInputLayoutUserPassword().setError("");
            this.getInputLayoutUserPassword().setErrorEnabled(false);
        }

    }

    private final void showPasswordError(int errorMessageResId) {
        // Error display is switched on first and then the message is resolved from the resource
        // id; clearPasswordError undoes both.
        this.getInputLayoutUserPassword().setErrorEnabled(true);
        this.getInputLayoutUserPassword().setError(this.getString(errorMessageResId));
    }

    private final void bindClickListeners() {
        DeleteAccountDialogFragment fragment = this;
        // The static handlers take the fragment explicitly. Cancel closes this dialog and delete
        // submits the password.
        this.getBtnCancelDeletion().setOnClickListener(view -> onCancelButtonClick(fragment, view));
        this.getBtnDeleteAccount().setOnClickListener(view -> onDeleteButtonClick(fragment, view));
    }

    private static final void onDeleteButtonClick(DeleteAccountDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.submitPassword();
    }

    private static final void onCancelButtonClick(DeleteAccountDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.dismissDialog();
    }

    private final void showWarningDialog() {
        // The headline and description are set again before every show.
        this.getWarningDialog().setHeadline(this.getString(R.string.delete_account_warning_dialog_headline));
        this.getWarningDialog().setDescription(this.getString(R.string.delete_account_warning_dialog_content));
        // Without a fragment manager the warning is not shown.
        FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager != null) {
            this.getWarningDialog().show(fragmentManager, "warning_dialog");
        }

    }

    private final void showPopupError(int errorMessageResId) {
        ErrorDialogFragment.ErrorPopupCallback callback = this.popupErrorListener;
        if (callback != null) {
            // The message is resolved here so the host receives text, and the first argument is
            // left null.
            ErrorDialogFragment.ErrorPopupCallback.DefaultImpls.onShowPopupError$default(callback, null, this.getString(errorMessageResId), 1, null);
        }

    }

    private final void requestVerification(boolean isValid) {
        if (isValid) {
            // Re-reads the password field, so the text present now is what gets verified, which
            // may differ from what submitPassword sent.
            viewModel.requestVerification(this.getEdtTxtUerPassword().getText().toString());
        }

    }

    /**
     * These public static bridges let the reference classes and observer objects reach private
     * handlers; each passes its argument through unchanged.
     */
    public static final void onWarningConfirmed(DeleteAccountDialogFragment fragment) {
        fragment.confirmDeletion();
    }

    public static final void onWarningDismissed(DeleteAccountDialogFragment fragment) {
        fragment.dismissWarningDialogIfShowing();
    }

    public static final void onFormEnabledChanged(DeleteAccountDialogFragment fragment, boolean isLoading) {
        fragment.setFormEnabled(isLoading);
    }

    public static final void onLandingRequested(DeleteAccountDialogFragment fragment, boolean shouldNavigate) {
        fragment.navigateToLanding(shouldNavigate);
    }

    public static final void onPasswordErrorChanged(DeleteAccountDialogFragment fragment, boolean clear) {
        fragment.clearPasswordError(clear);
    }

    public static final void onPasswordErrorShown(DeleteAccountDialogFragment fragment, int errorMessageResId) {
        fragment.showPasswordError(errorMessageResId);
    }

    public static final void onWarningRequested(DeleteAccountDialogFragment fragment) {
        fragment.showWarningDialog();
    }

    public static final void onPopupErrorRequested(DeleteAccountDialogFragment fragment, int errorMessageResId) {
        fragment.showPopupError(errorMessageResId);
    }

    public static final void onVerificationRequested(DeleteAccountDialogFragment fragment, boolean isValid) {
        fragment.requestVerification(isValid);
    }

    private final void confirmDeletion() {
        // The warning is closed first, so it is gone whatever the view model emits next.
        this.dismissWarningDialogIfShowing();
        viewModel.confirmDeletion();
    }

    private final void dismissDialog() {
        // getDialog is null before the dialog exists or after it is torn down; cancel then does
        // nothing.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            if (dialog.isShowing() && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Like the other view getters, this throws UninitializedPropertyAccessException while the
     * field is unbound, so the trailing return null is never reached.
     */
    public final TextInputLayout getInputLayoutUserPassword() {
        TextInputLayout inputLayoutUserPassword = this.inputLayoutUserPassword;
        if (inputLayoutUserPassword != null) {
            return inputLayoutUserPassword;
        }
        Intrinsics.throwUninitializedPropertyAccessException("inputLayoutUserPassword");
        return null;
    }

    public final EditText getEdtTxtUerPassword() {
        EditText edtTxtUerPassword = this.edtTxtUerPassword;
        if (edtTxtUerPassword != null) {
            return edtTxtUerPassword;
        }
        Intrinsics.throwUninitializedPropertyAccessException("edtTxtUerPassword");
        return null;
    }

    public final Button getBtnCancelDeletion() {
        Button btnCancelDeletion = this.btnCancelDeletion;
        if (btnCancelDeletion != null) {
            return btnCancelDeletion;
        }
        Intrinsics.throwUninitializedPropertyAccessException("btnCancelDeletion");
        return null;
    }

    public final Button getBtnDeleteAccount() {
        Button btnDeleteAccount = this.btnDeleteAccount;
        if (btnDeleteAccount != null) {
            return btnDeleteAccount;
        }
        Intrinsics.throwUninitializedPropertyAccessException("btnDeleteAccount");
        return null;
    }

    public DeleteAccountDialogFragment() {
        final class WarningDialogProvider extends Lambda<WarningDialogFragment> implements Function0<WarningDialogFragment> {
            WarningDialogProvider() {
                super(0);
            }

            @Override
            public final WarningDialogFragment invoke() {
                // Both callbacks hold this fragment as receiver, so the warning calls back into
                // onWarningDismissed and onWarningConfirmed.
                return new WarningDialogFragment(new DismissWarningReference(DeleteAccountDialogFragment.this), new ConfirmWarningReference(DeleteAccountDialogFragment.this), null, null, 12, null);
            }
        }
        // Kotlin's lazy uses synchronized mode by default, so the dialog is built only once even
        // under concurrent first access.
        this.warningDialog = LazyKt.lazy(new WarningDialogProvider());
    }

    public final ConfigHelper getConfigHelper() {
        ConfigHelper configHelper = this.configHelper;
        if (configHelper != null) {
            return configHelper;
        }
        Intrinsics.throwUninitializedPropertyAccessException("configHelper");
        return null;
    }

    @Override
    public DeleteAccountViewModelFactory provideViewModelFactory() {
        return this.getViewModelFactory();
    }

    public final DeleteAccountViewModelFactory getViewModelFactory() {
        DeleteAccountViewModelFactory viewModelFactory = this.viewModelFactory;
        if (viewModelFactory != null) {
            return viewModelFactory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        return null;
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the four ids that DeleteAccountDialogFragment_ViewBinding looks
        // up.
        return R.layout.dialog_fragment_delete_account;
    }

    /**
     * Left empty; the listeners and observers are set up in onViewCreated instead.
     */
    @Override
    protected void setupViews() {
    }

    @Override
    protected void configureDialogWindow() {
        Dialog dialog = this.getDialog();
        // Nothing changes when the dialog or its window is absent.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full width, height fitted to content, centred.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }

    }

    @Override
    public Class<DeleteAccountViewModel> getViewModelClass() {
        return DeleteAccountViewModel.class;
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);

        try {
            // The host must implement ErrorPopupCallback; otherwise attaching fails with a
            // ClassCastException whose message names the context.
            this.popupErrorListener = (ErrorDialogFragment.ErrorPopupCallback)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnShowPopupErrorListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super, so no popup reaches a host the fragment has left.
        this.popupErrorListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        this.bindClickListeners();
        this.observeDeletion();
    }

    public static final class Companion {
        /**
         * Returns a fresh fragment with no arguments bundle.
         */
        public final DeleteAccountDialogFragment newInstance() {
            return new DeleteAccountDialogFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
