/*
 * The Retrofit endpoint that ConfigRestService calls for the app configuration.
 */
package configapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.common.model.config.Config;

/**
 * The back end's configuration service as Retrofit calls it.
 */
public interface ConfigApi {
    /**
     * Resolved against the base URL, e.g. config?platform=android; the headers are supplied on
     * each call.
     */
    @GET("config")
    Observable<BaseResponse<Config>> getConfig(@HeaderMap Map<String, String> headers, @Query("platform") String platform);
}
