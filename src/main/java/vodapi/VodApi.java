/*
 * Declares the VOD, favourites, catch-up and recommendation endpoints as Retrofit methods. Each
 * returns an RxJava Observable and takes the request headers as a map that @HeaderMap adds to the
 * request. Paths are relative to the base URL of the Retrofit instance that builds the interface,
 * and that instance needs an RxJava call adapter for these return types.
 */
package vodapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.favorites.favoriteassets.FavoriteResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.hierarchy.CategoryMainContainer;
import tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.menuorder.MenuOrderResponse;
import tv.cybedex.tucano.common.restservice.pojo.vod.recommendations.RecommendationsResult;
import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * The back end's VOD service as Retrofit calls it.
 */
public interface VodApi {
    /**
     * What home shows: its rows and their items.
     */
    @GET("homecontent")
    Observable<HomeContentResponse> getHomeContent(@HeaderMap Map<String, String> headers);

    /**
     * The category tree; unlike most calls here, the body is parsed as a BaseResponse wrapping a
     * CategoryMainContainer.
     */
    @GET("vod/hierarchy")
    Observable<BaseResponse<CategoryMainContainer>> getHierarchy(@HeaderMap Map<String, String> headers);

    /**
     * The menu order, returned unwrapped as a MenuOrderResponse.
     */
    @GET("vod/menuOrder")
    Observable<MenuOrderResponse> getMenuOrder(@HeaderMap Map<String, String> headers);

    /**
     * The categories and assets in a category.
     */
    @GET("vod/listContent")
    Observable<ListContentResponse> listContent(@HeaderMap Map<String, String> headers, @Query("idCatalog") long idCatalog);

    /**
     * One asset, listed alone.
     */
    @GET("vod/asset")
    Observable<ListContentResponse> getAsset(@HeaderMap Map<String, String> headers, @Query("idAsset") long idAsset);

    /**
     * The account's favourite assets; the add and remove calls reply with this same response type.
     */
    @GET("vod/favorites")
    Observable<FavoriteResponse> getFavorites(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("vod/favorites/add")
    Observable<FavoriteResponse> addFavorite(@HeaderMap Map<String, String> headers, @Field("idAsset") long idAsset);

    @FormUrlEncoded
    @POST("vod/favorites/remove")
    Observable<FavoriteResponse> removeFavorite(@HeaderMap Map<String, String> headers, @Field("idAsset") long idAsset);

    /**
     * The channels whose programmes can be watched again.
     */
    @GET("catchup/channels")
    Observable<ListChannelsResponse> getCatchupChannels(@HeaderMap Map<String, String> headers);

    /**
     * The programmes of a channel in a catch-up catalog.
     */
    @GET("catchup/listContent")
    Observable<ListContentResponse> listCatchupContent(@HeaderMap Map<String, String> headers, @Query("idCatalog") long idCatalog, @Query("idChannel") long idChannel);

    /**
     * Recommendations, wrapped in BaseResponse like the hierarchy.
     */
    @GET("vod/recommendations")
    Observable<BaseResponse<RecommendationsResult>> getRecommendations(@HeaderMap Map<String, String> headers);
}
