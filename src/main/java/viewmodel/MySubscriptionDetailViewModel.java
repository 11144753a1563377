package viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import repository.SignUpRepository;

/**
 * A subscription's purchase: the store's purchase is handed to the back end (the in-app
 * transaction); the purchases it took come in purchases.
 */
public class MySubscriptionDetailViewModel extends BaseViewModel {
    /**
     * The store tokens of the purchases the back end took.
     */
    public final MutableLiveData<ArrayList> purchases = new MutableLiveData<>();
    private final SignUpRepository repository;

    public MySubscriptionDetailViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public void callInAppTransaction(String purchaseToken, String transaction) {
        disposables.add(repository.submitPurchase(purchaseToken, transaction).subscribe(result -> {
            ArrayList<String> taken = new ArrayList<>();
            taken.add(purchaseToken);
            purchases.setValue(taken);
        }, this::showError));
    }
}
