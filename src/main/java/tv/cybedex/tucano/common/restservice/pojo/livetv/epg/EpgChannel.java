/*
 * Realm model linking a channel id to its ChannelItem and its list of EpgItems. Equality and
 * hashing use only the channel id. The static comparators sort channels by LCN or by name. The
 * time lookups compare the current epoch second against each item's start and end to find the
 * programme airing now or the one after it; both assume the list is in broadcast order.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import io.realm.EpgChannelRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Comparator;
import java.util.Objects;

import od.ImageUriBuilder;

import org.joda.time.DateTime;

import utils.ListUtils;

import tv.cybedex.tucano.common.model.ChannelItem;

public class EpgChannel extends RealmObject implements EpgChannelRealmProxyInterface {

    /**
     * The two ascending LCN comparators read getChannelItem() directly, so both channels must have
     * a non-null ChannelItem.
     */
    public static final Comparator<EpgChannel> CHANNEL_LCN_COMPARATOR = (epgChannel, t1) -> Integer.compare(epgChannel.getChannelItem().getLcn(), t1.getChannelItem().getLcn());

    public static final Comparator<EpgChannel> CHANNEL_LCN_ASC = (epgChannel, t1) -> Integer.compare(epgChannel.getChannelItem().getLcn(), t1.getChannelItem().getLcn());

    /**
     * Treats a missing ChannelItem as LCN -1 and swaps the arguments to sort descending. For LCNs
     * 5 and 2, compare(2, 5) is negative, so 5 sorts first, and channels without an item sort
     * last.
     */
    public static final Comparator<EpgChannel> CHANNEL_LCN_DESC = (epgChannel, t1) -> {
        ChannelItem itemMe = epgChannel.getChannelItem();
        ChannelItem itemOther = t1.getChannelItem();
        int lcnItemMe = (itemMe != null) ? itemMe.getLcn() : -1;
        int lcnItemOther = (itemOther != null) ? itemOther.getLcn() : -1;

        return Integer.compare(lcnItemOther, lcnItemMe);
    };

    /**
     * Compares names after lower-casing them, so "arte" and "Arte" are equal. Both the ChannelItem
     * and its name must be non-null.
     */
    public static final Comparator<EpgChannel> CHANNEL_NAME_ASC = (epgChannel, t1) ->
            epgChannel.getChannelItem().getName().toLowerCase().compareTo(t1.getChannelItem().getName().toLowerCase());

    public static final Comparator<EpgChannel> CHANNEL_NAME_DESC = (epgChannel, t1) ->
            t1.getChannelItem().getName().toLowerCase().compareTo(epgChannel.getChannelItem().getName().toLowerCase());

    private long channelId;
    private ChannelItem channelItem;
    private RealmList<EpgItem> epgItems;

    public EpgChannel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Channels are equal when their channelIds match, whatever their items or programmes; hashCode
     * uses the same id, so the two stay consistent in hash collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof EpgChannel))
            return false;

        final EpgChannel channel = (EpgChannel) o;

        return realmGet$channelId() == channel.realmGet$channelId();
    }

    public long getChannelId() {
        return realmGet$channelId();
    }

    public ChannelItem getChannelItem() {
        return realmGet$channelItem();
    }

    /**
     * Returns the item that follows the one airing now, so it relies on the list being in time
     * order.
     */
    public EpgItem getEpgItemAfterNow() {

        // Epoch seconds, cut to int before being widened back to long, so they can be compared
        // with the items' UTC start and end times.
        long now = (int) (new DateTime().getMillis() / 1000);

        int size = 0;

        if (realmGet$epgItems() != null)
            size = realmGet$epgItems().size();

        for (int i = 0; i < size; i++) {

            final EpgItem item = (EpgItem) realmGet$epgItems().get(i);

            if (item != null) {
                // Both bounds are strict. With now = 1000, an item running 900 to 1100 matches,
                // but one starting at exactly 1000 does not.
                if (now > item.getStartutc() && now < item.getEndutc()) {
                    // When the current item is last in the list, get(i + 1) is out of range; the
                    // exception is caught and the method returns null.
                    try {
                        return (EpgItem) realmGet$epgItems().get(i + 1);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first item whose start and end strictly surround the current second, or null if
     * none does or the list is absent.
     */
    public EpgItem getEpgItemFromNow() {

        long now = (int) (new DateTime().getMillis() / 1000);

        if (realmGet$epgItems() == null)
            return null;

        for (EpgItem item : (RealmList<EpgItem>) realmGet$epgItems()) {

            if (item != null && now > item.getStartutc() && now < item.getEndutc()) {
                return item;
            }
        }

        return null;
    }

    public RealmList<EpgItem> getEpgItems() {
        // A null or empty stored list is replaced by a new RealmList that is never assigned to the
        // field, so items added to it are not kept.
        return ListUtils.isEmpty(realmGet$epgItems()) ? new RealmList<>() : realmGet$epgItems();
    }

    public ImageUriBuilder getImageUriBuilder() {

        // Uses the channel id as the image id, with fixed type, ratio and size values.
        return new ImageUriBuilder()
                .setImageId(String.valueOf(realmGet$channelId()))
                .setImageType("500")
                .setRatio(43)
                .setWidth(240)
                .setHeight(360);
    }

    /**
     * Scans the list in order and returns the position of the first item with this EPG id, or -1
     * when no item has it or the list is null.
     */
    public int getIndexOfEpg(long epgId) {

        int size = 0;

        if (realmGet$epgItems() != null)
            size = realmGet$epgItems().size();

        for (int i = 0; i < size; i++) {

            EpgItem item = (EpgItem) realmGet$epgItems().get(i);

            if (item != null) {
                if (item.getIdEpg() == epgId) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int hashCode() {
        // Hashes only the channelId, matching equals, so two objects with the same id land in the
        // same bucket.
        return Objects.hash(realmGet$channelId());
    }

    @Override
    public long realmGet$channelId() {
        return channelId;
    }

    @Override
    public ChannelItem realmGet$channelItem() {
        return channelItem;
    }

    @Override
    public RealmList realmGet$epgItems() {
        return epgItems;
    }

    @Override
    public void realmSet$channelId(long l) {
        channelId = l;
    }

    @Override
    public void realmSet$channelItem(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    @Override
    public void realmSet$epgItems(RealmList realmList) {
        epgItems = realmList;
    }

    public void setChannelId(long channelId) {
        realmSet$channelId(channelId);
    }

    public void setChannelItem(ChannelItem channelItem) {
        realmSet$channelItem(channelItem);
    }

    public void setEpgItems(RealmList<EpgItem> epgItems) {
        realmSet$epgItems(epgItems);
    }

    @Override
    public String toString() {
        // Prints the channel id, then the ChannelItem's own text, or nothing after the dash when
        // no item is set.
        return String.valueOf(realmGet$channelId()) + " - " + (realmGet$channelItem() != null ? realmGet$channelItem().toString() : "");
    }
}
