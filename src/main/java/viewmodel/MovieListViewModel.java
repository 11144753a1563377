package viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.calvaren.R;

import exceptions.ApiException;

import entries.GridEntry;
import entries.TitleEntry;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import ki.RentalMessage;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.feature.vod.vodmovielist.adapters.SingleSelectionAdapter;

/**
 * The movies of a catalog under its name. A catalog with sub-categories (other than series)
 * lists them as titles above the grid, which shows the first one's movies, then the picked one's.
 */
public class MovieListViewModel extends SimpleMovieListViewModel implements SingleSelectionAdapter.OnItemSelectedListener {
    public final MutableLiveData<String> toastMessage = new MutableLiveData<>();
    public final MutableLiveData<ArrayList<TitleEntry>> categories = new MutableLiveData<>();
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<RentalMessage> openPlayer = new MutableLiveData<>();
    public final MutableLiveData<Boolean> categoriesVisible = new MutableLiveData<>(false);

    public MovieListViewModel(Application application) {
        super(application);
    }

    @Override
    public void loadMovies(long catalogId) {
        load(repository.getCategory(catalogId), category -> title.setValue(category.getTitle()));
        load(repository.getContent(catalogId), content -> showCatalog(catalogId, content));
    }

    private void showCatalog(long catalogId, AssetContainer content) {
        ArrayList<TitleEntry> titles = new ArrayList<>();
        for (BasicCategory category : content.getSerieItemRealmList()) {
            if (!category.isSerie()) {
                titles.add(new TitleEntry(category, this));
            }
        }
        categories.setValue(titles);
        categoriesVisible.setValue(!titles.isEmpty());
        if (titles.isEmpty()) {
            loadGrid(catalogId);
        } else {
            loadGrid(titles.get(0).getItem().getIdCatalog());
        }
    }

    @Override
    public void onItemSelected(TitleEntry item) {
        loadGrid(item.getItem().getIdCatalog());
    }

    /**
     * An asset the account may watch plays; one it may not opens the offers, a series its details.
     */
    @Override
    public void onItemClick(GridEntry entry) {
        if (entry.getAsset() == null) {
            super.onItemClick(entry);
        } else if (!offersFor(entry.getAsset())) {
            openPlayer.setValue(RentalMessage.create(entry.getAsset()));
        }
    }

    /**
     * Errors show in a toast: the back end's message, else the app's.
     */
    @Override
    protected void showError(Throwable throwable) {
        toastMessage.setValue(throwable instanceof ApiException
                ? throwable.getMessage() : application.getString(R.string.common_unknown_error));
    }

    /**
     * Drops the loads running.
     */
    public void stopLoading() {
        loads.dispose();
        loads = new CompositeDisposable();
    }
}
