package userapi;

import android.content.Context;

import headers.HeadersMap;

import io.reactivex.Observable;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.core.restservice.BaseResponse;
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
        return api.refreshToken(headersMap).map(response -> {
            if (response.isStatus()) {
                handleResult(response);
            }
            return (BaseResponse) response;
        });
    }
}
