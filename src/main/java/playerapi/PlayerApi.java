package playerapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

import tv.cybedex.tucano.common.restservice.pojo.livetv.drm.Result;
import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * The back end's stream service as Retrofit calls it.
 */
public interface PlayerApi {
    /**
     * The stream of a VOD asset: its address, with the DRM vendor and licence parameters.
     */
    @GET("vod/stream")
    Observable<BaseResponse<Result>> getStream(@HeaderMap Map<String, String> headers, @Query("idAsset") long idAsset);
}
