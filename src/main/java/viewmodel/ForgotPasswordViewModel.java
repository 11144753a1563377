package viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import model.ForgotPasswordInput;

import repository.SignUpRepository;

/**
 * The password reset: a code is sent to the user's e-mail address (nextScreen then names the
 * address, and the reset step opens for it), then the code sets the new password, which the back
 * end holds to its password policy.
 */
public class ForgotPasswordViewModel extends BaseViewModel {
    public final MutableLiveData<String> nextScreen = new MutableLiveData<>();
    public final MutableLiveData<Boolean> passwordReset = new MutableLiveData<>();

    private final SignUpRepository repository;
    private ForgotPasswordInput input;

    public ForgotPasswordViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public void setInput(ForgotPasswordInput input) {
        this.input = input;
    }

    public void requestReset(String email) {
        if (email.trim().isEmpty()) {
            showError(R.string.forgot_password_empty_email);
            return;
        }
        disposables.add(repository.forgotPassword(email.trim()).subscribe(result -> {
            input.setEmail(email.trim());
            nextScreen.setValue(email.trim());
        }, this::showError));
    }

    /**
     * The new password is typed twice; both must agree.
     */
    public void resetPassword(String code, String password, String confirmation) {
        if (!password.equals(confirmation)) {
            showError(R.string.error_password_confirm);
            return;
        }
        disposables.add(repository.resetPassword(input.getEmail(), code.trim(), password)
                .subscribe(result -> passwordReset.setValue(true), this::showError));
    }
}
