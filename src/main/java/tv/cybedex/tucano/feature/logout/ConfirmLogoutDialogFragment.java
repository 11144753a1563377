/*
 * Shows a centered, full-width logout confirmation dialog with a transparent window background and
 * two buttons. Tapping logout asks the view model to log out, and tapping cancel closes the dialog
 * if it is showing. The fragment observes the view model's rental flags on the view lifecycle.
 * When a true value arrives, it reads the app config to pick the next screen: the login activity
 * when the configured default landing page is the login page, otherwise a restart of the main
 * activity. New dialogs come from the static companion factory.
 */
package tv.cybedex.tucano.feature.logout;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import livedata.RentalFlagsLiveData;

import config.ConfigHelper;

import butterknife.BindView;

import ch.ConfirmLogoutViewModel;
import ch.ConfirmLogoutViewModelFactory;

import com.calvaren.R;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.ConfigFeatures;
import tv.cybedex.tucano.common.model.config.ConfigOptions;
import tv.cybedex.tucano.common.restservice.pojo.landingpage.LandingPage;
import tv.cybedex.tucano.feature.login.LoginActivity;
import tv.cybedex.tucano.main.MainActivity;

import base.BaseDialogFragment;

public final class ConfirmLogoutDialogFragment
        extends BaseDialogFragment<ConfirmLogoutViewModel, ConfirmLogoutViewModelFactory> {
    /**
     * Sole companion instance; its constructor is private, so createInstance on this field is how
     * callers get a new dialog.
     */
    public static final Companion companion = new Companion();
    /**
     * Returned unchanged by createViewModelFactory, so it must be assigned before that method is
     * called.
     */
    public ConfirmLogoutViewModelFactory viewModelFactory;
    /**
     * Supplies the app config read after logout, so it must be set before a true rental-flag value
     * arrives.
     */
    public ConfigHelper configHelper;

    @BindView(R.id.btn_cancel)
    public Button btnDismiss;

    @BindView(R.id.btn_logout)
    public Button btnLogout;

    public final ConfigHelper getConfigHelper() {
        return this.configHelper;
    }

    @Override
    public ConfirmLogoutViewModelFactory createViewModelFactory() {
        return getViewModelFactory();
    }

    public final ConfirmLogoutViewModelFactory getViewModelFactory() {
        return this.viewModelFactory;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_fragment_confirm_logout;
    }

    @Override
    protected void makeBackgroundTransparent() {
        // A ColorDrawable of color 0 is fully transparent, so only the layout's own background
        // shows.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        Dialog dialog = getDialog();
        // When there is no dialog or no window yet, the method does nothing.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) window.setBackgroundDrawable(colorDrawable);
    }

    @Override
    protected void configureWindowLayout() {
        WindowManager.LayoutParams params;
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Width fills the parent and height follows the content, and the combined gravity
            // centers the window both horizontally and vertically.
            params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            window.setAttributes(params);
        }
    }

    @Override
    public Class<ConfirmLogoutViewModel> getModelClass() {
        return ConfirmLogoutViewModel.class;
    }

    @Override
    protected void observeViewModel() {
        RentalFlagsLiveData rentalFlagsLiveData = viewModel.getRentalFlags();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // The observer is tied to the view lifecycle, so it stops with the view; each value is
        // unboxed and passed on to navigateAfterLogout.
        rentalFlagsLiveData.observe(viewLifecycleOwner, status -> applyLogoutState(this, (Boolean) status));
    }

    public static final void applyLogoutState(ConfirmLogoutDialogFragment fragment, boolean loggedOut) {
        fragment.navigateAfterLogout(loggedOut);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ConstraintLayout) view.findViewById(R.id.root_view)).setClipToOutline(true);
        // The root is clipped to its outline before the base setup runs. The click listeners are
        // attached afterwards and read the bound button fields, so those fields must already be
        // set.
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
    }

    private final void navigateAfterLogout(boolean loggedOut) {
        // A false value leaves the current screen unchanged.
        if (!loggedOut) return;
        Config config = getConfigHelper().getConfig();
        // With no config loaded, no navigation happens at all.
        if (config != null) {
            LandingPage.Companion companion = LandingPage.Companion;
            ConfigOptions options = config.getOptions();
            // Missing options fall back to the login page id, so a config without options always
            // takes the login branch.
            int string = options != null ? options.getDefaultLandingPage() : LandingPage.LOGIN.getId();
            if (companion.getInstanceForId(string) == LandingPage.LOGIN) {
                FragmentActivity activity = requireActivity();
                ConfigFeatures features = config.getFeatures();
                // The second argument is always false; the third is true only when features exist
                // and discover mode is on.
                LoginActivity.startLogin(activity, false, (features != null && features.isDiscoverMode()));
            } else MainActivity.restartMainActivity(requireActivity());
        }
    }

    private final void bindClickListeners() {
        final ConfirmLogoutDialogFragment fragment = this;
        // Each listener hands the fragment to a static helper, which goes through the fragment's
        // view model or its dialog.
        getBtnLogout().setOnClickListener(view -> handleLogoutClick(fragment, view));
        getBtnDismiss().setOnClickListener(view -> handleDismissClick(fragment, view));
    }

    private static final void handleLogoutClick(
            ConfirmLogoutDialogFragment fragment,
            View view) {
        fragment.viewModel.logout();
    }

    private static final void handleDismissClick(
            ConfirmLogoutDialogFragment fragment,
            View view) {
        fragment.dismissIfShowing();
    }

    private final void dismissIfShowing() {
        Dialog dialog = getDialog();
        // Dismisses only when a dialog exists and is showing, so a cancel tap has no effect
        // otherwise.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public final Button getBtnDismiss() {
        return this.btnDismiss;
    }

    public final Button getBtnLogout() {
        return this.btnLogout;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ConfirmLogoutDialogFragment createInstance() {
            return new ConfirmLogoutDialogFragment();
        }
    }

}
