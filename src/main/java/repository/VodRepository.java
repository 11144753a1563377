package repository;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import services.ServiceInitializer;

import tv.cybedex.tucano.common.model.homecontent.HomeContent;
import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.RecommendationCategory;
import tv.cybedex.tucano.common.model.vod.VodContent;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.model.vod.hierarchy.MainCategoryContainer;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ChannelsItem;
import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryFirst;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainItem;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.ItemsItem;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;

import vodapi.VodRestService;

/**
 * The VOD catalog at the back end: its categories, what is in each, the assets, the user's
 * favourites and recommendations; the catch-up catalog of its menu, its channels and their
 * programmes. Results come on the main thread; an expired session is renewed
 * once, as for the user service.
 */
public final class VodRepository {
    private static VodRepository instance;

    private final Context context;
    private final UserRepository userRepository;
    private final VodRestService service;

    private VodRepository(Context context) {
        this.context = context;
        userRepository = UserRepository.getInstance(context);
        service = new VodRestService(ServiceInitializer.getRetrofitProvider(), userRepository.getHeadersMap());
    }

    /**
     * A new application (a new process) gets a new repository.
     */
    public static synchronized VodRepository getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VodRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Home's rows, as the back end's home content lists them.
     */
    public Observable<HomeContent> getHomeContent() {
        return call(service::getHomeContent).map(HomeContent::new);
    }

    /**
     * The top categories of the VOD menu entry, in their order.
     */
    public Observable<MainCategoryContainer> getVodCategories() {
        return Observable.zip(call(service::getHierarchy), call(service::getMenuOrder),
                (hierarchy, menuOrder) -> VodContent.parseVodCategory(hierarchy.getDefaultResult(), menuOrder, VodContent.VOD_TYPE));
    }

    /**
     * The category of the catalog id, found in the hierarchy; fails when there is none.
     */
    public Observable<BasicCategory> getCategory(long idCatalog) {
        return call(service::getHierarchy).map(hierarchy -> {
            for (CategoryMainItem item : hierarchy.getDefaultResult().getHierarchy()) {
                if (item.getIdCatalog() == idCatalog) {
                    return new BasicCategory(item);
                }
                CategoryFirst found = find(item.getCategoriesTop(), idCatalog);
                if (found != null) {
                    return new BasicCategory(found);
                }
            }
            throw new IllegalArgumentException("No category " + idCatalog);
        });
    }

    private static CategoryFirst find(List<CategoryFirst> categories, long idCatalog) {
        if (categories == null) {
            return null;
        }
        for (CategoryFirst category : categories) {
            CategoryFirst found = category.getIdCatalog() == idCatalog ? category : find(category.getCategories(), idCatalog);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * What the category holds: its assets, and its sub-categories (series among them).
     */
    public Observable<AssetContainer> getContent(long idCatalog) {
        return call(() -> service.listContent(idCatalog)).map(response -> VodContent.parseAssetContainer(idCatalog, response));
    }

    /**
     * The catalog of the menu's catch-up entry; fails when the menu has none.
     */
    public Observable<BasicCategory> getCatchupCatalog() {
        return call(service::getMenuOrder).flatMap(menuOrder -> {
            for (ItemsItem item : menuOrder.getDefaultResult().getItems()) {
                if (item.getIdType() == VodContent.CATCHUP_TYPE) {
                    return getCategory(item.getId());
                }
            }
            return Observable.error(new IllegalStateException("No catch-up in the menu"));
        });
    }

    public Observable<List<ChannelItem>> getCatchupChannels() {
        return call(service::getCatchupChannels).map(response -> {
            List<ChannelItem> channels = new ArrayList<>();
            for (ChannelsItem channel : response.getDefaultResult().getChannels()) {
                channels.add(new ChannelItem(channel));
            }
            return channels;
        });
    }

    /**
     * The programmes of the channel in the catalog.
     */
    public Observable<AssetContainer> getChannelContent(long idCatalog, long idChannel) {
        return call(() -> service.listCatchupContent(idCatalog, idChannel)).map(response -> VodContent.parseAssetContainer(idCatalog, response));
    }

    public Observable<AssetItem> getAsset(long idAsset) {
        return call(() -> service.getAsset(idAsset)).map(response -> VodContent.parseAssets(response).assets.get(0));
    }

    public Observable<List<AssetItem>> getFavorites() {
        return call(service::getFavorites).map(response -> (List<AssetItem>) VodContent.parseFavoriteAssets(response).assets);
    }

    /**
     * Adding and removing answer the favourites as they are then.
     */
    public Observable<List<AssetItem>> addFavorite(long idAsset) {
        return call(() -> service.addFavorite(idAsset)).map(response -> (List<AssetItem>) VodContent.parseFavoriteAssets(response).assets);
    }

    public Observable<List<AssetItem>> removeFavorite(long idAsset) {
        return call(() -> service.removeFavorite(idAsset)).map(response -> (List<AssetItem>) VodContent.parseFavoriteAssets(response).assets);
    }

    public Observable<List<RecommendationCategory>> getRecommendations() {
        return call(service::getRecommendations).map(response -> response.getDefaultResult().getCategories());
    }

    private <R extends BaseResponse> Observable<R> call(Callable<Observable<R>> request) {
        return new RequestHelper<BaseRequest, R, R>(new BaseRequest(), userRepository.getHeadersMap(), userRepository.getService()) {
            @Override
            public Observable<R> apiRequest(BaseRequest body) {
                return Observable.defer(request);
            }

            @Override
            public R parseData(R response) {
                return response;
            }
        }.makeRequest().subscribeOn(Schedulers.io());
    }
}
