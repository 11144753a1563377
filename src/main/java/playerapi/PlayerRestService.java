package playerapi;

import headers.HeadersMap;

import io.reactivex.Observable;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.common.restservice.pojo.livetv.drm.Result;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * The calls of the back end's stream service, with the session's headers; sent through
 * RequestHelper, which judges the replies.
 */
public class PlayerRestService extends CoreRestApi<PlayerApi> {
    public PlayerRestService(RetrofitProvider retrofitProvider, HeadersMap headersMap) {
        super(retrofitProvider, PlayerApi.class, headersMap);
    }

    public Observable<BaseResponse<Result>> getStream(long idAsset) {
        return api.getStream(headersMap, idAsset);
    }
}
