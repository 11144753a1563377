/*
 * Gives the ViewModelProvider a MySubscriptionDetailViewModel on the stored application whatever
 * class it asks for, so the unchecked cast holds only when that class is requested.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the subscription screen's view model.
 */
public class MySubscriptionDetailViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public MySubscriptionDetailViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new MySubscriptionDetailViewModel(application);
    }
}
