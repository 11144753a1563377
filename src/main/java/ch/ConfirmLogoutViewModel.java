/*
 * Runs the repository's logout request and records its outcome in a flags LiveData: true on
 * success, false on any error. The subscription is held until the view model is cleared.
 */
package ch;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import livedata.RentalFlagsLiveData;

import repository.UserRepository;

import timber.log.Timber;

/**
 * Logs the user out at the back end; the flags tell whether it went through.
 */
public class ConfirmLogoutViewModel extends ViewModel {
    private final UserRepository userRepository;
    private final RentalFlagsLiveData rentalFlags = new RentalFlagsLiveData();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ConfirmLogoutViewModel(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    public RentalFlagsLiveData getRentalFlags() {
        return rentalFlags;
    }

    public void logout() {
        // setValue is LiveData's main-thread setter, so the result or error must arrive on the
        // main thread.
        disposables.add(userRepository.logout().subscribe(result -> rentalFlags.setValue(true), error -> {
            Timber.w(error);
            rentalFlags.setValue(false);
        }));
    }

    @Override
    protected void onCleared() {
        // Disposing drops a logout still in flight, so its result is never posted to the flags.
        disposables.dispose();
    }
}
