/*
 * Runs the steps after sign-up as separate calls made by the screen. onContinue logs in and sets
 * loginSucceeded, fetchProfiles posts the active profile, refreshUser reloads the user, and
 * completeLogin posts a null profile. Each request goes into the inherited disposables, and a
 * failure goes to showError without posting anything.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import repository.ProfileRepository;
import repository.SignUpRepository;
import repository.UserRepository;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;

/**
 * The end of the sign-up: the new account logs in, then home opens on the account's active
 * profile (one with no id when none is), or straight when there are no profiles (a null profile).
 */
public class ThanksViewModel extends BaseViewModel {
    private final MutableLiveData<Boolean> loginSucceeded = new MutableLiveData<>();
    private final MutableLiveData<Profile> profile = new MutableLiveData<>();

    private final SignUpRepository signUpRepository;
    private final UserRepository userRepository;
    private final ProfileRepository profileRepository;

    public ThanksViewModel(Application application) {
        super(application);
        signUpRepository = SignUpRepository.getInstance(application);
        userRepository = UserRepository.getInstance(application);
        profileRepository = new ProfileRepository(application);
    }

    public LiveData<Boolean> getLoginSucceeded() {
        return loginSucceeded;
    }

    public LiveData<Profile> getProfile() {
        return profile;
    }

    public void onContinue() {
        disposables.add(signUpRepository.logIn().subscribe(result -> loginSucceeded.setValue(true), this::showError));
    }

    public void fetchProfiles() {
        disposables.add(profileRepository.getProfiles().subscribe(result -> profile.setValue(activeProfile(result)), this::showError));
    }

    /**
     * Loads the logged-in user, whom home shows.
     */
    public void refreshUser() {
        // The loaded user is not kept here; only a failure has an effect here, through showError.
        disposables.add(userRepository.loadUser().subscribe(user -> {
        }, this::showError));
    }

    public void completeLogin() {
        profile.setValue(null);
    }

    private static Profile activeProfile(ProfilesResult result) {
        if (result.getProfiles() != null) {
            for (Profile candidate : result.getProfiles()) {
                // The first profile whose id equals the active id is returned. A null list or no
                // match gives an empty Profile, which is not null, so observers can tell it apart
                // from the null that completeLogin posts.
                if (candidate.getId() == result.getActiveProfileId()) {
                    return candidate;
                }
            }
        }
        return new Profile();
    }
}
