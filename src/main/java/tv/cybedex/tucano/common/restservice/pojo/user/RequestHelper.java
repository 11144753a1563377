/*
 * Runs one API call through RxJava and turns the response into the subclass's parsed type. On
 * error code -1 it refreshes the session once and retries. makeRequest calls apiRequest with the
 * stored request; a successful response updates the auth token in the shared headersMap before
 * parseData runs. Failures become ApiException, which are mapped by ResponseMapper, and results
 * arrive on the Android main thread.
 */
package tv.cybedex.tucano.common.restservice.pojo.user;

import headers.HeadersMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import userapi.UserRestService;

import exceptions.ApiException;

import errors.ErrorFormatter;

import rxhelpers.ResponseMapper;

import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.feature.login.LoginActivity;

/**
 * Subclasses supply the call (apiRequest) and the conversion of a successful response (parseData).
 * ParseData is the type that makeRequest emits.
 */
public abstract class RequestHelper<Request extends BaseRequest, Response extends BaseResponse, ParseData> {

    public UserRestService userRestService;

    private Request request;
    public HeadersMap headersMap;

    protected RequestHelper(Request request, HeadersMap headersMap, UserRestService userRestService) {
        this.request = request;
        this.headersMap = headersMap;
        this.userRestService = userRestService;
    }

    public abstract Observable<Response> apiRequest(Request request);

    public abstract ParseData parseData(Response response);

    /**
     * Each subscription to the returned Observable calls apiRequest again, and may refresh the
     * token again.
     */
    public Observable<ParseData> makeRequest() {
       return apiRequest(this.request)
                .flatMap(response -> {
                    if (response.isStatus()) {
                        setAuthToken(response);
                        return Observable.just(parseData(response));
                    } else {
                        // Any code other than -1, or no service to refresh with, fails at once
                        // without a retry.
                        if (response.getError().getCode() != -1 || userRestService == null) {
                            throw new ApiException(ErrorFormatter.format(response.getError().getMessage(), response.getError().getCode(), null));
                        }

                        // Error code -1: refresh the session, then retry the request once
                        return userRestService.refreshToken().flatMap(response1 -> {
                            if (response1.isStatus()) {
                                // Retries the same stored request only once. A second failure is
                                // never retried.
                                return apiRequest(this.request).map(response2 -> {
                                    if (response2.isStatus()) {
                                        setAuthToken(response2);
                                        return parseData(response2);
                                    } else {
                                        // A -1 after a successful refresh logs the user out, then
                                        // still throws so the subscriber sees the error.
                                        if (response2.getError().getCode() == -1) {
                                            LoginActivity.startLogout(userRestService.getContext());
                                        }
                                        throw new ApiException(ErrorFormatter.format(response2.getError().getMessage(), response2.getError().getCode(), null));
                                    }
                                });
                            } else {
                                if (response1.getError().getCode() == -1) {
                                    LoginActivity.startLogout(userRestService.getContext());
                                }
                                throw new ApiException(ErrorFormatter.format(response1.getError().getMessage(), response1.getError().getCode(), null));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ResponseMapper::mapObservableErrorBody);
    }

    /**
     * Writes into the shared headersMap, so later requests built from it send the new token. It
     * does nothing if either the default result or the token is null.
     */
    private void setAuthToken(Response response) {
        if (response.getDefaultResult() != null && response.getDefaultResult().getNewAuthToken() != null) {
            headersMap.setAuthToken(response.getDefaultResult().getNewAuthToken());
        }
    }
}
