package deeplink;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import tv.cybedex.tucano.feature.deeplink.DeeplinkViewModel;

/**
 * Makes the link screen's view model on the application, once the screen is created.
 */
public class DeeplinkViewModelFactory implements ViewModelProvider.Factory {
    private final Activity activity;

    public DeeplinkViewModelFactory(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new DeeplinkViewModel(activity.getApplication());
    }
}
