package userapi;

import headers.HeadersMap;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * The account calls on the Retrofit instance the app shares.
 */
public class AccountRestService extends CoreRestApi<AccountApi> {
    public AccountRestService(RetrofitProvider retrofitProvider, HeadersMap headersMap) {
        super(retrofitProvider, AccountApi.class, headersMap);
    }

    public AccountApi getApi() {
        return api;
    }
}
