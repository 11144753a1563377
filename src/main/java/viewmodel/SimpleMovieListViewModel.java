package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import catchupmodel.CatchupMovieItem;

import entries.GridEntry;

import io.reactivex.disposables.CompositeDisposable;

import ji.AssetAccess;

import java.util.ArrayList;

import ki.ContentRequest;

import offers.OffersData;

import repository.UserRepository;
import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.feature.subscription.AssetType;

/**
 * The movies of a catalog as a grid: its series and its assets, in their order. A tapped tile
 * opens its details: an asset among the catalog's, a series with its episodes; an asset the
 * account has no right to opens the offers. With a channel set, the grid holds the catalog's
 * catch-up programmes of that channel.
 */
public class SimpleMovieListViewModel extends BaseViewModel implements GridEntry.Listener {
    public final MutableLiveData<ArrayList<GridEntry>> movies = new MutableLiveData<>();
    public final MutableLiveData<ContentRequest> openDetails = new MutableLiveData<>();
    public final MutableLiveData<OffersData> openOffers = new MutableLiveData<>();
    public final MutableLiveData<Boolean> showDialog = new MutableLiveData<>(false);
    protected final VodRepository repository;
    /**
     * The loads running; stopping drops them.
     */
    protected CompositeDisposable loads = new CompositeDisposable();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private int running;
    private long catalogId;
    private long channelId = -1L;

    public SimpleMovieListViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<User> getUser() {
        return UserRepository.getInstance(application).getUser();
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void loadMovies(long catalogId) {
        loadGrid(catalogId);
    }

    protected void loadGrid(long catalogId) {
        this.catalogId = catalogId;
        // Whichever load ends last, the grid shows the category last picked.
        load(channelId != -1L ? repository.getChannelContent(catalogId, channelId) : repository.getContent(catalogId), content -> {
            if (catalogId == this.catalogId) {
                showGrid(content);
            }
        });
    }

    protected void showGrid(AssetContainer content) {
        ArrayList<GridEntry> entries = new ArrayList<>();
        for (BasicCategory category : content.getSerieItemRealmList()) {
            if (category.isSerie()) {
                entries.add(new GridEntry(category, this));
            }
        }
        for (AssetItem asset : content.getAssetItemRealmList()) {
            entries.add(channelId != -1L ? new CatchupMovieItem(asset, channelId, this) : new GridEntry(asset, this));
        }
        entries.sort((a, b) -> Integer.compare(order(a), order(b)));
        movies.setValue(entries);
    }

    private static int order(GridEntry entry) {
        return entry.getAsset() != null ? entry.getAsset().getOrder() : entry.getCategory().getOrder();
    }

    /**
     * Shows the loading while loads run; its failure is shown as an error.
     */
    protected <T> void load(io.reactivex.Observable<T> request, io.reactivex.functions.Consumer<T> onLoaded) {
        running++;
        loading.setValue(true);
        loads.add(request.doFinally(() -> loading.setValue(--running > 0)).subscribe(onLoaded, this::showError));
    }

    /**
     * Opens the offers for an asset the account has no right to; false for one it may watch.
     */
    protected boolean offersFor(AssetItem asset) {
        if (AssetAccess.canAccessAsset(application, asset)) {
            return false;
        }
        openOffers.setValue(new OffersData(AssetType.NONE, asset.getPackageIds()));
        return true;
    }

    @Override
    public void onItemClick(GridEntry entry) {
        if (entry.getAsset() != null && offersFor(entry.getAsset())) {
            return;
        }
        openDetails.setValue(entry.getAsset() != null
                ? new ContentRequest(entry.getAsset().getAssetId(), catalogId)
                : new ContentRequest(-1L, entry.getCategory().getIdCatalog()));
    }

    @Override
    public void onLockClick(GridEntry entry) {
        onItemClick(entry);
    }

    @Override
    protected void onCleared() {
        loads.dispose();
        super.onCleared();
    }
}
