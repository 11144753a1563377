package userapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.AvailableDeviceResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ConsentsResult;
import tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;

/**
 * The back end's account calls as Retrofit makes them: password, deletion, devices and consents;
 * what the user started watching.
 */
public interface AccountApi {
    @FormUrlEncoded
    @POST("user/changePassword")
    Observable<BaseResponse<BaseResult>> changePassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @POST("user/resetPassword")
    Observable<BaseResponse<BaseResult>> resetPassword(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("user/verifyPassword")
    Observable<BaseResponse<BaseResult>> verifyPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @POST("user/delete")
    Observable<BaseResponse<BaseResult>> deleteAccount(@HeaderMap Map<String, String> headers);

    /**
     * The devices of the logged-in account, or else of the account whose login this device was
     * refused for having too many.
     */
    @GET("user/devices")
    Observable<AvailableDeviceResponse> getDevices(@HeaderMap Map<String, String> headers, @Query("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("user/devices/remove")
    Observable<BaseResponse<BaseResult>> removeDevice(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @GET("user/gdpr/consents")
    Observable<BaseResponse<ConsentsResult>> getConsents(@HeaderMap Map<String, String> headers);

    /**
     * Fields: each partner's key, "true" or "false".
     */
    @FormUrlEncoded
    @POST("user/gdpr/consents")
    Observable<BaseResponse<BaseResult>> updateConsents(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    /**
     * The answer to the consent notice: every partner that may be refused takes it.
     */
    @FormUrlEncoded
    @POST("user/gdpr/answer")
    Observable<BaseResponse<BaseResult>> answerConsent(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    /**
     * The assets the user started watching, each with where they stopped (seekTime, in seconds).
     */
    @GET("vod/continueWatching")
    Observable<ListContentResponse> getContinueWatching(@HeaderMap Map<String, String> headers);
}
