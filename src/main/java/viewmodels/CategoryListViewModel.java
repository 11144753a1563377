/*
 * Turns one catalog's content into observable screen state and turns taps into navigation values.
 * loadCatalog fills the category list and the asset list and then makes the content visible. Each
 * select method sets one of the open values for the screen to act on; the view's observers decide
 * what that value opens.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import ji.AssetAccess;

import ki.ContentRequest;
import ki.RentalMessage;

import offers.OffersData;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.feature.subscription.AssetType;

import viewmodel.BaseViewModel;

/**
 * A catalog as a list of categories and the assets beside them, and where a chosen category
 * leads: a series to its details, a category with sub-categories to its own list, another to its
 * movies.
 */
public class CategoryListViewModel extends BaseViewModel {
    private final VodRepository repository;
    private final MutableLiveData<List<BasicCategory>> categories = new MutableLiveData<>();
    /**
     * Starts false so the content stays hidden until a catalog has loaded; a failed load never
     * sets it.
     */
    private final MutableLiveData<Boolean> contentVisible = new MutableLiveData<>(false);
    private final MutableLiveData<ArrayList<AssetItem>> secondaryAssets = new MutableLiveData<>();
    /**
     * The navigation fields are plain LiveData, so each keeps its last value and hands it to any
     * observer that attaches later, for example after the view is recreated.
     */
    private final MutableLiveData<BasicCategory> openMovieList = new MutableLiveData<>();
    private final MutableLiveData<BasicCategory> openCategory = new MutableLiveData<>();
    private final MutableLiveData<AssetItem> openAsset = new MutableLiveData<>();
    private final MutableLiveData<ContentRequest> openDetails = new MutableLiveData<>();
    private final MutableLiveData<RentalMessage> openPlayer = new MutableLiveData<>();
    private final MutableLiveData<OffersData> openOffers = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showProgress = new MutableLiveData<>(false);

    public CategoryListViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
    }

    public LiveData<List<BasicCategory>> getCategories() {
        return categories;
    }

    public LiveData<Boolean> getContentVisible() {
        return contentVisible;
    }

    public LiveData<ArrayList<AssetItem>> getSecondaryAssets() {
        return secondaryAssets;
    }

    public LiveData<BasicCategory> getOpenMovieList() {
        return openMovieList;
    }

    public LiveData<BasicCategory> getOpenCategory() {
        return openCategory;
    }

    public LiveData<AssetItem> getOpenAsset() {
        return openAsset;
    }

    public LiveData<ContentRequest> getOpenDetails() {
        return openDetails;
    }

    public LiveData<RentalMessage> getOpenPlayer() {
        return openPlayer;
    }

    public LiveData<OffersData> getOpenOffers() {
        return openOffers;
    }

    public LiveData<Boolean> getShowProgress() {
        return showProgress;
    }

    /**
     * The catalog's sub-categories and its assets; the content shows once they are there.
     */
    public void loadCatalog(long idCatalog) {
        // The series entries of the container become the category list and its asset entries the
        // secondary assets, each copied into a new ArrayList; visibility is set last, so an
        // observer reacting to it finds both lists already filled.
        disposables.add(repository.getContent(idCatalog).subscribe(content -> {
            categories.setValue(new ArrayList<>(content.getSerieItemRealmList()));
            secondaryAssets.setValue(new ArrayList<>(content.getAssetItemRealmList()));
            contentVisible.setValue(true);
        }, this::showError));
    }

    /**
     * An asset of the catalog opens its details; one the account has no right to, the offers.
     */
    public void onAssetSelected(AssetItem asset) {
        if (AssetAccess.canAccessAsset(application, asset)) {
            openAsset.setValue(asset);
        } else {
            // The asset's package ids go with the offers request, with AssetType.NONE as its type.
            openOffers.setValue(new OffersData(AssetType.NONE, asset.getPackageIds()));
        }
    }

    public void onCategorySelected(BasicCategory category) {
        // The series test comes first, so a series that also has sub-categories still opens its
        // details; getSubCategories must not return null, because isEmpty is called on it.
        if (category.isSerie()) {
            openDetails.setValue(new ContentRequest(-1L, category.getIdCatalog()));
        } else if (!category.getSubCategories().isEmpty()) {
            openCategory.setValue(category);
        } else {
            openMovieList.setValue(category);
        }
    }
}
