/*
 * Loads the account's consents and groups the partners into sections by the keys in sectionTexts,
 * then publishes them through sections. Each partner row reports toggles to onConsentChanged,
 * which keeps the changes as a difference from the loaded values and publishes a copy through
 * partnerStates; each row's sub-row opens the partner's link. updateConsents sends a map, then
 * clears the changes and reloads with the same section texts. Failures of either call go to
 * errors, and one CompositeDisposable holds all subscriptions until the model is cleared.
 */
package consent;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvaren.R;

import exceptions.ApiException;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ConsentPartnerHeadline;
import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ManageConsentSection;
import tv.cybedex.tucano.feature.gdprconsentscreen.holder.ConsentPartnerItem;
import tv.cybedex.tucano.feature.gdprconsentscreen.holder.ConsentPartnerSubItem;
import tv.cybedex.tucano.feature.gdprconsentscreen.holder.ManageConsentItem;

/**
 * The consent settings: sections of partners with the account's consent to each, from the back
 * end; the consents the user changed and has not saved yet; their saving.
 */
public class ManageConsentViewModel extends ViewModel {
    private final Application application;
    private final AccountRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final MutableLiveData<List<ManageConsentItem>> sections = new MutableLiveData<>();
    private final MutableLiveData<Map<String, Boolean>> partnerStates = new MutableLiveData<>();
    private final MutableLiveData<String> errors = new MutableLiveData<>();
    /**
     * Holds only the partners whose chosen value differs from the current one; switching back
     * removes the key.
     */
    private final Map<String, Boolean> changes = new HashMap<>();
    /**
     * Kept so updateConsents can rebuild the same sections; empty until loadSections runs.
     */
    private List<List<String>> sectionTexts = new ArrayList<>();

    public ManageConsentViewModel(Application application) {
        this.application = application;
        repository = new AccountRepository(application);
    }

    public LiveData<List<ManageConsentItem>> getSections() {
        return sections;
    }

    /**
     * The consents changed and not saved, by partner key.
     */
    public LiveData<Map<String, Boolean>> getPartnerStates() {
        return partnerStates;
    }

    public LiveData<String> getErrors() {
        return errors;
    }

    /**
     * Each section is its headline, its text, then the keys of its partners.
     */
    public void loadSections(List<List<String>> sectionTexts) {
        this.sectionTexts = sectionTexts;
        disposables.add(repository.getConsents().subscribe(result -> {
            List<ManageConsentItem> items = new ArrayList<>();
            // Sections follow the order of sectionTexts; a partner listed in no section is not
            // shown, and a partner listed in two sections appears in both.
            for (List<String> texts : sectionTexts) {
                List<ConsentPartnerItem> partners = new ArrayList<>();
                for (ConsentPartnerHeadline partner : result.getPartners()) {
                    // Keys start at index 2, after the headline and the text; a section with
                    // exactly two entries gets no partners, and one with fewer than two makes
                    // subList throw.
                    if (texts.subList(2, texts.size()).contains(partner.getKey())) {
                        partners.add(partnerItem(partner));
                    }
                }
                items.add(new ManageConsentItem().withData(new ManageConsentSection(texts.get(0), texts.get(1), partners)));
            }
            // setValue requires the main thread, so getConsents must deliver its result there.
            sections.setValue(items);
        }, this::showError));
    }

    private ConsentPartnerItem partnerItem(ConsentPartnerHeadline partner) {
        ConsentPartnerItem item = new ConsentPartnerItem();
        item.setData(partner);
        item.setCallback(this::onConsentChanged);
        ConsentPartnerSubItem content = new ConsentPartnerSubItem();
        content.setContent(partner.getContent());
        content.setCallback(this::openLink);
        List<ConsentPartnerSubItem> subItems = new ArrayList<>();
        subItems.add(content);
        item.withSubItems(subItems);
        return item;
    }

    /**
     * Given current true and new false, the key maps to false; a later call with true and true
     * removes it, so only real differences stay.
     */
    private void onConsentChanged(String partnerKey, boolean currentValue, boolean newValue) {
        if (currentValue == newValue) {
            changes.remove(partnerKey);
        } else {
            changes.put(partnerKey, newValue);
        }
        // A copy, so observers of partnerStates never see later edits to changes through the map
        // they hold.
        partnerStates.setValue(new HashMap<>(changes));
    }

    private void openLink(String link) {
        // NEW_TASK is required because an Application context has no activity task to start into.
        application.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Saves the consents, then shows them as the back end keeps them.
     */
    public void updateConsents(Map<String, Boolean> consents) {
        disposables.add(repository.updateConsents(consents).subscribe(result -> {
            // Cleared once the save succeeds, since the reload makes the back end's values the new
            // baseline.
            changes.clear();
            partnerStates.setValue(new HashMap<>());
            // Uses the section texts from the last loadSections call.
            loadSections(sectionTexts);
        }, this::showError));
    }

    private void showError(Throwable error) {
        Timber.w(error);
        // An ApiException's message comes from the back end and is shown as it is; any other
        // failure shows the generic text.
        errors.setValue(error instanceof ApiException ? error.getMessage() : application.getString(R.string.common_unknown_error));
    }

    @Override
    protected void onCleared() {
        // dispose, not clear: the model is finished and takes no more calls.
        disposables.dispose();
    }
}
