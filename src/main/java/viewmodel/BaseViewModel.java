package viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

/**
 * A view model whose errors its screen shows (base.BaseActivity): the back end's message for an
 * error it answered, the app's for anything else. A view model of the app's alone needs no
 * factory: the screens' default one makes it on the application.
 */
public abstract class BaseViewModel extends AndroidViewModel {
    protected final Application application;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<String> error = new MutableLiveData<>();

    protected BaseViewModel(Application application) {
        super(application);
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
