package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

/**
 * A view model whose errors its screen shows (base.BaseActivity): the back end's message for an
 * error it answered, the app's for anything else.
 */
public abstract class BaseViewModel extends ViewModel {
    protected final Application application;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<String> error = new MutableLiveData<>();

    protected BaseViewModel(Application application) {
        this.application = application;
    }

    public LiveData<String> error() {
        return error;
    }

    protected void showError(int messageRes) {
        error.setValue(application.getString(messageRes));
    }

    protected void showError(Throwable throwable) {
        Timber.w(throwable);
        if (throwable instanceof ApiException) {
            error.setValue(throwable.getMessage());
        } else {
            showError(R.string.common_unknown_error);
        }
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
