/*
 * Runs the login screen: it builds the credential, sign-up, operator SSO and social SSO panels,
 * wires their clicks to LoginViewModel, and reacts to the view model's LiveData streams registered
 * in observeViewModel. onCreate loads the user config into the view model, applies the app config
 * and starts the optional network check before observing. Once a profile is loaded,
 * handleProfileLoaded routes to MainActivity, and the GDPR flag set earlier by
 * handleGdprRequirement decides whether the consent screen opens before this activity finishes.
 * Google sign-in runs as beginSignIn, then the registered intent-sender launcher, then
 * onGoogleSignInResult, which hands the ID token to the view model.
 */
package tv.cybedex.tucano.feature.login;

import viewmodel.LoginViewModel;
import viewmodel.LoginViewModelFactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import com.google.android.gms.common.api.ApiException;

import androidx.activity.result.contract.ActivityResultContracts;

import config.ConfigHelper;
import util.ErrorHandler;
import util.NetworkHelper;
import util.SsoStorage;

import base.BaseActivity;

import co.belnetra.platform.Platform;

import com.calvaren.R;

import databinding.ActivityLoginBinding;
import databinding.CredentialBinding;
import databinding.DividerBinding;
import databinding.SignUpBinding;
import databinding.SsoOperatorBinding;
import databinding.SsoSocialBinding;

import webview.WebDialogHelper;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import common.ConfigLoader;
import common.FontUtils;
import utils.ListUtils;
import sd.StringUtils;
import sd.ViewUtils;

import signin.GoogleSignInProvider;
import signin.OneTapClient;
import signin.OneTapRequest;
import signin.OneTapResult;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.SsoSocialData;
import tv.cybedex.tucano.common.model.sso.SSOData;
import tv.cybedex.tucano.common.model.sso.SSOOperatorData;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.feature.forgotPassword.ForgotPasswordActivity;
import tv.cybedex.tucano.feature.gdprconsentscreen.consentscreen.GdprConsentActivity;
import tv.cybedex.tucano.feature.login.dialog.LanguageDialogFragment;
import tv.cybedex.tucano.feature.login.dialog.LanguageDialogType;
import tv.cybedex.tucano.feature.login.dialog.SsoListDialogFragment;
import tv.cybedex.tucano.feature.login.dialog.SsoSocialDialogFragment;
import tv.cybedex.tucano.feature.login.dialog.sso_list.SSOGridContentItem;
import tv.cybedex.tucano.feature.login.dialog.sso_social_list.SSOSocialListItem;
import tv.cybedex.tucano.feature.mydevices.MyDevicesSingleActivity;
import tv.cybedex.tucano.feature.navigation.NavigationEntry;
import tv.cybedex.tucano.feature.signup.SignUpActivity;
import tv.cybedex.tucano.main.MainActivity;

import kotlin.Pair;
import kotlin.Unit;

import loading.LoadingView;

import credentials.LoginCredentials;

import logging.Logger;
import section.LoginSection;

