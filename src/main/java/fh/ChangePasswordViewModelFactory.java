/*
 * Gives ViewModelProvider a ChangePasswordViewModel built on the application handed in, whatever
 * class is asked for; the unchecked cast holds only when the caller asks for that class.
 */
package fh;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the password change's view model.
 */
public class ChangePasswordViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ChangePasswordViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ChangePasswordViewModel(application);
    }
}
