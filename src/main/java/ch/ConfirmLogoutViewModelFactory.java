/*
 * Builds a ConfirmLogoutViewModel with the user repository for the given context, whatever class
 * is asked for. The cast holds only when ConfirmLogoutViewModel, or a supertype of it, is
 * requested.
 */
package ch;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import repository.UserRepository;

public class ConfirmLogoutViewModelFactory implements ViewModelProvider.Factory {
    private final Context context;

    public ConfirmLogoutViewModelFactory(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ConfirmLogoutViewModel(UserRepository.getInstance(context));
    }
}
