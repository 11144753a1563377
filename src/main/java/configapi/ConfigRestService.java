package configapi;

import headers.HeadersMap;

import io.reactivex.Observable;

import retrofit2.Retrofit;

import rxhelpers.ResponseMapper;

import tv.cybedex.tucano.common.model.config.Config;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * Asks the back end for the configuration of the app.
 */
public class ConfigRestService extends CoreRestApi<ConfigApi> {
    /**
     * The back end answers each platform with its own configuration.
     */
    public static final String PLATFORM = "android";

    public ConfigRestService(Retrofit retrofit, HeadersMap headersMap) {
        super(retrofit, ConfigApi.class, headersMap);
    }

    /**
     * A reply with status false fails with the back end's error as an ApiException.
     */
    @SuppressWarnings("unchecked")
    public Observable<Config> getConfig() {
        return api.getConfig(headersMap, PLATFORM).map(response -> {
            handleResult(response);
            return response.getDefaultResult();
        }).onErrorResumeNext(ResponseMapper::mapObservableErrorBody);
    }
}
