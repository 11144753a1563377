/*
 * Each account call goes through one path. A Call lambda picks the AccountApi endpoint, and
 * RequestHelper wraps it with the user repository's headers and user service. The reply is
 * unwrapped to its default result, and the work is subscribed on the io scheduler. This
 * repository's AccountRestService is built on that same HeadersMap, so the tokens that
 * UserRepository sets reach these calls. getContinueWatching builds the same request by hand
 * because its reply is parsed into assets. deleteAccount clears the local session only after the
 * back end answers.
 */
package repository;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import sd.DeviceUtils;

import services.ServiceInitializer;

import tv.cybedex.tucano.common.model.AssetItem;
import tv.cybedex.tucano.common.model.vod.VodContent;
import tv.cybedex.tucano.common.restservice.pojo.passwordpolicy.PasswordPolicyResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.AvailableDeviceResponse;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.Result;
import tv.cybedex.tucano.common.restservice.pojo.user.gdpr.ConsentsResult;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.BaseResult;

import userapi.AccountApi;
import userapi.AccountRestService;

/**
 * The account of the logged-in user at the back end: its password and its policy, its deletion,
 * its devices and its consents, what its user started watching. Results come on the main thread;
 * errors are the back end's (ApiException).
 */
public final class AccountRepository {
    /**
     * The shared per-application repository; every call here sends its headers and is given its
     * user service.
     */
    private final UserRepository userRepository;
    private final AccountRestService service;

    /**
     * This class is not cached: each caller gets its own instance, but all of them share the one
     * UserRepository of the application context.
     */
    public AccountRepository(Context context) {
        userRepository = UserRepository.getInstance(context);
        // The HeadersMap instance passed here is the one UserRepository holds, so tokens set there
        // after construction still go out with this service's calls.
        service = new AccountRestService(ServiceInitializer.getRetrofitProvider(), userRepository.getHeadersMap());
    }

    /**
     * The policy does not depend on a session.
     */
    public Observable<PasswordPolicyResponse> getPasswordPolicy() {
        // This call skips RequestHelper, so the whole PasswordPolicyResponse is answered, not a
        // default result.
        return userRepository.getService().getPasswordPolicy()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseResult> changePassword(String oldPassword, String newPassword, String confirmPassword) {
        // The confirmation is sent as given; the three values are not compared with each other
        // here.
        Map<String, String> body = new HashMap<>();
        body.put("oldPassword", oldPassword);
        body.put("newPassword", newPassword);
        body.put("confirmPassword", confirmPassword);
        return call(api -> api.changePassword(headers(), body));
    }

    /**
     * Has the back end send the account's address a link to choose a new password.
     */
    public Observable<BaseResult> resetPassword() {
        return call(api -> api.resetPassword(headers()));
    }

    public Observable<BaseResult> verifyPassword(String password) {
        // Map.of rejects a null password with a NullPointerException when the lambda runs.
        return call(api -> api.verifyPassword(headers(), Map.of("password", password)));
    }

    /**
     * Deletes the account at the back end, then forgets its session here.
     */
    public Observable<BaseResult> deleteAccount() {
        // doOnNext runs only on a successful reply, so a failed deletion keeps the local session.
        // clearSession sets LiveData, which needs the main thread; the observeOn inside call puts
        // it there.
        return call(api -> api.deleteAccount(headers())).doOnNext(result -> userRepository.clearSession());
    }

    public Observable<Result> getDevices() {
        // This device's own id goes with the query.
        return call(api -> api.getDevices(headers(), DeviceUtils.getUniqueDeviceId()));
    }

    public Observable<BaseResult> removeDevice(String uniqueDeviceId) {
        // Both the device to remove and this device's own id are sent; Map.of rejects a null for
        // either.
        return call(api -> api.removeDevice(headers(),
                Map.of("uniqueDeviceId", uniqueDeviceId, "deviceId", DeviceUtils.getUniqueDeviceId())));
    }

    public Observable<ConsentsResult> getConsents() {
        return call(api -> api.getConsents(headers()));
    }

    public Observable<BaseResult> updateConsents(Map<String, Boolean> consents) {
        Map<String, String> body = new HashMap<>();
        // The body holds strings, so true and false become "true" and "false". A null value in
        // consents becomes "null" through String.valueOf(Object).
        consents.forEach((key, enabled) -> body.put(key, String.valueOf(enabled)));
        return call(api -> api.updateConsents(headers(), body));
    }

    public Observable<BaseResult> answerConsent(boolean accepted) {
        return call(api -> api.answerConsent(headers(), Map.of("accepted", String.valueOf(accepted))));
    }

    /**
     * The unchecked cast is the assets list of parseAssets taken as List<AssetItem>.
     */
    @SuppressWarnings("unchecked")
    public Observable<List<AssetItem>> getContinueWatching() {
        // This is written out instead of using call because the answer is a parsed asset list, not
        // a default BaseResult.
        return new RequestHelper<BaseRequest, tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse, List<AssetItem>>(
                new BaseRequest(), userRepository.getHeadersMap(), userRepository.getService()) {
            @Override
            public Observable<tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse> apiRequest(BaseRequest request) {
                // The request goes through this repository's AccountRestService, while
                // RequestHelper is handed the user service.
                return service.getApi().getContinueWatching(headers());
            }

            @Override
            public List<AssetItem> parseData(tv.cybedex.tucano.common.restservice.pojo.vod.listcontent.ListContentResponse response) {
                return (List<AssetItem>) VodContent.parseAssets(response).assets;
            }
        }.makeRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Map<String, String> headers() {
        return userRepository.getHeadersMap();
    }

    /**
     * T is the reply type and R its default result. The Call chooses the endpoint, and parseData
     * unwraps it.
     */
    private <R extends BaseResult, T extends BaseResponse<R>> Observable<R> call(Call<T> call) {
        return new RequestHelper<BaseRequest, T, R>(new BaseRequest(), userRepository.getHeadersMap(), userRepository.getService()) {
            @Override
            public Observable<T> apiRequest(BaseRequest request) {
                // The lambda runs only when RequestHelper calls apiRequest, so its body and
                // headers() are evaluated then, not when call is invoked.
                return call.send(service.getApi());
            }

            @Override
            public R parseData(T response) {
                return response.getDefaultResult();
            }
        }.makeRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This lets each public method name its AccountApi endpoint as a lambda.
     */
    private interface Call<T> {
        Observable<T> send(AccountApi api);
    }
}
