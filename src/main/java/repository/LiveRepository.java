/*
 * Every live call passes through one helper, call. It wraps a deferred LiveRestService call in
 * RequestHelper with the user repository's headers and service, answers the raw response and
 * subscribes on the io scheduler. Each public method then maps that response to its own result.
 * getChannelsWithEpg zips the channel list with the guide and joins them by channel id. The
 * instance is cached per application context, and its service shares UserRepository's HeadersMap,
 * so the session tokens set there apply here.
 */
package repository;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.realm.RealmList;

import liveapi.LiveRestService;

import services.ServiceInitializer;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.model.live.LiveContainer;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.Epg;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgRequest;
import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.FavouriteChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.SetFavouriteChannelsRequest;
import tv.cybedex.tucano.common.restservice.pojo.user.RequestHelper;
import tv.cybedex.tucano.core.restservice.BaseRequest;
import tv.cybedex.tucano.core.restservice.BaseResponse;

/**
 * Live TV at the back end: the channels (of a tag), the guide, a channel's stream and the user's
 * favourite channels. Results come on the main thread; an expired session is renewed once, as for
 * the user service.
 */
public final class LiveRepository {
    /**
     * This is replaced whenever a different application context is passed to getInstance.
     */
    private static LiveRepository instance;

    private final Context context;
    private final UserRepository userRepository;
    private final LiveRestService service;

    private LiveRepository(Context context) {
        this.context = context;
        userRepository = UserRepository.getInstance(context);
        service = new LiveRestService(ServiceInitializer.getRetrofitProvider(), userRepository.getHeadersMap());
    }

    /**
     * A new application (a new process) gets a new repository.
     */
    public static synchronized LiveRepository getInstance(Context context) {
        // Contexts are compared by identity after getApplicationContext, so an activity or service
        // of the same app reuses the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LiveRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The channels in their order (by number), all of them for a null tag.
     */
    public Observable<List<ChannelItem>> getChannels(String tag) {
        return call(() -> service.getChannels(tag)).map(response -> (List<ChannelItem>) new LiveContainer(response).getChannelItems());
    }

    /**
     * The guide of the hours from midnight (in seconds) plus offset.
     */
    public Observable<Epg> getEpg(int midnight, long offset, int hours) {
        // The request is built when getEpg is called, so the user id is read then; it is "" while
        // no user value is held.
        EpgRequest request = new EpgRequest(userId(), midnight, offset, hours);
        return call(() -> service.getEpg(request)).map(response -> response.getDefaultResult().getEpg());
    }

    /**
     * Each channel of the tag with its programmes of those hours.
     */
    public Observable<List<EpgChannel>> getChannelsWithEpg(String tag, int midnight, long offset, int hours) {
        // zip pairs the first emission of each call. Each side is subscribed on io, so both
        // requests run at once, and a failure of either fails the result.
        return Observable.zip(getChannels(tag), getEpg(midnight, offset, hours), (channels, epg) -> {
            // The guide is indexed by channel id so that each channel finds its programmes in one
            // lookup. A channel id repeated in the guide keeps its last list.
            Map<Long, RealmList<EpgItem>> programmes = new HashMap<>();
            for (EpgChannel guide : epg.getEpgChannels()) {
                programmes.put(guide.getChannelId(), guide.getEpgItems());
            }
            List<EpgChannel> result = new ArrayList<>();
            // The output follows the channel list's order. Guide entries for channels not in the
            // list are dropped.
            for (ChannelItem channel : channels) {
                EpgChannel epgChannel = new EpgChannel();
                epgChannel.setChannelId(channel.getIdChannel());
                epgChannel.setChannelItem(channel);
                RealmList<EpgItem> items = programmes.get(channel.getIdChannel());
                // A channel with no guide entry gets an empty list, never null; for example,
                // channel 7 missing from the guide yields an EpgChannel for 7 with zero items.
                epgChannel.setEpgItems(items != null ? items : new RealmList<>());
                result.add(epgChannel);
            }
            return result;
        });
    }

    public Observable<String> getStreamUrl(long idChannel) {
        return call(() -> service.getStream(idChannel)).map(response -> response.getDefaultResult().getUrl());
    }

    public Observable<List<FavouriteChannel>> getFavourites() {
        return call(service::getFavourites).map(response -> response.getDefaultResult().getFavouriteChannels());
    }

    /**
     * Answers the favourites as they are then.
     */
    public Observable<List<FavouriteChannel>> setFavourites(List<FavouriteChannel> favourites) {
        SetFavouriteChannelsRequest request = new SetFavouriteChannelsRequest(favourites);
        return call(() -> service.setFavourites(request)).map(response -> response.getDefaultResult().getFavouriteChannels());
    }

    private String userId() {
        // The LiveData's current value is read twice, with no subscription; the user's numeric id
        // becomes a string.
        return userRepository.getUser().getValue() != null ? String.valueOf(userRepository.getUser().getValue().getId()) : "";
    }

    /**
     * R is both the reply and the result, so parseData answers it unchanged and each caller maps
     * the full response itself.
     */
    private <R extends BaseResponse> Observable<R> call(Callable<Observable<R>> request) {
        return new RequestHelper<BaseRequest, R, R>(new BaseRequest(), userRepository.getHeadersMap(), userRepository.getService()) {
            @Override
            public Observable<R> apiRequest(BaseRequest body) {
                // defer runs the Callable at each subscription, so the service call is made then,
                // and every subscription makes a fresh request.
                return Observable.defer(request);
            }

            @Override
            public R parseData(R response) {
                return response;
            }
        }.makeRequest().subscribeOn(Schedulers.io());
    }
}
