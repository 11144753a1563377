/*
 * Loads the assets shown as detail pages and tracks the page in view. setQueryParams, reached
 * directly or through loadFromUri, fetches either a whole catalog or a single asset; showPages
 * posts the list and selects a page; selectPage sets the title and the favourite flag. The
 * favourite ids are fetched on the first page selected while logged in, then replaced by the list
 * each add or remove returns. current is the asset of the page in view, which toggleFavorite acts
 * on.
 */
package viewmodel;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ki.ContentRequest;

import repository.ProfileRepository;
import repository.UserRepository;
import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;

/**
 * The details of assets, one page each: the asset asked for alone, or with the other assets of
 * its catalog (the episodes of a series) to page through. The page shown gives the title and
 * whether the asset is among the user's favourites, which the user can change once logged in.
 */
public class VodDetailsViewModel extends BaseViewModel {
    private final VodRepository repository;
    private final UserRepository userRepository;
    private final MutableLiveData<List<AssetItem>> pages = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedPage = new MutableLiveData<>();
    private final MutableLiveData<String> title = new MutableLiveData<>();
    private final MutableLiveData<Boolean> favorite = new MutableLiveData<>(false);
    /**
     * Stays false until the favourite state of the first page shown is known.
     */
    private final MutableLiveData<Boolean> menuEnabled = new MutableLiveData<>(false);
    /**
     * The ids of the favourites, once loaded.
     */
    private List<Long> favoriteIds;
    private AssetItem current;

    public VodDetailsViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
        userRepository = UserRepository.getInstance(application);
    }

    public LiveData<List<AssetItem>> getPages() {
        return pages;
    }

    public LiveData<Integer> getSelectedPage() {
        return selectedPage;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<Boolean> getFavorite() {
        return favorite;
    }

    public LiveData<Boolean> getMenuEnabled() {
        return menuEnabled;
    }

    public ProfileRepository getProfileSource() {
        return new ProfileRepository(application);
    }

    public boolean isUserLoggedIn() {
        return userRepository.isLoggedIn();
    }

    /**
     * A link to the details: its idAsset and idCatalog parameters.
     */
    public void loadFromUri(Uri uri) {
        setQueryParams(new ContentRequest(number(uri, "idAsset"), number(uri, "idCatalog")));
    }

    /**
     * A missing parameter gives -1, which setQueryParams treats as no catalog.
     */
    private static long number(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value != null ? Long.parseLong(value) : -1L;
    }

    public void setQueryParams(ContentRequest request) {
        // Only a positive catalog id loads the catalog; 0 or -1 loads the single asset. For
        // example, idAsset=12 with no idCatalog fetches asset 12 alone.
        if (request.getCatalogId() > 0) {
            disposables.add(repository.getContent(request.getCatalogId())
                    .subscribe(content -> showPages(content.getAssetItemRealmList(), request.getAssetId()), this::showError));
        } else {
            disposables.add(repository.getAsset(request.getAssetId())
                    .subscribe(asset -> showPages(Collections.singletonList(asset), request.getAssetId()), this::showError));
        }
    }

    /**
     * Opens on the asset asked for, else on the first.
     */
    private void showPages(List<AssetItem> assets, long assetId) {
        List<AssetItem> list = new ArrayList<>(assets);
        pages.setValue(list);
        int page = 0;
        // There is no early exit, so if an id is repeated the last match is chosen; an id not in
        // the list leaves page 0.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAssetId() == assetId) {
                page = i;
            }
        }
        // An empty catalog posts an empty list and selects no page, so the title, favourite flag
        // and menu keep their earlier values.
        if (!list.isEmpty()) {
            selectedPage.setValue(page);
            selectPage(page);
        }
    }

    public void selectPage(int position) {
        current = pages.getValue().get(position);
        title.setValue(current.getTitle());
        // When logged out, the flag shows false without any request, since favoriteIds is still
        // null.
        if (favoriteIds != null || !isUserLoggedIn()) {
            showFavorite();
        } else {
            disposables.add(repository.getFavorites().subscribe(this::keepFavorites, this::showError));
        }
    }

    public void toggleFavorite() {
        long assetId = current.getAssetId();
        // The current flag picks the call: a favourite is removed, and any other asset is added.
        disposables.add((Boolean.TRUE.equals(favorite.getValue())
                ? repository.removeFavorite(assetId) : repository.addFavorite(assetId))
                .subscribe(this::keepFavorites, this::showError));
    }

    private void keepFavorites(List<AssetItem> favorites) {
        // The returned list replaces the ids, so it is taken as the user's whole set of
        // favourites.
        favoriteIds = new ArrayList<>();
        for (AssetItem asset : favorites) {
            favoriteIds.add(asset.getAssetId());
        }
        showFavorite();
    }

    private void showFavorite() {
        favorite.setValue(favoriteIds != null && favoriteIds.contains(current.getAssetId()));
        menuEnabled.setValue(true);
    }
}
