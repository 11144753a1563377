package fh;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;

/**
 * The change of the account's password: the policy the new one must follow, the change itself
 * (the back end checks the current password and the policy, and answers a code for what it
 * refused), and the reset link sent by e-mail instead. Kept by the activity, so it outlives the
 * dialog; initialize() clears what an earlier dialog left.
 */
public class ChangePasswordViewModel extends AndroidViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AccountRepository repository;

    private final MutableLiveData<PasswordPolicyResponse> passwordPolicy = new MutableLiveData<>();
    private final MutableLiveData<String> currentPasswordError = new MutableLiveData<>();
    private final MutableLiveData<String> newPasswordError = new MutableLiveData<>();
    private final MutableLiveData<String> confirmPasswordError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> passwordChanged = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<String> resultMessage = new MutableLiveData<>();
    private final MutableLiveData<Integer> resultCode = new MutableLiveData<>();

    public ChangePasswordViewModel(Application application) {
        super(application);
    }

    public void initialize() {
        if (repository == null) {
            repository = new AccountRepository(getApplication());
        }
        currentPasswordError.setValue(null);
        newPasswordError.setValue(null);
        confirmPasswordError.setValue(null);
        passwordChanged.setValue(false);
        loading.setValue(false);
        resultMessage.setValue(null);
        resultCode.setValue(null);
    }

    public LiveData<PasswordPolicyResponse> getPasswordPolicy() {
        return passwordPolicy;
    }

    public LiveData<String> getCurrentPasswordError() {
        return currentPasswordError;
    }

    public LiveData<String> getNewPasswordError() {
        return newPasswordError;
    }

    public LiveData<String> getConfirmPasswordError() {
        return confirmPasswordError;
    }

    public LiveData<Boolean> getPasswordChanged() {
        return passwordChanged;
    }

    /**
     * True while a request runs.
     */
    public LiveData<Boolean> getFormEnabled() {
        return loading;
    }

    /**
     * After a reset: the message telling that the link was sent, empty when it could not be.
     */
    public LiveData<String> getResultMessage() {
        return resultMessage;
    }

    /**
     * The back end's error code of a refused change; 0 for a failure without one.
     */
    public LiveData<Integer> getResultCode() {
        return resultCode;
    }

    public void loadPasswordPolicy() {
        disposables.add(repository.getPasswordPolicy().subscribe(response -> {
            if (response.isStatus()) {
                passwordPolicy.setValue(response);
            }
        }, Timber::w));
    }

    /**
     * Every field must be filled; the back end judges the rest.
     */
    public void changePassword(Context context, String currentPassword, String newPassword, String confirmPassword) {
        String required = context.getString(R.string.error_field_required);
        currentPasswordError.setValue(currentPassword.isEmpty() ? required : null);
        newPasswordError.setValue(newPassword.isEmpty() ? required : null);
        confirmPasswordError.setValue(confirmPassword.isEmpty() ? required : null);
        if (currentPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            return;
        }
        loading.setValue(true);
        disposables.add(repository.changePassword(currentPassword, newPassword, confirmPassword).subscribe(result -> {
            loading.setValue(false);
            passwordChanged.setValue(true);
        }, error -> {
            Timber.w(error);
            loading.setValue(false);
            resultCode.setValue(error instanceof ApiException ? ((ApiException) error).getError().getCode() : 0);
        }));
    }

    public void resetPassword() {
        loading.setValue(true);
        disposables.add(repository.resetPassword().subscribe(result -> {
            loading.setValue(false);
            resultMessage.setValue(getApplication().getString(R.string.reset_password_link_sent));
        }, error -> {
            Timber.w(error);
            loading.setValue(false);
            resultMessage.setValue("");
        }));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
