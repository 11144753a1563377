/*
 * Checks the code sent by e-mail. validateCode rejects a code of the wrong length locally;
 * otherwise it sends the code with the e-mail of the user given to setUser, and posts verified or
 * navigateToThanks depending on the config. resendEmail asks for a new code for the address it is
 * passed and sets emailResent. The description is text that the screen sets and reads back.
 * Failures go to showError.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import repository.SignUpRepository;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.config.Config;

import user.SignUpUser;

/**
 * The code sent to the e-mail address of the account being signed up: six figures, which the back
 * end checks, and sending it again. A good code goes on to the offers when offers may be bought
 * (verified), else to the end.
 */
public class ValidationViewModel extends BaseViewModel {
    private static final int CODE_LENGTH = 6;

    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<Boolean> verified = new MutableLiveData<>();
    private final MutableLiveData<Boolean> navigateToThanks = new MutableLiveData<>();
    private final MutableLiveData<Boolean> emailResent = new MutableLiveData<>();

    private final SignUpRepository repository;
    private SignUpUser user;

    public ValidationViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public LiveData<String> getDescription() {
        return description;
    }

    public void setDescription(String text) {
        description.setValue(text);
    }

    public LiveData<Boolean> getVerified() {
        return verified;
    }

    public LiveData<Boolean> getNavigateToThanks() {
        return navigateToThanks;
    }

    public LiveData<Boolean> getEmailResent() {
        return emailResent;
    }

    public void setUser(SignUpUser user) {
        this.user = user;
    }

    public void validateCode(String code) {
        // Only the length is checked here, so a five-figure code shows the incomplete message
        // without any request; the characters themselves are checked by the back end.
        if (code.length() != CODE_LENGTH) {
            showError(R.string.validation_code_incomplete);
            return;
        }
        // setUser must run first, since the e-mail comes from the stored user.
        disposables.add(repository.validateAccount(user.getEmail(), code).subscribe(result -> {
            Config config = TucanoApplication.getAppComponent().getConfig();
            // No config or no features counts as offers not allowed, which leads to the end.
            if (config != null && config.getFeatures() != null && config.getFeatures().isSubscriptionAllowed()) {
                verified.setValue(true);
            } else {
                navigateToThanks.setValue(true);
            }
        }, this::showError));
    }

    public void resendEmail(String email) {
        disposables.add(repository.resendValidation(email)
                .subscribe(result -> emailResent.setValue(true), this::showError));
    }
}
