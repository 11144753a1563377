/*
 * Makes an OffersViewModel for whatever class is requested, using the Application of the
 * fragment's activity. The fragment must be attached when create runs, because requireActivity
 * throws IllegalStateException otherwise.
 */
package offers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the fragment's OffersViewModel on the application, once the fragment is attached.
 */
public class OffersViewModelFactory implements ViewModelProvider.Factory {
    private final Fragment fragment;

    public OffersViewModelFactory(Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The requested class is not checked; the unchecked cast only holds when OffersViewModel
        // is what was asked for.
        return (T) new OffersViewModel(fragment.requireActivity().getApplication());
    }
}
