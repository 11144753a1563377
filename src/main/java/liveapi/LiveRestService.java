/*
 * Thin client for the live TV endpoints. Each method forwards to the inherited LiveApi proxy,
 * passes the shared headers map along and returns the Retrofit Observable unchanged, so the call
 * runs only once something subscribes to it.
 */
package liveapi;

import headers.HeadersMap;

import io.reactivex.Observable;

import tv.cybedex.tucano.common.model.RetrofitProvider;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgRequest;
import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.FavouriteChannelsResult;
import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.SetFavouriteChannelsRequest;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;
import tv.cybedex.tucano.core.restservice.BaseResponse;
import tv.cybedex.tucano.core.restservice.CoreRestApi;

/**
 * The calls of the back end's live TV service, with the session's headers; sent through
 * RequestHelper, which judges the replies.
 */
public class LiveRestService extends CoreRestApi<LiveApi> {
    /**
     * The api and headersMap fields used below are inherited from CoreRestApi, which gets the
     * LiveApi interface here.
     */
    public LiveRestService(RetrofitProvider retrofitProvider, HeadersMap headersMap) {
        super(retrofitProvider, LiveApi.class, headersMap);
    }

    public Observable<ListChannelsResponse> getChannels(String tag) {
        // Retrofit leaves a null query parameter out, so a null tag asks for the channels of every
        // tag.
        return api.getChannels(headersMap, tag);
    }

    public Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.livetv.channelStream.Result>> getStream(long idChannel) {
        return api.getStream(headersMap, idChannel);
    }

    public Observable<BaseResponse<tv.cybedex.tucano.common.restservice.pojo.livetv.epg.Result>> getEpg(EpgRequest request) {
        // The request turns itself into form fields, which are sent as the URL-encoded POST body.
        return api.getEpg(headersMap, request.getBodyMap());
    }

    public Observable<BaseResponse<FavouriteChannelsResult>> getFavourites() {
        return api.getFavourites(headersMap);
    }

    public Observable<BaseResponse<FavouriteChannelsResult>> setFavourites(SetFavouriteChannelsRequest request) {
        // The new favourites go as form fields and replace the stored list.
        return api.setFavourites(headersMap, request.getBodyMap());
    }
}
