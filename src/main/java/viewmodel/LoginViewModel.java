package viewmodel;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import credentials.LoginCredentials;

import exceptions.ApiException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import repository.ProfileRepository;
import repository.UserRepository;

import section.LoginSection;

import signin.OneTapRequest;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.common.model.config.SsoSocialData;
import tv.cybedex.tucano.common.model.sso.SSOData;
import tv.cybedex.tucano.common.model.sso.SSOOperatorData;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginFromTveRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginResult;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;

import util.SsoStorage;

import io.reactivex.Observable;

/**
 * The login screen's state: which ways to log in it offers (from the configuration), the network
 * check, and the logins themselves (credentials, TV operator, social network). An accepted login
 * ends with the profile the home screen opens on, after the GDPR consents when the back end asks
 * for them; a login refused for too many devices opens the device list.
 */
public class LoginViewModel extends BaseViewModel {
    /**
     * The back end's error code for a login refused because the account has reached its number of
     * devices.
     */
    public static final int ERROR_MAX_DEVICES = 10;
    /**
     * The order of the ways to log in when the configuration names none.
     */
    private static final List<LoginSection> DEFAULT_SECTIONS = Arrays.asList(
            LoginSection.CREDENTIAL, LoginSection.SIGN_UP, LoginSection.DIVIDER,
            LoginSection.SSO_OPERATOR, LoginSection.SSO_SOCIAL);

    private final UserRepository userRepository;
    private final ProfileRepository profileRepository;
    private Config config;
    private boolean profilesEnabled;

    private final MutableLiveData<Boolean> loginButtonVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> gdprRequired = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> openMyDevices = new MutableLiveData<>();
    private final MutableLiveData<Profile> profileLoaded = new MutableLiveData<>();
    private final MutableLiveData<Boolean> networkWarning = new MutableLiveData<>();
    private final MutableLiveData<String> userId = new MutableLiveData<>();
    private final MutableLiveData<String> oauthUrl = new MutableLiveData<>();
    private final MutableLiveData<List<SSOOperatorData>> ssoOperators = new MutableLiveData<>();
    private final MutableLiveData<Pair<List<SsoSocialData>, Boolean>> ssoSocials = new MutableLiveData<>();
    private final MutableLiveData<List<LoginSection>> loginOptions = new MutableLiveData<>();
    private final MutableLiveData<Pair<OneTapRequest, SsoSocialData>> googleSignIn = new MutableLiveData<>();

    public LoginViewModel(Application application, UserRepository userRepository, ProfileRepository profileRepository) {
        super(application);
        this.userRepository = userRepository;
        this.profileRepository = profileRepository;
    }

    public LiveData<Boolean> loginButtonVisible() {
        return loginButtonVisible;
    }

    public LiveData<Boolean> gdprRequired() {
        return gdprRequired;
    }

    public LiveData<Boolean> loading() {
        return loading;
    }

    public LiveData<Boolean> openMyDevices() {
        return openMyDevices;
    }

    public LiveData<Profile> profileLoaded() {
        return profileLoaded;
    }

    public LiveData<Boolean> networkWarning() {
        return networkWarning;
    }

    public LiveData<String> userId() {
        return userId;
    }

    public LiveData<String> oauthUrl() {
        return oauthUrl;
    }

    public LiveData<List<SSOOperatorData>> ssoOperators() {
        return ssoOperators;
    }

    public LiveData<Pair<List<SsoSocialData>, Boolean>> ssoSocials() {
        return ssoSocials;
    }

    public LiveData<List<LoginSection>> loginOptions() {
        return loginOptions;
    }

    public LiveData<Pair<OneTapRequest, SsoSocialData>> googleSignIn() {
        return googleSignIn;
    }

    public void setUserConfig(Config config) {
        this.config = config;
    }

    /**
     * Forgets the session of the user who logged out.
     */
    public void clearSession() {
        userRepository.clearSession();
    }

    /**
     * The operators and social networks to log in with, and the forgotten-password link when
     * users manage their account in the app.
     */
    public void applyFeatureFlags(Config config) {
        Config.SsoOperatorOptions operatorOptions = config.getSsoOperatorOptions();
        List<SSOOperatorData> operators = operatorOptions != null ? operatorOptions.getOperators() : null;
        ssoOperators.setValue(operators != null ? operators : Collections.emptyList());
        Config.SsoSocialOptions socialOptions = config.getSsoSocialOptions();
        List<SsoSocialData> socials = socialOptions != null ? socialOptions.getSsoSocial() : null;
        ssoSocials.setValue(new Pair<>(socials != null ? socials : Collections.emptyList(), isTv()));
        loginButtonVisible.setValue(config.getOptions() != null && config.getOptions().getAccountManagement());
    }

