/*
 * Wraps UserApi, and every call passes the header map. The login, sign-up, password, offer,
 * purchase and FAQ calls go through accepted, which hands each reply to handleResult, emits just
 * its result and turns errors into ResponseMapper's mapped error. refreshToken and
 * getPasswordPolicy emit whole responses; the other calls return UserApi's observable untouched.
 * The api and headersMap fields are inherited from CoreRestApi.
 */
package userapi;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import headers.HeadersMap;

import io.reactivex.Observable;

import rxhelpers.ResponseMapper;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;
import tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.ResultOffers;
import tv.cybedex.tucano.common.restservice.pojo.user.accountdetails.AccountDetailsResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.login.LoginResult;
import tv.cybedex.tucano.common.restservice.pojo.user.profile.ProfilesResult;
import tv.cybedex.tucano.common.restservice.pojo.user.signup.SignUpResult;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;
import tv.cybedex.tucano.core.restservice.NetworkCheckResponse;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * Calls of the back end's user service that other calls need: renewing the session token.
 */
public class UserRestService extends CoreRestApi<UserApi> {
    private final Context context;

    public UserRestService(Context context, RetrofitProvider retrofitProvider, HeadersMap headersMap) {
        super(retrofitProvider, UserApi.class, headersMap);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Asks for a new session token with the current headers. A successful reply stores the new
     * token; a failed one is handed on as it is, for the caller to judge by its error code.
     */
    public Observable<BaseResponse> refreshToken() {
        // A reply with a false status skips handleResult but still reaches the caller as a normal
        // item, not as an error.
        return api.refreshToken(headersMap).map(response -> {
            if (response.isStatus()) {
                handleResult(response);
            }
            // The cast to the raw BaseResponse type lets the typed reply fit the declared
            // Observable<BaseResponse>.
            return (BaseResponse) response;
        });
    }

    /**
     * The logins below keep the session token of an accepted login for later calls, and fail
     * with the back end's error as an ApiException.
     */
    public Observable<LoginResult> login(BaseRequest credentials) {
        return accepted(api.login(headersMap, credentials.getBodyMap()));
    }

    public Observable<LoginResult> loginFromTve(BaseRequest request) {
        return accepted(api.loginFromTve(headersMap, request.getBodyMap()));
    }

    public Observable<LoginResult> exchangeCode(String code, String redirectUri) {
        // Map.of throws NullPointerException for a null code or redirectUri, here when
        // exchangeCode is called, before any observable is returned.
        return accepted(api.exchangeCode(headersMap, Map.of("code", code, "redirectUri", redirectUri)));
    }

    public Observable<LoginResult> loginWithGoogle(String url, String idToken) {
        // Collections.singletonMap accepts a null idToken, but Retrofit's @FieldMap rejects null
        // values, so a null token fails once the request is built.
        return accepted(api.loginWithGoogle(url, headersMap, Collections.singletonMap("idToken", idToken)));
    }

    public Observable<NetworkCheckResponse> checkNetwork(String url) {
        // No handleResult and no error mapping here, so HTTP and network failures reach the
        // subscriber unchanged.
        return api.checkNetwork(url, headersMap);
    }

    // The session-bound calls, sent through RequestHelper.
    public Observable<BaseResponse<BaseResult>> logout() {
        // These return UserApi's observable untouched, so their failures are not mapped through
        // ResponseMapper.
        return api.logout(headersMap);
    }

    public Observable<AccountDetailsResponse> getAccountDetails() {
        return api.getAccountDetails(headersMap);
    }

    public Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions.Result>> getOptions() {
        return api.getOptions(headersMap);
    }

    public Observable<BaseResponse<ProfilesResult>> getProfiles() {
        return api.getProfiles(headersMap);
    }

    public Observable<BaseResponse<ProfilesResult>> selectProfile(BaseRequest request) {
        return api.selectProfile(headersMap, request.getBodyMap());
    }

    public Observable<BaseResponse<BaseResult>> validateParentalCode(BaseRequest request) {
        return api.validateParentalCode(headersMap, request.getBodyMap());
    }

    public Observable<BaseResponse<BaseResult>> updateParentalCode(BaseRequest request) {
        return api.updateParentalCode(headersMap, request.getBodyMap());
    }

    // Sign-up, password reset and FAQ, made before a login; they fail like the logins above.
    public Observable<PasswordPolicyResponse> getPasswordPolicy() {
        // accepted takes an Observable<BaseResponse<R>>, which Observable<PasswordPolicyResponse>
        // is not, so the same two steps are written out here and the whole response is emitted.
        return api.getPasswordPolicy(headersMap).doOnNext(this::handleResult)
                .onErrorResumeNext(ResponseMapper::mapObservableErrorBody);
    }

    public Observable<BaseResult> forgotPassword(BaseRequest request) {
        return accepted(api.forgotPassword(headersMap, request.getBodyMap()));
    }

    public Observable<BaseResult> resetPassword(BaseRequest request) {
        return accepted(api.resetPassword(headersMap, request.getBodyMap()));
    }

    public Observable<SignUpResult> signUp(BaseRequest request) {
        return accepted(api.signUp(headersMap, request.getBodyMap()));
    }

    public Observable<BaseResult> validateAccount(BaseRequest request) {
        return accepted(api.validateAccount(headersMap, request.getBodyMap()));
    }

    public Observable<BaseResult> resendValidation(BaseRequest request) {
        return accepted(api.resendValidation(headersMap, request.getBodyMap()));
    }

    public Observable<ResultOffers> getOffers(BaseRequest request) {
        return accepted(api.getOffers(headersMap, request.getBodyMap()));
    }

    public Observable<BaseResult> inAppTransaction(BaseRequest request) {
        return accepted(api.inAppTransaction(headersMap, request.getBodyMap()));
    }

    public Observable<tv.cybedex.tucano.common.restservice.pojo.user.faq.Result> getFaq() {
        return accepted(api.getFaq(headersMap));
    }

    @SuppressWarnings("unchecked")
    private <R extends BaseResult> Observable<R> accepted(Observable<BaseResponse<R>> call) {
        // handleResult runs on every reply that arrives, without refreshToken's isStatus check,
        // before the result is unwrapped; a signUp reply, for example, emits only its
        // SignUpResult.
        return call.map(response -> {
            handleResult(response);
            // Any error before this point, including one thrown inside the map above, is swapped
            // for the observable ResponseMapper builds from it.
            return response.getDefaultResult();
        }).onErrorResumeNext(ResponseMapper::mapObservableErrorBody);
    }
}
