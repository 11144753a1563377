package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.ProfileRepository;
import repository.UserRepository;

import tv.cybedex.tucano.TucanoApplication;

/**
 * Makes the drawer's view model, and hands the repositories its profile view model works on.
 */
public class BaseViewModelActivity implements ViewModelProvider.Factory {
    private final Application application;

    public BaseViewModelActivity(Application application) {
        this.application = application;
    }

    public UserRepository getUserRepository() {
        return UserRepository.getInstance(application);
    }

    public ProfileRepository getProfileRepository() {
        return new ProfileRepository(application);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new NavigationViewModel(application, getUserRepository(), TucanoApplication.getAppComponent());
    }
}