    /**
     * The ways to log in, in the order the configuration gives.
     */
    public void applyAppearance(Config config) {
        List<LoginSection> sections = config.getOptions() != null ? config.getOptions().getLoginSections() : null;
        loginOptions.setValue(sections != null && !sections.isEmpty() ? sections : DEFAULT_SECTIONS);
    }

    /**
     * Whether a login goes on to the account's profiles.
     */
    public void applyNavigation(Config config) {
        profilesEnabled = config.getModules() != null && config.getModules().isProfiles();
    }

    public void login(LoginCredentials credentials) {
        if (!credentials.isComplete()) {
            showError(R.string.login_error_empty_fields);
            return;
        }
        logIn(userRepository.login(credentials));
    }

    /**
     * Asks the back end whether the device is on the operator's network; the back end's answer
     * may name the operator's customer the line belongs to.
     */
    public void checkNetworkUrl(String url) {
        disposables.add(userRepository.checkNetwork(url).subscribe(response -> {
            networkWarning.setValue(true);
            if (response.getUserId() != null) {
                userId.setValue(response.getUserId());
            }
        }, error -> networkWarning.setValue(false)));
    }

    /**
     * Keeps the operator's SSO data and logs its customer in with it.
     */
    public void saveSsoData(SSOData ssoData) {
        SsoStorage.getInstance().save(SsoStorage.generateKey(1, 0), ssoData);
        logIn(userRepository.loginFromTve(new LoginFromTveRequest(ssoData.getProviderId(),
                ssoData.getUserId(), ssoData.getTveAdapter(), ssoData.getTveParams())));
    }

    /**
     * Opens the operator's authorization page, which sends the user back to the callback.
     */
    public void selectOperator(SSOOperatorData operator, String callback) {
        oauthUrl.setValue(authorizationUrl(operator.getAuthorizationUrl(), callback));
    }

    /**
     * Google signs in through One Tap; the other networks through their authorization page.
     */
    public void selectSocial(SsoSocialData social) {
        if ("google".equalsIgnoreCase(social.getType())) {
            googleSignIn.setValue(new Pair<>(new OneTapRequest(), social));
        } else {
            oauthUrl.setValue(authorizationUrl(social.getAuthorizationUrl(), social.getCallback()));
        }
    }

    /**
     * Logs in with the code of the address an authorization page sent the user back to.
     */
    public void exchangeOAuthCode(String url, String callback) {
        String code = Uri.parse(url).getQueryParameter("code");
        if (code == null) {
            showError(R.string.common_unknown_error);
            return;
        }
        logIn(userRepository.exchangeCode(code, callback));
    }

    public void onGoogleToken(String url, String idToken) {
        logIn(userRepository.loginWithGoogle(url, idToken));
    }

    /**
     * The profile of the account that is active; a profile with id -1 when none is.
     */
    public void openProfiles() {
        loading.setValue(true);
        disposables.add(profileRepository.getProfiles().subscribe(result -> {
            loading.setValue(false);
            profileLoaded.setValue(activeProfile(result));
        }, error -> {
            loading.setValue(false);
            showError(error);
        }));
    }

    public void openHome() {
        profileLoaded.setValue(new Profile());
    }

    private void logIn(Observable<LoginResult> login) {
        loading.setValue(true);
        disposables.add(login.subscribe(result -> {
            loading.setValue(false);
            if (result.isGdprRequired()) {
                gdprRequired.setValue(true);
            } else if (profilesEnabled) {
                openProfiles();
            } else {
                openHome();
            }
        }, error -> {
            loading.setValue(false);
            if (error instanceof ApiException && ((ApiException) error).getError().getCode() == ERROR_MAX_DEVICES) {
                openMyDevices.setValue(true);
            } else {
                showError(error);
            }
        }));
    }

    private static Profile activeProfile(ProfilesResult result) {
        if (result.getProfiles() != null) {
            for (Profile profile : result.getProfiles()) {
                if (profile.getId() == result.getActiveProfileId()) {
                    return profile;
                }
            }
        }
        return new Profile();
    }

    private static String authorizationUrl(String page, String callback) {
        return Uri.parse(page).buildUpon().appendQueryParameter("redirect_uri", callback).build().toString();
    }

    private boolean isTv() {
        UiModeManager manager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
        return manager != null && manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
