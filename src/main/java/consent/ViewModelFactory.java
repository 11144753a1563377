/*
 * Gives the view model provider a factory that builds the consent settings' view model around the
 * application passed in when the factory is made.
 */
package consent;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the consent settings' view model.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Whatever class is asked for, a ManageConsentViewModel is returned, so callers must
        // request that class for the unchecked cast to hold.
        return (T) new ManageConsentViewModel(application);
    }
}
