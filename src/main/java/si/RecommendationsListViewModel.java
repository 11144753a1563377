/*
 * Holds the state of the recommendations screen in three observable values: the loaded categories,
 * the category picked from them, and a request to open an asset. loadCategories fills the list
 * from the shared VOD repository. selectCategory then looks up a category in that list, and
 * openAsset posts a content request for the screen to act on.
 */
package si;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import ki.ContentRequest;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.RecommendationCategory;

import viewmodel.BaseViewModel;

/**
 * The categories of assets recommended to the user; the one picked to see all of its assets, and
 * the asset picked to see its details.
 */
public class RecommendationsListViewModel extends BaseViewModel {
    private final VodRepository repository;
    private final MutableLiveData<List<RecommendationCategory>> categories = new MutableLiveData<>();
    private final MutableLiveData<RecommendationCategory> selectedCategory = new MutableLiveData<>();
    private final MutableLiveData<ContentRequest> contentRequest = new MutableLiveData<>();

    public RecommendationsListViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
    }

    public LiveData<List<RecommendationCategory>> getCategories() {
        return categories;
    }

    public LiveData<RecommendationCategory> getSelectedCategory() {
        return selectedCategory;
    }

    public LiveData<ContentRequest> getContentRequest() {
        return contentRequest;
    }

    public void loadCategories() {
        // The subscription goes into the inherited disposables. Each result replaces the whole
        // category list, and a failure goes to showError instead of touching the list.
        disposables.add(repository.getRecommendations().subscribe(categories::setValue, this::showError));
    }

    /**
     * The category of that title, among those loaded.
     */
    public void selectCategory(String title) {
        // This needs loadCategories to have delivered a list first. The first category whose title
        // equals the given one is selected, and an unknown title leaves the previous selection
        // unchanged.
        for (RecommendationCategory category : categories.getValue()) {
            if (category.getTitle().equals(title)) {
                selectedCategory.setValue(category);
                return;
            }
        }
    }

    public void openAsset(AssetItem asset) {
        // Only the asset's id is taken from the item; the second argument is always the same fixed
        // value.
        contentRequest.setValue(new ContentRequest(asset.getAssetId(), -1L));
    }
}
