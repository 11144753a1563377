/*
 * Wraps VodApi so callers need not pass headers. Every method forwards to the same-named call of
 * the api object inherited from CoreRestApi and adds headersMap to it. Calling a method sends
 * nothing by itself: Retrofit's Observable makes the request when it is subscribed, and again on
 * each further subscription.
 */
package vodapi;

import headers.HeadersMap;

import io.reactivex.Observable;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.favorites.favoriteassets.FavoriteResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.MenuOrderResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.recommendations.RecommendationsResult;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * The calls of the back end's VOD service, with the session's headers; sent through
 * RequestHelper, which judges the replies.
 */
public class VodRestService extends CoreRestApi<VodApi> {
    /**
     * VodApi.class is handed to the superclass, whose api field the methods below call through.
     */
    public VodRestService(RetrofitProvider retrofitProvider, HeadersMap headersMap) {
        super(retrofitProvider, VodApi.class, headersMap);
    }

    public Observable<HomeContentResponse> getHomeContent() {
        return api.getHomeContent(headersMap);
    }

    public Observable<BaseResponse<CategoryMainContainer>> getHierarchy() {
        return api.getHierarchy(headersMap);
    }

    public Observable<MenuOrderResponse> getMenuOrder() {
        return api.getMenuOrder(headersMap);
    }

    public Observable<ListContentResponse> listContent(long idCatalog) {
        return api.listContent(headersMap, idCatalog);
    }

    public Observable<ListContentResponse> getAsset(long idAsset) {
        return api.getAsset(headersMap, idAsset);
    }

    public Observable<FavoriteResponse> getFavorites() {
        return api.getFavorites(headersMap);
    }

    /**
     * Adding and removing a favourite are POST requests; re-subscribing to the returned Observable
     * sends the request again.
     */
    public Observable<FavoriteResponse> addFavorite(long idAsset) {
        return api.addFavorite(headersMap, idAsset);
    }

    public Observable<FavoriteResponse> removeFavorite(long idAsset) {
        return api.removeFavorite(headersMap, idAsset);
    }

    public Observable<ListChannelsResponse> getCatchupChannels() {
        return api.getCatchupChannels(headersMap);
    }

    /**
     * Both ids are sent as query parameters, the catalog first and then the channel.
     */
    public Observable<ListContentResponse> listCatchupContent(long idCatalog, long idChannel) {
        return api.listCatchupContent(headersMap, idCatalog, idChannel);
    }

    /**
     * The hierarchy and the recommendations are the two calls whose replies come wrapped in
     * BaseResponse.
     */
    public Observable<BaseResponse<RecommendationsResult>> getRecommendations() {
        return api.getRecommendations(headersMap);
    }
}
