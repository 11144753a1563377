package viewmodel;

import sd.ProfileManager;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import repository.ProfileRepository;
import repository.UserRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.model.profile.ProfileUpdate;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;

/**
 * The profiles of the account and its parental code, shared by the drawer and the dialogs of its
 * activity: the profiles, the active one, the choice of another, and the check of the 4-digit
 * parental code with the level of morality that asked for it (-1 when none waits).
 */
public class NoSubscriptionViewModel extends ViewModel {
    private static final int CODE_LENGTH = 4;
    /**
     * The back end's error for a parental code that is not the account's.
     */
    private static final int WRONG_CODE = 4;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private UserRepository userRepository;
    private ProfileRepository profileRepository;

    private final MutableLiveData<List<Profile>> profiles = new MutableLiveData<>();
    private final MutableLiveData<Profile> activeProfile = new MutableLiveData<>();
    private int selections;
    // An update reaches only those observing when it comes: a profile dialog opened later does
    // not close on the last one.
    private final MutableLiveData<ProfileUpdate> profileUpdate = new MutableLiveData<ProfileUpdate>() {
        @Override
        public void observe(LifecycleOwner owner, Observer<? super ProfileUpdate> observer) {
            ProfileUpdate last = getValue();
            super.observe(owner, update -> {
                if (update != last) {
                    observer.onChanged(update);
                }
            });
        }
    };
    private final MutableLiveData<Integer> moralityLevel = new MutableLiveData<>(-1);
    private final MutableLiveData<Boolean> moralityPassword = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> codeValidated = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> errorMessage = new MutableLiveData<>(-1);
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> codeUpdated = new MutableLiveData<>(false);

    public void setUserRepository(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    public void setProfileRepository(ProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    // The names other screens hand the repositories under.
    public void setProfileSource(ProfileRepository profileRepository) {
        setProfileRepository(profileRepository);
    }

    public void setRepository(ProfileRepository profileRepository) {
        setProfileRepository(profileRepository);
    }

    public void setPreferences(UserRepository userRepository) {
        setUserRepository(userRepository);
    }

    /**
     * Starts with no parental check waiting.
     */
    public void init(Context context) {
        moralityLevel.setValue(-1);
    }

    public LiveData<User> getUser() {
        return userRepository.getUser();
    }

    public LiveData<List<Profile>> getProfiles() {
        return profiles;
    }

    public LiveData<Profile> getActiveProfile() {
        return activeProfile;
    }

    public LiveData<Profile> getCurrentProfile() {
        return activeProfile;
    }

    public LiveData<Profile> getProfile() {
        return activeProfile;
    }

    public LiveData<Profile> profileData() {
        return activeProfile;
    }

    /**
     * Asks the back end which profile is the active one (what a tile waits for before it plays).
     */
    public void requestProfileSelection() {
        loadCurrentProfile();
    }

    public LiveData<ProfileUpdate> getProfileUpdate() {
        return profileUpdate;
    }

    public LiveData<Integer> getMoralityLevel() {
        return moralityLevel;
    }

    public void setMoralityLevel(int level) {
        moralityLevel.setValue(level);
    }

    /**
     * True once the parental code was accepted.
     */
    public LiveData<Boolean> getMoralityPassword() {
        return moralityPassword;
    }

    public LiveData<Boolean> getCodeValidated() {
        return codeValidated;
    }

    public LiveData<Boolean> getPinVerified() {
        return codeValidated;
    }

    /**
     * True once the parental code asked for was accepted.
     */
    public LiveData<Boolean> getParentalResult() {
        return codeValidated;
    }

    /**
     * The message of the last refused code; -1 when there is none.
     */
    public LiveData<Integer> getErrorMessage() {
        return errorMessage;
    }

    /**
     * The profiles, and the active one among them.
     */
    public void loadProfiles() {
        int asked = selections;
        load(result -> {
            profiles.setValue(result.getProfiles());
            showActive(result, asked);
        });
    }

    public void loadCurrentProfile() {
        int asked = selections;
        load(result -> showActive(result, asked));
    }

    /**
     * The active profile again from the back end, as it is now.
     */
    public void refresh() {
        loadCurrentProfile();
    }

    /**
     * The answer's active profile, unless one was chosen since it was asked: that one stays.
     */
    private void showActive(ProfilesResult result, int asked) {
        if (asked != selections) {
            return;
        }
        for (Profile profile : result.getProfiles()) {
            if (profile.getId() == result.getActiveProfileId()) {
                ProfileManager.getInstance(null).setProfile(profile);
                activeProfile.setValue(profile);
            }
        }
    }

    public void loadUser() {
        disposables.add(userRepository.loadUser().subscribe(user -> {
        }, Timber::w));
    }

    /**
     * Makes the profile the active one; the update tells whether the back end took it.
     */
    public void selectProfile(Profile profile) {
        selections++;
        disposables.add(profileRepository.selectProfile(profile).subscribe(result -> {
            ProfileManager.getInstance(null).setProfile(profile);
            activeProfile.setValue(profile);
            profileUpdate.setValue(new ProfileUpdate(true));
        }, error -> {
            Timber.w(error);
            profileUpdate.setValue(new ProfileUpdate(false));
        }));
    }

    /**
     * Forgets the outcome of an earlier check before a new one.
     */
    public void reset() {
        codeValidated.setValue(false);
        moralityPassword.setValue(false);
        errorMessage.setValue(-1);
    }

    public void checkPin(String code) {
        validateCode(code);
    }

    public void validateCode(String code) {
        if (code.length() != CODE_LENGTH) {
            errorMessage.setValue(R.string.parental_control_code_incomplete);
            return;
        }
        disposables.add(profileRepository.validateParentalCode(code).subscribe(result -> {
            errorMessage.setValue(-1);
            moralityPassword.setValue(true);
            codeValidated.setValue(true);
        }, error -> {
            Timber.w(error);
            errorMessage.setValue(error instanceof ApiException
                    ? R.string.parental_control_wrong_code : R.string.common_unknown_error);
        }));
    }

    /**
     * True while a change of the parental code runs.
     */
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * True once the back end took a new parental code.
     */
    public LiveData<Boolean> getCodeUpdated() {
        return codeUpdated;
    }

    /**
     * Changes the parental code: the current one must be given, and the new one twice alike; the
     * back end checks the current one.
     */
    public void updateCode(String currentCode, String newCode, String confirmCode) {
        if (currentCode.isEmpty()) {
            errorMessage.setValue(R.string.parental_code_empty);
            return;
        } else if (!newCode.equals(confirmCode)) {
            errorMessage.setValue(R.string.new_parental_code_not_the_same);
            return;
        }
        loading.setValue(true);
        disposables.add(profileRepository.updateParentalCode(currentCode, newCode).subscribe(result -> {
            loading.setValue(false);
            errorMessage.setValue(-1);
            codeUpdated.setValue(true);
        }, error -> {
            Timber.w(error);
            loading.setValue(false);
            errorMessage.setValue(error instanceof ApiException && ((ApiException) error).getError().getCode() == WRONG_CODE
                    ? R.string.update_morality_level_password : R.string.common_unknown_error);
        }));
    }

    /**
     * The update was shown: a later dialog starts afresh.
     */
    public void onCodeUpdated() {
        codeUpdated.setValue(false);
    }

    private void load(io.reactivex.functions.Consumer<ProfilesResult> onLoaded) {
        disposables.add(profileRepository.getProfiles().subscribe(onLoaded, Timber::w));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
