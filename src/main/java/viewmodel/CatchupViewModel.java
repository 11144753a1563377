package viewmodel;

import android.app.Application;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mikepenz.fastadapter.IItem;

import gd.VodItem;

import java.util.ArrayList;
import java.util.List;

import ki.ContentRequest;

import repository.UserRepository;
import repository.VodRepository;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.catchup.CatchupItem;
import tv.cybedex.tucano.common.model.user.User;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.feature.catchup.view.CatchupSecondaryContentItem;
import tv.cybedex.tucano.feature.catchup.view.CatchupSecondaryItem;

/**
 * A catch-up catalog: its programmes, a row per category it holds with what that category holds
 * (in their order), the programmes of its first category (a home's main strip), and the channels
 * whose programmes can be watched again. A programme tapped
 * asks for its details; a category (tile or row) for its category list when it holds categories,
 * else for the list of its programmes.
 */
public class CatchupViewModel extends BaseViewModel {
    public final MutableLiveData<ContentRequest> vodDetailsRequests = new MutableLiveData<>();
    public final MutableLiveData<BasicCategory> movieClicks = new MutableLiveData<>();
    public final MutableLiveData<BasicCategory> categoryClicks = new MutableLiveData<>();
    public final MutableLiveData<List<CatchupSecondaryItem>> secondaryCategories = new MutableLiveData<>();
    public final MutableLiveData<List<AssetItem>> programmes = new MutableLiveData<>();
    public final MutableLiveData<List<AssetItem>> mainContent = new MutableLiveData<>();
    public final MutableLiveData<List<CatchupItem>> channels = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final VodRepository repository;

    public CatchupViewModel(Application application) {
        super(application);
        repository = VodRepository.getInstance(application);
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /**
     * The user, whose operator chooses the placeholders.
     */
    public User getIspConfig() {
        return UserRepository.getInstance(application).getUser().getValue();
    }

    public void setCatalogId(long catalogId) {
        loading.setValue(true);
        disposables.add(repository.getContent(catalogId)
                .doOnNext(content -> programmes.setValue(new ArrayList<>(content.getAssetItemRealmList())))
                .flatMapIterable(AssetContainer::getSerieItemRealmList)
                .concatMap(category -> repository.getContent(category.getIdCatalog()).map(content -> new Pair<>(category, content)))
                .toList()
                .doFinally(() -> loading.setValue(false))
                .subscribe(this::showCategories, this::showError));
    }

    private void showCategories(List<Pair<BasicCategory, AssetContainer>> categories) {
        List<CatchupSecondaryItem> rows = new ArrayList<>();
        for (Pair<BasicCategory, AssetContainer> category : categories) {
            rows.add(row(category.first, category.second));
        }
        mainContent.setValue(categories.isEmpty() ? new ArrayList<>() : new ArrayList<>(categories.get(0).second.getAssetItemRealmList()));
        secondaryCategories.setValue(rows);
    }

    public void loadChannels() {
        disposables.add(repository.getCatchupChannels().subscribe(list -> {
            List<CatchupItem> items = new ArrayList<>();
            for (ChannelItem channel : list) {
                items.add(new CatchupItem(channel));
            }
            channels.setValue(items);
        }, this::showError));
    }

    private CatchupSecondaryItem row(BasicCategory category, AssetContainer content) {
        List<VodItem> contents = new ArrayList<>(content.getSerieItemRealmList());
        contents.addAll(content.getAssetItemRealmList());
        contents.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        ArrayList<IItem> items = new ArrayList<>();
        for (VodItem item : contents) {
            items.add(new CatchupSecondaryContentItem().setCategory(category, item).setClickListener(tile -> open(tile.getCategory())));
        }
        return new CatchupSecondaryItem(category.getTitle(), items, current -> openCategory(category));
    }

    private void open(VodItem content) {
        if (content instanceof AssetItem) {
            vodDetailsRequests.setValue(new ContentRequest(((AssetItem) content).getAssetId(), -1L));
        } else {
            openCategory((BasicCategory) content);
        }
    }

    public void openCategory(BasicCategory category) {
        (category.getRealSubCategories().isEmpty() ? movieClicks : categoryClicks).setValue(category);
    }
}
