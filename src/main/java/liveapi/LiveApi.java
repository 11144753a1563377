package liveapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.FavouriteChannelsResult;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;
import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * The back end's live TV service as Retrofit calls it.
 */
public interface LiveApi {
    /**
     * The channels, those of a tag when one is given.
     */
    @GET("live/channels")
    Observable<ListChannelsResponse> getChannels(@HeaderMap Map<String, String> headers, @Query("tag") String tag);

    @GET("live/stream")
    Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.livetv.channelStream.Result>> getStream(
            @HeaderMap Map<String, String> headers, @Query("idChannel") long idChannel);

    /**
     * The guide of the hours an EpgRequest names.
     */
    @FormUrlEncoded
    @POST("live/epg")
    Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.livetv.epg.Result>> getEpg(
            @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @GET("live/favorites")
    Observable<BaseResponse<FavouriteChannelsResult>> getFavourites(@HeaderMap Map<String, String> headers);

    /**
     * Replaces the favourites with those a SetFavouriteChannelsRequest lists.
     */
    @FormUrlEncoded
    @POST("live/favorites/set")
    Observable<BaseResponse<FavouriteChannelsResult>> setFavourites(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);
}
