package deleteaccount;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import livedata.RentalFlagsLiveData;

import repository.AccountRepository;

import timber.log.Timber;

/**
 * The deletion of the account: the password typed is checked at the back end first, the user is
 * warned, and on confirmation the account is deleted and the session forgotten; then the app goes
 * to its landing page. Messages are string resources.
 */
public class DeleteAccountViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final AccountRepository repository;

    private final MutableLiveData<Integer> passwordError = new MutableLiveData<>();
    private final MutableLiveData<Integer> popupError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resetPasswordError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> verifyCredentials = new MutableLiveData<>();
    private final MutableLiveData<Boolean> warningRequest = new MutableLiveData<>();
    private final RentalFlagsLiveData landingRequest = new RentalFlagsLiveData();

    public DeleteAccountViewModel(Application application) {
        repository = new AccountRepository(application);
    }

    public LiveData<Integer> getPasswordError() {
        return passwordError;
    }

    public LiveData<Integer> getPopupError() {
        return popupError;
    }

    /**
     * True when the error under the password field is to go.
     */
    public LiveData<Boolean> getResetPasswordError() {
        return resetPasswordError;
    }

    public LiveData<Boolean> getManageIsLoading() {
        return loading;
    }

    /**
     * True when the password typed is to be checked.
     */
    public LiveData<Boolean> getVerifyCredentials() {
        return verifyCredentials;
    }

    public LiveData<Boolean> getWarningRequest() {
        return warningRequest;
    }

    public RentalFlagsLiveData getLandingRequest() {
        return landingRequest;
    }

    public void submitPassword(String password) {
        if (password.isEmpty()) {
            passwordError.setValue(R.string.error_field_required);
            return;
        }
        resetPasswordError.setValue(true);
        verifyCredentials.setValue(true);
    }

    /**
     * A wrong password shows under its field; any other failure in a popup.
     */
    public void requestVerification(String password) {
        verifyCredentials.setValue(false);
        loading.setValue(true);
        disposables.add(repository.verifyPassword(password).subscribe(result -> {
            loading.setValue(false);
            warningRequest.setValue(true);
        }, error -> {
            Timber.w(error);
            loading.setValue(false);
            if (error instanceof ApiException) {
                passwordError.setValue(R.string.delete_account_wrong_password);
            } else {
                popupError.setValue(R.string.common_unknown_error);
            }
        }));
    }

    public void confirmDeletion() {
        warningRequest.setValue(false);
        loading.setValue(true);
        disposables.add(repository.deleteAccount().subscribe(result -> {
            loading.setValue(false);
            landingRequest.setValue(true);
        }, error -> {
            Timber.w(error);
            loading.setValue(false);
            popupError.setValue(R.string.delete_account_failed);
        }));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
