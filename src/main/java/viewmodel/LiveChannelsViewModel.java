/*
 * Loads the live channels with a day's programmes from LiveRepository, sorts them by the current
 * order and publishes them. A load for all channels also publishes the distinct tags they carry,
 * in the order first seen. setOrder re-sorts the published list without reloading. Favourites are
 * kept as an ordered set of channel ids, rebuilt from the repository's reply to both
 * loadFavourites and toggleFavourite.
 */
package viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import repository.LiveRepository;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.favourite.FavouriteChannel;

/**
 * The live channels of a tag (all of them for none) with the programmes of a day, in the order
 * chosen; the tags the channels carry; the user's favourite channels.
 */
public class LiveChannelsViewModel extends BaseViewModel {
    private final LiveRepository repository;
    private final MutableLiveData<List<EpgChannel>> channels = new MutableLiveData<>();
    private final MutableLiveData<List<String>> tags = new MutableLiveData<>();
    private final MutableLiveData<Set<Long>> favourites = new MutableLiveData<>();
    /**
     * Applies to every later load as well as to the list already shown; it starts by channel
     * number, ascending.
     */
    private Comparator<EpgChannel> order = EpgChannel.CHANNEL_LCN_ASC;

    public LiveChannelsViewModel(Application application) {
        super(application);
        repository = LiveRepository.getInstance(application);
    }

    public LiveData<List<EpgChannel>> getChannels() {
        return channels;
    }

    public LiveData<List<String>> getTags() {
        return tags;
    }

    public LiveData<Set<Long>> getFavourites() {
        return favourites;
    }

    /**
     * The channels of the tag, null for all, with the programmes of today.
     */
    public void load(String tag) {
        load(tag, 0);
    }

    /**
     * The channels of the tag with the programmes of the day so many days from today.
     */
    public void load(String tag, int dayOffset) {
        // Local midnight moved by the offset, then sent as epoch seconds: 0 is the start of today,
        // 1 the start of tomorrow.
        DateTime midnight = new DateTime().withTimeAtStartOfDay().plusDays(dayOffset);
        disposables.add(repository.getChannelsWithEpg(tag, (int) (midnight.getMillis() / 1000), 0, 24)
                .subscribe(list -> {
                    // Tags are gathered only when all channels were loaded, so a load for one tag
                    // leaves the tag list as it was.
                    if (tag == null) {
                        // A tag carried by several channels appears once, at the place where it
                        // was first met.
                        Set<String> all = new LinkedHashSet<>();
                        for (EpgChannel channel : list) {
                            if (channel.getChannelItem().getTags() != null) {
                                all.addAll(channel.getChannelItem().getTags());
                            }
                        }
                        tags.setValue(new ArrayList<>(all));
                    }
                    list.sort(order);
                    channels.setValue(list);
                }, this::showError));
    }

    public void setOrder(Comparator<EpgChannel> order) {
        this.order = order;
        if (channels.getValue() != null) {
            // The published list is copied before sorting, so observers get a new list instead of
            // seeing their current one reordered.
            List<EpgChannel> list = new ArrayList<>(channels.getValue());
            list.sort(order);
            channels.setValue(list);
        }
    }

    public void loadFavourites() {
        disposables.add(repository.getFavourites().subscribe(this::showFavourites, this::showError));
    }

    /**
     * A favourite channel stops being one, another becomes the last favourite.
     */
    public void toggleFavourite(ChannelItem channel) {
        List<FavouriteChannel> list = new ArrayList<>();
        // With no favourites loaded yet, the toggle starts from an empty set, so the channel
        // becomes the only favourite.
        Set<Long> ids = favourites.getValue() != null ? favourites.getValue() : new HashSet<>();
        boolean wasFavourite = ids.contains(channel.getIdChannel());
        for (Long id : ids) {
            if (id != channel.getIdChannel()) {
                // Positions are numbered from 0 in the order kept: with favourites {5, 9},
                // toggling 7 sends (5,0), (9,1), (7,2), while toggling 5 sends (9,0).
                list.add(new FavouriteChannel(id, list.size()));
            }
        }
        if (!wasFavourite) {
            list.add(new FavouriteChannel(channel.getIdChannel(), list.size()));
        }
        // The whole list is sent, and the reply, not this list, becomes the favourites shown.
        disposables.add(repository.setFavourites(list).subscribe(this::showFavourites, this::showError));
    }

    private void showFavourites(List<FavouriteChannel> list) {
        Set<Long> ids = new LinkedHashSet<>();
        for (FavouriteChannel favourite : list) {
            ids.add(favourite.getIdChannel());
        }
        favourites.setValue(ids);
    }
}
