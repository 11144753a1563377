package userapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The back end's user service as Retrofit calls it.
 */
public interface UserApi {
    @POST("user/refreshToken")
    Observable<BaseResponse<BaseResult>> refreshToken(@HeaderMap Map<String, String> headers);
}