public class LoginActivity extends BaseActivity<LoginViewModel, LoginViewModelFactory> implements LoadingView,
        TextView.OnEditorActionListener, View.OnClickListener, SsoSocialDialogFragment.OnSsoSocialSelectedListener {

    /**
     * Factory returned by getViewModelFactory; it is built with this activity as its argument.
     */
    LoginViewModelFactory viewModelFactory = new LoginViewModelFactory(this);
    private ActivityLoginBinding mainBinding;
    private SignUpBinding signUpBinding;
    private CredentialBinding credentialBinding;
    private SsoOperatorBinding ssoOperatorBinding;
    private SsoSocialBinding ssoSocialBinding;
    private OneTapClient googleSignInClient;
    /**
     * Whether the toolbar shows a back icon. It defaults to true and is overwritten from
     * EXTRA_BACKABLE in onCreate.
     */
    private boolean backable = true;
    /**
     * Adapter for the operator mosaic grid, refilled each time bindSsoOperators runs in mosaic
     * mode.
     */
    private FastItemAdapter operatorAdapter = new FastItemAdapter<>();
    private FastItemAdapter socialAdapter = new FastItemAdapter<>();
    ConfigHelper configManager = TucanoApplication.getAppComponent();

    /**
     * Registered as a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires; results go to onGoogleSignInResult.
     */
    private ActivityResultLauncher<IntentSenderRequest> googleSignInLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            this::onGoogleSignInResult
    );

    /**
     * Wraps the pending intent from beginSignIn into a request whose fill-in intent carries the
     * Google SSO callback URL taken from the selected social entry.
     */
    private void launchGoogleSignIn(Pair<OneTapRequest, SsoSocialData> pair, OneTapResult res) {
        Intent data = new Intent();
        data.putExtra("EXTRA_GOOGLE_SSO_BASE_URL", pair.getSecond().getCallback());

        IntentSenderRequest req = new IntentSenderRequest.Builder(res.getPendingIntent().getIntentSender())
                .setFillInIntent(data)
                .build();
        googleSignInLauncher.launch(req);
    }

    @Override
    public Class<LoginViewModel> getViewModelClass() {
        return LoginViewModel.class;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // Only one of the two loading overlays is toggled: the tablet one on tablets, the phone
        // one otherwise.
        ViewUtils.setVisible((SsoStorage.isTablet() ? mainBinding.loadingTablet : mainBinding.loadingPhone).getRoot(), visible);
    }

    @Override
    public void initBindings() {
        mainBinding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        signUpBinding = SignUpBinding.inflate(getLayoutInflater());
        credentialBinding = CredentialBinding.inflate(getLayoutInflater());
        ssoOperatorBinding = SsoOperatorBinding.inflate(getLayoutInflater());
        ssoSocialBinding = SsoSocialBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires mainBinding to be created by initBindings before this point, otherwise
        // setViewModel fails on a null binding.
        mainBinding.setViewModel(viewModel);
        viewModel.setUserConfig(
                ConfigLoader.load(Platform.getContext(), configManager));

        // A logout launch (see startLogout) clears the session before anything else is set up.
        if (getIntent().getBooleanExtra("logout", false)) {
            viewModel.clearSession();
        }

        backable = getIntent().getBooleanExtra("EXTRA_BACKABLE", true);
        // Without a config, neither config-driven setup nor the network check runs, but observers
        // and click listeners are still attached.
        if (configManager.getConfig() != null) {
            setupConfig(configManager.getConfig());
            checkNetwork(configManager.getConfig());
        }
        observeViewModel();
        setupClickListeners();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing Done on the password field submits the login; returning false leaves the
        // keyboard's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onLoginClick();
        }
        return false;
    }

    private void onGoogleSignInResult(ActivityResult res) {
        // The callback URL comes from the first social entry whose type equals "google", ignoring
        // case; nothing happens without social options in the config.
        if (configManager.getConfig() == null || configManager.getConfig().getSsoSocialOptions() == null) {
            return;
        }
        String ssoUrl = configManager.getConfig().getSsoSocialOptions().getSsoSocial()
                .stream().filter(LoginActivity::isGoogleSso).findFirst().get().getCallback();

        if (res.getResultCode() == RESULT_OK) {
            try {
                // Google Sign In was successful, authenticate with your backend.
                String idToken = googleSignInClient.getCredentialFromIntent(res.getData()).getIdToken();
                // A result without an ID token is ignored silently; only an ApiException produces
                // an error message.
                if (idToken != null) {
                    viewModel.onGoogleToken(ssoUrl, idToken);
                }
            } catch (ApiException ex) {
                showError(ex.getLocalizedMessage());
            }
        }
    }

    private static boolean isGoogleSso(SsoSocialData ssoSocialData) {
        return ssoSocialData.getType().equalsIgnoreCase("google");
    }

    /**
     * Triggered by the view model's googleSignIn stream; on success the returned pending intent is
     * launched through launchGoogleSignIn, on failure an error is shown.
     */
    private void startGoogleSignIn(Pair<OneTapRequest, SsoSocialData> pair) {
        googleSignInClient = GoogleSignInProvider.getClient(this);
        googleSignInClient.beginSignIn(pair.getFirst())
                .addOnSuccessListener((res) -> {
                    launchGoogleSignIn(pair, res);
                })
                .addOnFailureListener((e) -> {
                    showGoogleSignInError(e);
                });
    }

    private void showGoogleSignInError(Exception e) {
        showError("Error while sign-in with google: " + e.getLocalizedMessage());
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Dispatches the shared click listener installed in setupClickListeners by view id; other
        // ids are ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_login:
                onLoginClick();
                break;
            case R.id.tv_forget_password:
                onForgotPasswordClick(v);
                break;
            case R.id.btn_login_sign_up:
                onSignUpClick(v);
                break;
            case R.id.ll_language:
                showLanguageDialog();
                break;
            // Retry repeats the same network check that onCreate runs.
            case R.id.btn_retry:
                if (configManager.getConfig() != null) {
                    checkNetwork(configManager.getConfig());
                }
                break;
            case R.id.btn_discover:
                openDiscover(v);
                break;
        }
    }

    private void onLoginClick() {
        // Reads the login and password fields at click time and passes them to the view model as
        // one credentials object.
        viewModel.login(new LoginCredentials(credentialBinding.etLogin, credentialBinding.etPassword));
    }

    private void handleProfileLoaded(Profile profile) {
        // Sets RESULT_OK before navigating, so a caller that started this screen for a result
        // learns the login succeeded.
        setResult(Activity.RESULT_OK);

        // An id of -1 is treated as having no profile yet; with the profiles module enabled, the
        // app opens on the profiles screen flagged as a first-time login.
        boolean hasNoProfiles = profile.getId() == -1L;
        if (configManager.getConfig() != null
                && configManager.getConfig().getModules() != null
                && configManager.getConfig().getModules().isProfiles()
                && hasNoProfiles) {
            Bundle args = new Bundle();
            args.putBoolean("LOGIN_AT_FIRST_TIME", true);
            args.putBoolean("BUNDLE_COME_BACK_TO_HOME_AFTER_LOGIN_SELECTION", true);
            MainActivity.startMainActivityWithView(this, NavigationEntry.MY_PROFILES, args);
        } else {
            MainActivity.startMainActivity(this);
        }

        // The flag was written by handleGdprRequirement. It is reset after opening consent so a
        // later profile emission does not open consent again; the activity then finishes in
        // onActivityResult when consent returns OK.
        final boolean showGdpr = getIntent().getBooleanExtra("EXTRA_SHOW_GDPR_ON_LOGIN", false);
        if (showGdpr) {
            openGdprConsent();
            getIntent().putExtra("EXTRA_SHOW_GDPR_ON_LOGIN", false);
        } else {
            finish();
        }
    }

    private void handleGdprRequirement(Boolean gdpr) {
        // A false or absent requirement leaves the login flow untouched.
        if (!gdpr) {
            return;
        }

        // Without GDPR options in the config the consent screen is shown
        boolean showConsentScreen = configManager.getConfig() != null
                && configManager.getConfig().getGdprOptions() != null
                ? configManager.getConfig().getGdprOptions().getDisplayConsentScreen()
                : true;

        // Stored on the activity intent so handleProfileLoaded can read it later; onNewIntent
        // keeps that intent current.
        getIntent().putExtra("EXTRA_SHOW_GDPR_ON_LOGIN", showConsentScreen);

        // With the profiles module on, the view model is asked to open profiles; otherwise it
        // opens home.
        if (configManager.getConfig() != null && configManager.getConfig().getModules() != null
                && configManager.getConfig().getModules().isProfiles()) {
            viewModel.openProfiles();
        } else {
            viewModel.openHome();
        }
    }

    private void openDiscover(View v) {
        MainActivity.startMainActivity(this);
        finish();
    }

    private void onForgotPasswordClick(View v) {
        openResetPassword();
    }

    /**
     * An external reset link, when configured and non-empty, opens in a web dialog; otherwise the
     * in-app forgot-password screen starts. With no config nothing happens.
     */
    private void openResetPassword() {
        if (configManager.getConfig() != null) {
            String link = "";
            if (configManager.getConfig().getResetPasswordOptions() != null) {
                link = configManager.getConfig().getResetPasswordOptions().getExternalResetPasswordLink();
            }
            if (!StringUtils.validator.isEmpty(link)) {
                WebDialogHelper.Companion.newInstance(link)
                        .show(getSupportFragmentManager().beginTransaction(), "webview-implicit-sso-account_dialog");
            } else {
                startActivity(new Intent(this, ForgotPasswordActivity.class));
            }
        }
    }

    private void onOperatorSelectedForList(String callback, SSOOperatorData data) {
        viewModel.selectOperator(data, callback);
    }

    /**
     * Shows operators either as a mosaic grid or as a single button that opens a list dialog; an
     * empty list hides that button.
     */
    private void bindSsoOperators(List<SSOOperatorData> data) {
        if (!data.isEmpty()) {
            boolean isMosaic = false;
            String callback = "";

            Config config = configManager.getConfig();
            if (config != null && configManager.getConfig().getSsoOperatorOptions() != null) {
                // One operator always uses the mosaic, even if the config does not ask for it; for
                // example a list of one shows its tile instead of the button.
                isMosaic = configManager.getConfig().getSsoOperatorOptions().isMosaic() ||
                        data.size() == 1;
                if (configManager.getConfig().getSsoOperatorOptions().getRedirectURI() != null) {
                    callback = configManager.getConfig().getSsoOperatorOptions().getRedirectURI();
                }
            }

            // Copied into an effectively final local so the lambdas below can capture it; it stays
            // empty when no redirect URI is configured.
            String finalCallback = callback;
            ssoOperatorBinding.btnSsoOperators.setOnClickListener(v -> onSsoOperatorOptionsClick(finalCallback, v));

            ViewUtils.setVisible(ssoOperatorBinding.rvSsoOperators, isMosaic);
            ViewUtils.setVisible(ssoOperatorBinding.btnSsoOperators, !isMosaic);

            if (isMosaic) {
                final List<SSOGridContentItem> contentItems = new ArrayList<>();

                for (SSOOperatorData sso : data) {
                    contentItems.add(new SSOGridContentItem(
                            sso,
                            selectedSso -> onOperatorSelected(finalCallback, selectedSso)
                    ));
                }

                // Number of items in an incomplete last row of the three-column grid: 7 items give
                // 1, 8 give 2, 9 give 0.
                final int lastRowSize = contentItems.size() % 3;
                GridLayoutManager manager = new GridLayoutManager(this, 3);
                ssoOperatorBinding.rvSsoOperators.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);

                        // Every row after the first gets a 10 pixel top gap.
                        if (position >= 3)
                            outRect.top = 10;
                        // Center the items of an incomplete last row
                        if (position >= contentItems.size() - lastRowSize) {
                            // Pads both sides so the last row sits centered. With 7 items,
                            // derivation is 2 and each side gets one third of the width; with 8
                            // items each side gets one sixth. With 9 items no real position
                            // reaches 9, so nothing is centered.
                            final int viewWidth = ssoOperatorBinding.rvSsoOperators.getMeasuredWidth();
                            final int width3_3 = viewWidth / manager.getSpanCount();
                            final float derivation = manager.getSpanCount() - lastRowSize;

                            outRect.right = outRect.left = (int) (width3_3 * (derivation / 2f));
                        }
                    }

                });
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Last-row items widen to fill the row: a single item spans all 3 columns,
                        // and two items each span 3/2, which integer division makes 1.
                        if (position >= contentItems.size() - lastRowSize) {
                            return lastRowSize == 1 ? manager.getSpanCount() : manager.getSpanCount() / lastRowSize;
                        } else {
                            return 1;
                        }
                    }
                });
                ssoOperatorBinding.rvSsoOperators.setLayoutManager(manager);
                ssoOperatorBinding.rvSsoOperators.setAdapter(operatorAdapter);
                operatorAdapter.set(contentItems);
            }

        } else {
            ViewUtils.hide(ssoOperatorBinding.btnSsoOperators);
        }
    }

    /**
     * The Boolean in the pair selects the TV layout: a single button that opens the social dialog,
     * instead of the header and inline list.
     */
    private void bindSsoSocial(Pair<List<SsoSocialData>, Boolean> pair) {
        if (!pair.getFirst().isEmpty()) {
            boolean isTv = pair.getSecond();
            ssoSocialBinding.btnSsoSocial.setOnClickListener(this::onSsoSocialOptionsClick);

            ViewUtils.setVisible(ssoSocialBinding.ssoSocialHeader, !isTv);
            ViewUtils.setVisible(ssoSocialBinding.btnSsoSocial, isTv);
            ViewUtils.setVisible(ssoSocialBinding.rvSsoSocial, !isTv);

            if (!isTv) {
                final List<SSOSocialListItem> contentItems = new ArrayList<>();

                for (SsoSocialData sso : pair.getFirst()) {
                    // Disabled social entries are left out of the inline list.
                    if (sso.isEnabled()) {
                        contentItems.add(new SSOSocialListItem(
                                sso,
                                this::onSocialSelected
                        ));
                    }
                }

                socialAdapter.set(contentItems);
                ssoSocialBinding.rvSsoSocial.setAdapter(socialAdapter);
            }
        }
    }

    /**
     * Returns Unit because the grid item takes a Kotlin function type as its click callback.
     */
    private Unit onOperatorSelected(String callback, SSOOperatorData sso) {
        viewModel.selectOperator(sso, callback);
        return Unit.INSTANCE;
    }

    private Unit onSocialSelected(SsoSocialData sso) {
        viewModel.selectSocial(sso);
        return null;
    }

    private void onSsoOperatorOptionsClick(String callback, View v) {
        showSsoOperatorDialog(callback);
    }

    private void onUserIdReceived(String userId) {
        // Loads the stored SSO entry under a fixed generated key. If one exists, the user id is
        // stored and also substituted into its TVE parameters, which serve as a format string; for
        // example "uid=%s" becomes "uid=42" for user 42.
        final String ssoEntryKey = SsoStorage.generateKey(1, 0);
        SSOData ssoData = SsoStorage.getInstance().load(ssoEntryKey);
        if (ssoData != null) {
            ssoData.setUserId(userId);
            ssoData.setTveParams(String.format(ssoData.getTveParams(), userId));
            viewModel.saveSsoData(ssoData);
        }
    }

    private void onOAuthRedirect(String ssoUrl, String url) {
        viewModel.exchangeOAuthCode(url, ssoUrl);
    }

    /**
     * The dialog's redirect callback is paired with the URL's redirect_uri query parameter, or
     * with an empty string when that parameter is absent.
     */
    private void showOAuthDialog(String url) {
        String callback = "";
        Uri ssoUrl = Uri.parse(url);

        Set<String> params = ssoUrl.getQueryParameterNames();
        if (params.contains("redirect_uri")) {
            callback = ssoUrl.getQueryParameter("redirect_uri");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final String finalCallback = callback;
        OAuthDialogFragment.newInstance(
                url, (isoUrl) -> {
                    onOAuthRedirect(finalCallback, isoUrl);
                })
                .show(transaction, "oauth-dialog");
    }

    private void onSsoSocialOptionsClick(View v) {
        showSsoSocialDialog();
    }

    private void openMyDevices(Boolean open) {
        if (open) {
            MyDevicesSingleActivity.start(this);
        }
    }

    /**
     * Each observer is tied to this activity's lifecycle, so updates arrive only while it is at
     * least started.
     */
    private void observeViewModel() {
        viewModel.loginButtonVisible().observe(this, this::setLoginButtonVisible);
        viewModel.gdprRequired().observe(this, this::handleGdprRequirement);
        viewModel.loading().observe(this, this::setLoadingVisible);
        viewModel.openMyDevices().observe(this, this::openMyDevices);
        viewModel.profileLoaded().observe(this, this::handleProfileLoaded);
        viewModel.networkWarning().observe(this, this::updateNetworkWarning);
        viewModel.userId().observe(this, this::onUserIdReceived);
        viewModel.oauthUrl().observe(this, this::showOAuthDialog);
        viewModel.ssoOperators().observe(this, this::bindSsoOperators);
        viewModel.ssoSocials().observe(this, this::bindSsoSocial);
        viewModel.loginOptions().observe(this, this::bindLoginOptions);
        viewModel.googleSignIn().observe(this, this::startGoogleSignIn);
    }

    /**
     * True hides the warning text (INVISIBLE keeps its space) and the retry button. False shows a
     * warning: with connectivity, the retry button appears and takes focus; without it, focus
     * moves to the cancel button.
     */
    private void updateNetworkWarning(Boolean success) {
        ViewUtils.hide(mainBinding.btnRetry);
        ViewUtils.setVisibility(mainBinding.tvNetworkCheck, !success, View.INVISIBLE);

        if (!success) {
            AppCompatButton action;
            if (NetworkHelper.isConnected(this)) {
                mainBinding.tvNetworkCheck.setText(getString(R.string.check_network_warning));
                ViewUtils.setVisible(mainBinding.btnRetry, true);
                action = mainBinding.btnRetry;
            } else {
                mainBinding.tvNetworkCheck.setText(getString(R.string.check_operator_warning));
                action = mainBinding.btnCancel;
            }
            ViewUtils.requestFocus(action);
        }
    }

    /**
     * Routes all these views to onClick, and the password field's IME action to onEditorAction.
     */
    private void setupClickListeners() {
        signUpBinding.btnLoginSignUp.setOnClickListener(this);
        mainBinding.layoutDiscover.getRoot().setOnClickListener(this);
        credentialBinding.btnLogin.setOnClickListener(this);
        credentialBinding.tvForgetPassword.setOnClickListener(this);
        credentialBinding.etPassword.setOnEditorActionListener(this);
        mainBinding.llLanguage.setOnClickListener(this);
        mainBinding.btnCancel.setOnClickListener(this);
        mainBinding.btnRetry.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar(mainBinding.toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Applies config-driven UI and then passes the config to the view model in three steps:
     * feature flags, appearance, navigation.
     */
    private void setupConfig(final Config config) {
        final String[] preferredLanguage = Platform.getContext()
                .getResources().getStringArray(R.array.preferred_language);

        setupToolbar();

        final Intent i = getIntent();
        final boolean isDiscover = i.getBooleanExtra("EXTRA_SHOW_DISCOVER", false);
        ViewUtils.setVisible(mainBinding.layoutDiscover.getRoot(), isDiscover);

        // Without account management the forgot-password link is hidden.
        if (!config.getOptions().getAccountManagement()) {
            ViewUtils.hide(credentialBinding.tvForgetPassword);
        }

        // The language selector is only shown when more than one preferred language is configured;
        // otherwise it is INVISIBLE and keeps its space.
        ViewUtils.setVisibility(mainBinding.llLanguage, preferredLanguage.length > 1, View.INVISIBLE);

        final Typeface roboto = TypefaceUtils.load(getAssets(), getString(R.string.font_regular));
        FontUtils.applyFont(credentialBinding.tilLogin, roboto);
        FontUtils.applyFont(credentialBinding.tilPassword, roboto);

        // Prefill happens only when both login and password prefill values are non-empty; a single
        // value alone is ignored.
        if (!StringUtils.validator.isNullOrEmpty(config.getEnvironment().getLoginPrefill())
                && !StringUtils.validator.isNullOrEmpty(config.getEnvironment().getPasswordPrefill())) {
            credentialBinding.etLogin.setText(config.getEnvironment().getLoginPrefill());
            credentialBinding.etPassword.setText(config.getEnvironment().getPasswordPrefill());
        }

        viewModel.applyFeatureFlags(config);
        viewModel.applyAppearance(config);
        viewModel.applyNavigation(config);
    }

    private void setLoginButtonVisible(Boolean visible) {
        ViewUtils.setVisible(credentialBinding.tvForgetPassword, visible);
    }

    /**
     * Rebuilds the options container in the order given. The parent checks stop a view from being
     * added twice when a section repeats, since addView throws for a child that already has a
     * parent.
     */
    private void bindLoginOptions(List<LoginSection> sections) {
        if (mainBinding.llLoginOptions == null || ListUtils.isNullOrEmpty(sections)) {
            return;
        }

        // Detaching all children first clears the parents of the reused bindings, so they can be
        // added again on every emission.
        mainBinding.llLoginOptions.removeAllViews();

        for (LoginSection section : sections) {
            switch (section) {
                case CREDENTIAL:
                    if (credentialBinding.getRoot().getParent() == null)
                        mainBinding.llLoginOptions.addView(credentialBinding.getRoot());
                    break;
                case SIGN_UP:
                    if (signUpBinding.getRoot().getParent() == null)
                        mainBinding.llLoginOptions.addView(signUpBinding.getRoot());
                    break;
                case DIVIDER:
                    // A fresh divider is inflated each time, so the list can hold any number of
                    // dividers.
                    mainBinding.llLoginOptions.addView(DividerBinding.inflate(getLayoutInflater()).getRoot());
                    break;
                case SSO_OPERATOR:
                    if (ssoOperatorBinding.getRoot().getParent() == null)
                        mainBinding.llLoginOptions.addView(ssoOperatorBinding.getRoot());
                    break;
                case SSO_SOCIAL:
                    // The social section is also gated by the config's social login flag.
                    if (configManager.getConfig() != null
                            && configManager.getConfig().getSsoSocialOptions() != null
                            && configManager.getConfig().getSsoSocialOptions().isLoginWithSsoSocial()
                            && ssoSocialBinding.getRoot().getParent() == null)
                        mainBinding.llLoginOptions.addView(ssoSocialBinding.getRoot());
                    break;
            }
        }
    }

    private void showLanguageDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LanguageDialogFragment
                .newInstance(LanguageDialogType.DIALOG, this::recreate)
                .show(transaction, "dialog");
    }

    private void showSsoOperatorDialog(String callback) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SsoListDialogFragment.Companion
                .newInstance(sso -> onOperatorSelectedForList(callback, sso))
                .show(transaction, "sso-list-dialog");
    }

    private void showSsoSocialDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SsoSocialDialogFragment.Companion
                .newInstance(this)
                .show(transaction, "sso-social-list-dialog");
    }

    private void onSignUpClick(View v) {
        // A configured non-empty sign-up URL opens externally; otherwise the in-app sign-up screen
        // launches. With no config nothing happens.
        if (configManager.getConfig() != null) {
            if (!StringUtils.validator.isEmpty(configManager
                    .getConfig().getEnvironment().getSignUpUrl())) {
                ErrorHandler.openExternalUrl(this, configManager
                        .getConfig().getEnvironment().getSignUpUrl());
            } else {
                SignUpActivity.launcher.launch(this);
            }
        }
    }

    /**
     * Both flags become extras read in onCreate and setupConfig.
     */
    public static void startLogin(Context context, boolean backable, boolean showDiscover) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.putExtra("EXTRA_BACKABLE", backable);
        loginIntent.putExtra("EXTRA_SHOW_DISCOVER", showDiscover);
        context.startActivity(loginIntent);
    }

    public static void startLogout(Context context) {
        Intent loginLogout = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the whole existing task with the login screen, and the
        // logout extra makes onCreate clear the session.
        loginLogout.setFlags(loginLogout.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        loginLogout.putExtra("EXTRA_SHOW_DISCOVER", false);
        loginLogout.putExtra("logout", true);
        context.startActivity(loginLogout);
    }

    @Override
    public LoginViewModelFactory getViewModelFactory() {
        return viewModelFactory;
    }

    @Override
    protected void onPostCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back icon is set only for backable launches.
        if (!backable) return;
        mainBinding.toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        int id = item.getItemId();

        // Both the home arrow and the close icon finish the screen; every item is reported as
        // handled.
        if (id == android.R.id.home || id == R.id.loginCloseIcon) {
            finish();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hints and the discover arrow are reapplied on every resume, not only once at creation.
        credentialBinding.tilLogin.setHint(R.string.login_activity_et_login);
        credentialBinding.tilPassword.setHint(R.string.login_activity_et_password);
        ViewUtils.setDrawable(mainBinding.layoutDiscover.ivDiscoverArrow, getResources(), R.mipmap.arrow_rail);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 110 is the one used by openGdprConsent, so a successful consent result ends
        // the login screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            finish();
        }
    }

    private void openGdprConsent() {
        Intent gdprIntent = new Intent(this, GdprConsentActivity.class);
        startActivityForResult(gdprIntent, 110);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent reads, such as the GDPR flag, see the
        // newest launch extras.
        setIntent(intent);
    }

    @Override
    public void onSsoSocialSelected(SsoSocialData data) {
        viewModel.selectSocial(data);
    }

    public void checkNetwork(@NonNull final Config config) {
        // When the check is enabled, the device's first non-loopback IPv4 address, or an empty
        // string if none is found, is appended to the configured check URL.
        boolean isNetworkCheckEnabled = config.getFeatures().isLoginWithNetworkCheck();

        ViewUtils.setVisible(mainBinding.btnRetry, isNetworkCheckEnabled);
        if (isNetworkCheckEnabled) {
            mainBinding.tvNetworkCheck.setText(getString(R.string.check_msg));
            viewModel.checkNetworkUrl(config.getOptions().getNetworkCheckUrl() + getLocalIpAddress(true));
        }
    }

    /**
     * Get IP address from first non-loopback interface
     *
     * @param useIPv4 - true = IPv4, false = IPv6
     * @return address or empty string
     */
    public String getLocalIpAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in enumeration order and the first match
            // is returned.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // The zone suffix is cut and the result uppercased; for example
                                // fe80::a1%wlan0 becomes FE80::A1.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while enumerating is logged and the method falls back to the empty
            // string.
            Logger.error("getIPAddress error %s", ex.getMessage());
        }
        return "";
    }
}
