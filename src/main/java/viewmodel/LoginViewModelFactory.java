package viewmodel;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.ProfileRepository;
import repository.UserRepository;

import util.SsoStorage;

/**
 * Makes the login screen's view model on the app's user and profile repositories.
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {
    private final Activity activity;

    /**
     * The activity is read only when the view model is made, once it is created.
     */
    public LoginViewModelFactory(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        SsoStorage.init(activity);
        return (T) new LoginViewModel(activity.getApplication(), UserRepository.getInstance(activity),
                new ProfileRepository(activity));
    }
}
