/*
 * Holds a Retrofit-created service of type T and a HeadersMap for shared request headers. Built
 * from a RetrofitProvider, it registers itself as a listener so the service is recreated when the
 * provider initializes its Retrofit instance. Built from a ready Retrofit, it creates the service
 * once. handleResult turns failed responses into ApiException and stores any refreshed auth token,
 * and the other methods delegate token changes to headersMap.
 */
package tv.cybedex.tucano.core.restservice;

import errors.ErrorFormatter;

import exceptions.ApiException;

import headers.HeadersMap;

import retrofit2.Retrofit;

import tv.cybedex.tucano.common.model.RetrofitProvider;

public abstract class CoreRestApi<T> implements RetrofitProvider.OnInitializeInstanceListener {

    protected HeadersMap headersMap;
    protected T api;
    protected RetrofitProvider retrofitProvider;
    protected Class<T> apiClass;

    public CoreRestApi(RetrofitProvider retrofitProvider, Class<T> apiClass, HeadersMap headersMap) {
        // apiClass must be set before setupRetrofit, which uses it to create the service.
        this.apiClass = apiClass;
        setupRetrofit(retrofitProvider);
        this.headersMap = headersMap;
    }

    /**
     * This path sets neither retrofitProvider nor apiClass and registers no listener, so api is
     * fixed for this object's lifetime.
     */
    public CoreRestApi(Retrofit retrofitInstance, Class<T> apiClass, HeadersMap headersMap) {
        api = retrofitInstance.create(apiClass);
        this.headersMap = headersMap;
    }

    private void setupRetrofit(RetrofitProvider retrofitProvider) {
        this.retrofitProvider = retrofitProvider;
        // If the provider has no instance yet, api stays null until OnInitialize runs.
        if (retrofitProvider.getRetrofitInstance() != null) {
            api = retrofitProvider.getRetrofitInstance().create(apiClass);
        }
        this.retrofitProvider.addListener(this);
    }

    @Override
    public void OnInitialize() {
        // Each call replaces api with a new service built from the provider's current instance.
        api = retrofitProvider.getRetrofitInstance().create(apiClass);
    }

    public void handleResult(BaseResponse response) throws ApiException {
        if (!response.isStatus()) {
            // When status is false, the response's error must be present, since its message and
            // code are read directly.
            throw new ApiException(ErrorFormatter.format(response.getError().getMessage(), response.getError().getCode(), null));
        } else if (response.getDefaultResult() != null && response.getDefaultResult().getNewAuthToken() != null) {
            // A token is picked up only from successful responses that carry one.
            setAuthToken(response.getDefaultResult().getNewAuthToken());
        }
    }

    public void removeAuthToken() {
        headersMap.clearAuthToken();
    }

    public void removeDeviceToken() {
        headersMap.clearDeviceToken();
    }

    public void removeProfileToken() {
        headersMap.clearProfileToken();
    }

    public void setAuthToken(String authToken) {
        headersMap.setAuthToken(authToken);
    }

    public void setProfileToken(String profileToken) {
        headersMap.setProfileToken(profileToken);
    }
}
