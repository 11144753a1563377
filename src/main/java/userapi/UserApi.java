/*
 * Declares the user-service endpoints for Retrofit to implement, each method being one HTTP call.
 * Its headers come from a caller's map and, for the form-encoded calls, its fields from a second
 * map. Most replies are a BaseResponse around a typed result; account details, the network check
 * and the password policy come back as their own response types.
 */
package userapi;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.ResultOffers;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AccountDetailsResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginResult;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;
import tv.cybedex.tucano.common.restservice.pojo.user.signup.SignUpResult;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;
import tv.cybedex.tucano.core.restservice.NetworkCheckResponse;

/**
 * The back end's user service as Retrofit calls it.
 */
public interface UserApi {
    @POST("user/refreshToken")
    Observable<BaseResponse<BaseResult>> refreshToken(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<LoginResult>> login(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/loginFromTve")
    Observable<BaseResponse<LoginResult>> loginFromTve(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    /**
     * Logs in with the code an authorization page (operator or social network) handed back.
     */
    @FormUrlEncoded
    @POST("sso/token")
    Observable<BaseResponse<LoginResult>> exchangeCode(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<LoginResult>> loginWithGoogle(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @POST("user/logout")
    Observable<BaseResponse<BaseResult>> logout(@HeaderMap Map<String, String> headers);

    /**
     * The reply type is the response itself rather than a BaseResponse wrapper, so callers read it
     * whole.
     */
    @GET("user/accountDetails")
    Observable<AccountDetailsResponse> getAccountDetails(@HeaderMap Map<String, String> headers);

    /**
     * The options (subscriptions) the account holds.
     */
    @GET("user/options")
    Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Result>> getOptions(@HeaderMap Map<String, String> headers);

    /**
     * The address is the configuration's network check; a relative one is on the back end.
     */
    @GET
    Observable<NetworkCheckResponse> checkNetwork(@Url String url, @HeaderMap Map<String, String> headers);

    @GET("user/profiles")
    Observable<BaseResponse<ProfilesResult>> getProfiles(@HeaderMap Map<String, String> headers);

    @FormUrlEncoded
    @POST("user/profiles/select")
    Observable<BaseResponse<ProfilesResult>> selectProfile(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/parentalCode/validate")
    Observable<BaseResponse<BaseResult>> validateParentalCode(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/parentalCode/update")
    Observable<BaseResponse<BaseResult>> updateParentalCode(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    // Sign-up, password reset and FAQ: calls made before a login.
    @GET("user/passwordPolicy")
    Observable<PasswordPolicyResponse> getPasswordPolicy(@HeaderMap Map<String, String> headers);

    /**
     * Forgot and reset both sit under user/password, apart from AccountApi's user/resetPassword,
     * which sends no form body.
     */
    @FormUrlEncoded
    @POST("user/password/forgot")
    Observable<BaseResponse<BaseResult>> forgotPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/password/reset")
    Observable<BaseResponse<BaseResult>> resetPassword(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/signUp")
    Observable<BaseResponse<SignUpResult>> signUp(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/validateAccount")
    Observable<BaseResponse<BaseResult>> validateAccount(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/validateAccount/resend")
    Observable<BaseResponse<BaseResult>> resendValidation(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    /**
     * Although it only reads, this call is a form-encoded POST, so its criteria travel as fields,
     * not as query parameters.
     */
    @FormUrlEncoded
    @POST("offers/available")
    Observable<BaseResponse<ResultOffers>> getOffers(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("user/inAppTransaction")
    Observable<BaseResponse<BaseResult>> inAppTransaction(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> body);

    /**
     * The faq and listoptions packages each have a class named Result, so both are written with
     * their full package names instead of imported.
     */
    @GET("user/faq")
    Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.user.faq.Result>> getFaq(@HeaderMap Map<String, String> headers);
}
