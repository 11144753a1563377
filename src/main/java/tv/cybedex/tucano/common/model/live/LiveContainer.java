/*
 * Realm-persisted container for a list of channel items, built either from a channel-list REST
 * response or from an existing RealmList. Each construction path and setChannelItems sort the
 * items with ChannelItem.COMPARATOR_CHANNEL_LCN. Public getters and setters go through the
 * realmGet$/realmSet$ accessors, so a managed Realm proxy can supply its own storage.
 */
package tv.cybedex.tucano.common.model.live;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_cybedex_tucano_common_model_live_LiveContainerRealmProxyInterface;

import java.util.Collections;

import tv.cybedex.tucano.common.model.ChannelItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ChannelsItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ListChannelsResponse;

public class LiveContainer extends RealmObject implements tv_cybedex_tucano_common_model_live_LiveContainerRealmProxyInterface {


    /**
     * Id given to containers built from a ListChannelsResponse.
     */
    public static final int LIST_CONTENT_ID = -1;
    private int id;

    private RealmList<ChannelItem> channelItems;

    public LiveContainer() {
        // Context injection runs only when this instance is a Realm proxy subclass.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public LiveContainer(ListChannelsResponse response) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A fresh list is created first so the loop below can append to it.
        realmSet$channelItems(new RealmList());
        realmSet$id(LIST_CONTENT_ID);
        // Each channel from the response's default result is converted in response order, then the
        // whole list is sorted. A null default result or channel list throws a
        // NullPointerException.
        for (ChannelsItem item : response.getDefaultResult().getChannels()) {
            realmGet$channelItems().add(new ChannelItem(item));
        }
        Collections.sort(realmGet$channelItems(), ChannelItem.COMPARATOR_CHANNEL_LCN);

    }

    public LiveContainer(int id, RealmList<ChannelItem> channelItems) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$channelItems(channelItems);
        // Sorts the caller's list in place, so the list passed in is reordered as well as stored.
        Collections.sort(channelItems, ChannelItem.COMPARATOR_CHANNEL_LCN);
    }


    public RealmList<ChannelItem> getChannelItems() {
        return realmGet$channelItems();
    }


    public int getId() {
        return realmGet$id();
    }

    @Override
    public RealmList realmGet$channelItems() {
        return this.channelItems;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$channelItems(RealmList channelItems) {
        this.channelItems = channelItems;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    public void setChannelItems(RealmList<ChannelItem> channelItems) {
        realmSet$channelItems(channelItems);
        // Stores the list and then sorts that same list in place, so the stored list ends up
        // ordered.
        Collections.sort(channelItems, ChannelItem.COMPARATOR_CHANNEL_LCN);
    }


    public void setId(int id) {
        realmSet$id(id);
    }
}
