/*
 * Builds the home rows: the category tree is fetched, each main category becomes a row through a
 * second request for its catalog's content, and the whole list is published once through rows.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import gd.VodItem;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import repository.VodRepository;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategory;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;

/**
 * The VOD home: one row per top category of the VOD menu, in their order, holding what the
 * category holds (its categories and assets, in their order). The first row is the home's main
 * strip.
 */
public class VodHomeViewModel extends BaseViewModel {
    private final VodRepository repository;
    private final MutableLiveData<List<Row>> rows = new MutableLiveData<>();

    public VodHomeViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
    }

    public LiveData<List<Row>> getRows() {
        return rows;
    }

    /**
     * concatMap requests one category's content only after the previous one completes, which keeps
     * rows in category order; toList emits just once, after all have finished, so a single failing
     * request goes to showError and rows stays unset.
     */
    public void load() {
        disposables.add(repository.getVodCategories()
                .flatMapIterable(container -> container.getMainCategories())
                .concatMap(this::row)
                .toList()
                .subscribe(rows::setValue, this::showError));
    }

    private Observable<Row> row(MainCategory category) {
        return repository.getContent(category.getIdCatalog()).map(content -> new Row(category.getBasicCategory(), content));
    }

    public static final class Row {
        private final BasicCategory category;
        private final List<VodItem> content = new ArrayList<>();

        Row(BasicCategory category, AssetContainer container) {
            this.category = category;
            content.addAll(container.getSerieItemRealmList());
            content.addAll(container.getAssetItemRealmList());
            // Series entries are added before assets and List.sort is stable, so entries with
            // equal orders keep series first; e.g. a series of order 2 and an asset of order 1 end
            // up as the asset, then the series.
            content.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        }

        public BasicCategory getCategory() {
            return category;
        }

        public List<VodItem> getContent() {
            return content;
        }
    }
}
