/*
 * Loads purchasable offers through the SignUpRepository singleton and exposes them as LiveData.
 * loadItems filters each option by the held subscriptionId and the downloadableOption flag. Both
 * are read when the response arrives, so they must be set before then. Tapping an offer posts its
 * Subscription for the screen to start the purchase. The screen then calls submitPurchase, which
 * posts completion when the back end accepts. Errors from both calls go to showError, and the
 * subscriptions are collected in the base class's disposables.
 */
package offers;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.List;

import repository.SignUpRepository;

import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Subscription;
import tv.cybedex.tucano.feature.signup.contentitem.OffersContentItem;

import viewmodel.BaseViewModel;

/**
 * The offers that may be bought: those for the given contents (all of them for none), less the one
 * the user already holds, and when asked, only those that let contents be downloaded. Tapping an
 * offer's button asks to buy it (subscription); a purchase the store made is then sent to the
 * back end (completion).
 */
public class OffersViewModel extends BaseViewModel {
    /**
     * Public and mutable so the screen can switch the download-only filter. It starts false, which
     * keeps every offer.
     */
    public final MutableLiveData<Boolean> downloadableOption = new MutableLiveData<>(false);
    private final MutableLiveData<List<IItem<?, ?>>> offers = new MutableLiveData<>();
    /**
     * Set only to true, when a load yields no offers; nothing in this class sets it back to false.
     */
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();
    private final MutableLiveData<Subscription> subscription = new MutableLiveData<>();
    private final MutableLiveData<Boolean> completion = new MutableLiveData<>();

    private final SignUpRepository repository;
    /**
     * The option the user already holds; null means none is held and no offer is skipped for it.
     */
    private Integer subscriptionId;

    public OffersViewModel(Application application) {
        super(application);
        repository = SignUpRepository.getInstance(application);
    }

    public LiveData<List<IItem<?, ?>>> getOffers() {
        return offers;
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    public LiveData<Subscription> getSubscription() {
        return subscription;
    }

    public LiveData<Boolean> getCompletion() {
        return completion;
    }

    public void setSubscriptionId(Integer subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void loadItems(int[] itemIds, int assetType) {
        disposables.add(repository.getOffers(itemIds, assetType).subscribe(options -> {
            List<IItem<?, ?>> items = new ArrayList<>();
            for (Subscription option : options) {
                boolean held = subscriptionId != null && subscriptionId == option.getIdOption();
                // Example: with the flag true, an option whose getDownloadContent() is null or
                // false is dropped and one returning true is kept. With the flag false, every
                // option passes this test.
                boolean downloadable = !Boolean.TRUE.equals(downloadableOption.getValue())
                        || Boolean.TRUE.equals(option.getDownloadContent());
                if (!held && downloadable) {
                    items.add(new OffersContentItem().withSubscription(option)
                            .withClickListener(item -> subscription.setValue(item.getSubscription())));
                }
            }
            // Posted even when empty, so the list clears before emptyState fires.
            offers.setValue(items);
            if (items.isEmpty()) {
                emptyState.setValue(true);
            }
        }, this::showError));
    }

    public void submitPurchase(String token, String purchaseJson) {
        // Only success is signalled. The result is ignored, and completion is always true.
        disposables.add(repository.submitPurchase(token, purchaseJson)
                .subscribe(result -> completion.setValue(true), this::showError));
    }
}
