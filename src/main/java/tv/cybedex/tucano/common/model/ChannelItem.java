/*
 * Channel record that Realm can store and Android can pass in a Parcel. It is filled from a
 * category, a home-content item, a channel listing or a parcel, and each source sets a different
 * subset of fields. Public getters and setters go through the realmGet$/realmSet$ pair rather than
 * the fields directly. The LCN is kept as a string and parsed on demand, equality and hashing use
 * six fields only, and the logo builders turn the channel id into image requests.
 */
package tv.cybedex.tucano.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import extensions.BooleanUtils;

import od.ImageUriBuilder;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_model_ChannelItemRealmProxyInterface;

import java.util.Comparator;
import java.util.Objects;

import utils.ListUtils;

import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.Content;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.ChannelsItem;
import tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels.OttConfiguration;

public class ChannelItem extends RealmObject implements tv_cybedex_tucano_common_model_ChannelItemRealmProxyInterface, Parcelable {

        /**
         * Image types chosen by getLogoId: 540 for catch-up logos, 100 otherwise.
         */
        public static final int CHANNEL_LOGO_ID_CATCH_UP = 540;
    public static final int CHANNEL_LOGO_ID_NO_CATCH_UP = 100;
    /**
     * Orders by the parsed LCN; a missing or unparseable LCN counts as -1, so "" sorts before
     * "12".
     */
    public static final Comparator<ChannelItem> COMPARATOR_CHANNEL_LCN = (channelItem, channelItem1) -> Integer.compare(channelItem.getLcn(), channelItem1.getLcn());
    /**
     * Rebuilds an item through the parcel constructor, which must read fields in writeToParcel's
     * order.
     */
    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel in) {
            return new ChannelItem(in);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
    private long idChannel;
    private String name;
    private String channelType;
    private boolean allowRecording;
    private boolean allowTimeshift;
    private boolean isFta;
    private boolean isRadio;
    private String link;
    private String channelDefinition;
    /**
     * Nullable; in a parcel it is preceded by a presence byte.
     */
    private Integer localizeNumber;

    private int moralityLevel;
    private boolean parentalControl;
    private String synopsis;
    /**
     * Stays null unless a ChannelsItem with at least one tag built this item.
     */
    private RealmList<String> tags;

    /**
     * Three-state: true, false or unknown (null), kept apart in the parcel by the bytes 1, 0 and
     * 2.
     */
    private Boolean isSubscribed;

    private String lcn;

    /**
     * Neither this nor tags is written to a parcel, so a parceled copy has both null.
     */
    private OttConfiguration ottConfiguration;

    /**
     * Every constructor starts lcn at "", so an item that never receives an LCN reports -1 from
     * getLcn.
     */
    public ChannelItem() {
        realmSet$lcn("");
    }

    /**
     * Reads the exact sequence writeToParcel writes; any change to one side must be mirrored in
     * the other.
     */
    protected ChannelItem(Parcel in) {
        realmSet$lcn("");
        realmSet$idChannel(in.readLong());
        realmSet$name(in.readString());
        realmSet$channelType(in.readString());
        realmSet$allowRecording(in.readByte() != 0);
        realmSet$allowTimeshift(in.readByte() != 0);
        realmSet$isFta(in.readByte() != 0);
        // Presence byte 0 means null; otherwise the next int is the value.
        realmSet$localizeNumber(in.readByte() == 0 ? null : in.readInt());
        realmSet$moralityLevel(in.readInt());
        realmSet$link(in.readString());
        realmSet$parentalControl(in.readByte() != 0);
        realmSet$channelDefinition(in.readString());
        realmSet$synopsis(in.readString());
        realmSet$isRadio(in.readByte() != 0);
        // A byte of 2 stands for an unknown subscription state.
        byte tmpIsSubscribed = in.readByte();
        realmSet$isSubscribed(tmpIsSubscribed == 2 ? null : tmpIsSubscribed != 0);
        realmSet$lcn(in.readString());
    }

    /**
     * Takes id, name and order; an order of 7 becomes lcn "7" and getLcn then returns 7.
     */
    public ChannelItem(BasicCategory basicCategory) {
        realmSet$lcn("");
        realmSet$idChannel(basicCategory.getId());
        realmSet$name(basicCategory.getName());
        realmSet$lcn(basicCategory.getOrder() + "");
    }

    /**
     * Uses the first entry of the home content and sets only id, name, type and the recording,
     * timeshift and FTA flags; lcn stays "".
     */
    public ChannelItem(HomeContentItem homeContent) {
        realmSet$lcn("");
        Content content = homeContent.getContent().get(0).getContent();
        realmSet$idChannel(content.getIdChannel());
        realmSet$name(content.getName());
        realmSet$channelType(content.getType());
        realmSet$allowRecording(content.isAllowRecording());
        realmSet$allowTimeshift(content.isAllowTimeshift());
        realmSet$isFta(content.isIsFta());
    }

    /**
     * Fullest mapping, copying almost every field from a channel listing.
     */
    public ChannelItem(ChannelsItem channelsItem) {
        realmSet$lcn("");
        realmSet$idChannel(channelsItem.getIdChannel());
        realmSet$name(channelsItem.getName());
        realmSet$channelType(channelsItem.getType());
        realmSet$allowRecording(channelsItem.isAllowRecording());
        realmSet$allowTimeshift(channelsItem.isAllowTimeshift());
        realmSet$isFta(channelsItem.isIsFta());
        realmSet$localizeNumber(channelsItem.getLocalizeNumber());

        realmSet$ottConfiguration(channelsItem.getOttConfiguration());
        realmSet$moralityLevel(channelsItem.getMoralityLevel());
        realmSet$isRadio(channelsItem.isIsRadio());
        // A null subscription flag from the listing becomes false, so items built here are never
        // in the unknown state.
        realmSet$isSubscribed(channelsItem.getIsSubscribed() != null && BooleanUtils.Companion.isTrue(channelsItem.getIsSubscribed()));
        realmSet$synopsis(channelsItem.getSynopsis());
        // Tags are copied into a fresh RealmList only when the source list is non-empty.
        if (!ListUtils.isEmpty(channelsItem.getTags())) {
            realmSet$tags(new RealmList<>());
            realmGet$tags().addAll(channelsItem.getTags());
        }
        realmSet$link(channelsItem.getLink());
        realmSet$parentalControl(channelsItem.isParentalControl());
        // Overwrites the initial ""; a null from the source is still safe because getLcn maps null
        // to -1.
        realmSet$lcn(channelsItem.getLcn());
    }


    public static String getChannelRadioCover() {
        return "channel_radio";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only id, radio flag, name, synopsis, tags and subscription state are compared; two items
     * differing in link or LCN still count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ChannelItem)) {
            return false;
        }
        ChannelItem other = (ChannelItem) obj;
        return realmGet$idChannel() == other.realmGet$idChannel()
                && realmGet$isRadio() == other.realmGet$isRadio()
                && Objects.equals(realmGet$name(), other.realmGet$name())
                && Objects.equals(realmGet$synopsis(), other.realmGet$synopsis())
                && Objects.equals(realmGet$tags(), other.realmGet$tags())
                && Objects.equals(realmGet$isSubscribed(), other.realmGet$isSubscribed());
    }

    public String getChannelType() {
        return realmGet$channelType();
    }

    /**
     * EPG logos always use the non-catch-up type and a fixed 120×120 size with ratio 43; channel
     * 42 gives image id "42" and type "100".
     */
    public ImageUriBuilder getEpgLogoUriBuilder() {
        return new ImageUriBuilder()
                .setImageId(String.valueOf(getIdChannel()))
                .setImageType(getLogoId(false) + "")
                .setWidth(120)
                .setHeight(120)
                .setRatio(43);
    }

    public long getIdChannel() {
        return realmGet$idChannel();
    }

    /**
     * Returns -1 for null, empty or unparseable text; "5a" and " 5" both give -1, because
     * Integer.parseInt does not trim.
     */
    public int getLcn() {
        if (realmGet$lcn() == null || realmGet$lcn().length() == 0)
            return -1;
        try {
            return Integer.parseInt(realmGet$lcn());
        } catch (Exception e) {
            return -1;
        }
    }


    public String getLink() {
        return realmGet$link();
    }

    public Integer getLocalizeNumber() {
        return realmGet$localizeNumber();
    }

    public int getLogoId(boolean isCatchUp) {
        return isCatchUp ? CHANNEL_LOGO_ID_CATCH_UP : CHANNEL_LOGO_ID_NO_CATCH_UP;
    }

    /**
     * Square logo of the given width with ratio 169; the type is "540" when isCatchUp is set,
     * otherwise "100".
     */
    public ImageUriBuilder getLogoUriBuilder(int width, boolean isCatchUp) {
        return new ImageUriBuilder()
                .setImageId(String.valueOf(getIdChannel()))
                .setImageType(getLogoId(isCatchUp) + "")
                .setWidth(width)
                .setHeight(width)
                .setRatio(169);
    }

    public int getMoralityLevel() {
        return realmGet$moralityLevel();
    }

    public String getName() {
        return realmGet$name();
    }

    public OttConfiguration getOttConfiguration() {
        return realmGet$ottConfiguration();
    }

    public Boolean getSubscribed() {
        return realmGet$isSubscribed();
    }

    public String getSynopsis() {
        return realmGet$synopsis();
    }

    public RealmList<String> getTags() {
        return realmGet$tags();
    }

    /**
     * Hashes the same six fields equals compares, so equal items get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(realmGet$idChannel(), realmGet$name(), realmGet$synopsis(), realmGet$isRadio(), realmGet$tags(), realmGet$isSubscribed());
    }


    public boolean isAllowRecording() {
        return realmGet$allowRecording();
    }

    public boolean isAllowTimeshift() {
        return realmGet$allowTimeshift();
    }


    public boolean isFta() {
        return realmGet$isFta();
    }

    public boolean isParentalControl() {
        return realmGet$parentalControl();
    }

    public boolean isRadio() {
        return realmGet$isRadio();
    }

    /**
     * These realmGet$ and realmSet$ methods read and write the backing fields with no extra logic.
     */
    @Override
    public boolean realmGet$allowRecording() {
        return allowRecording;
    }

    @Override
    public boolean realmGet$allowTimeshift() {
        return allowTimeshift;
    }

    @Override
    public String realmGet$channelDefinition() {
        return channelDefinition;
    }

    @Override
    public String realmGet$channelType() {
        return channelType;
    }

    @Override
    public long realmGet$idChannel() {
        return idChannel;
    }

    @Override
    public boolean realmGet$isFta() {
        return isFta;
    }

    @Override
    public boolean realmGet$isRadio() {
        return isRadio;
    }

    @Override
    public Boolean realmGet$isSubscribed() {
        return isSubscribed;
    }

    @Override
    public String realmGet$lcn() {
        return lcn;
    }

    @Override
    public String realmGet$link() {
        return link;
    }

    @Override
    public Integer realmGet$localizeNumber() {
        return localizeNumber;
    }

    @Override
    public int realmGet$moralityLevel() {
        return moralityLevel;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public OttConfiguration realmGet$ottConfiguration() {
        return ottConfiguration;
    }

    @Override
    public boolean realmGet$parentalControl() {
        return parentalControl;
    }

    @Override
    public String realmGet$synopsis() {
        return synopsis;
    }

    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    @Override
    public void realmSet$allowRecording(boolean allowRecording) {
        this.allowRecording = allowRecording;
    }

    @Override
    public void realmSet$allowTimeshift(boolean allowTimeshift) {
        this.allowTimeshift = allowTimeshift;
    }

    @Override
    public void realmSet$channelDefinition(String channelDefinition) {
        this.channelDefinition = channelDefinition;
    }

    @Override
    public void realmSet$channelType(String channelType) {
        this.channelType = channelType;
    }

    @Override
    public void realmSet$idChannel(long idChannel) {
        this.idChannel = idChannel;
    }

    @Override
    public void realmSet$isFta(boolean isFta) {
        this.isFta = isFta;
    }

    @Override
    public void realmSet$isRadio(boolean isRadio) {
        this.isRadio = isRadio;
    }

    @Override
    public void realmSet$isSubscribed(Boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    @Override
    public void realmSet$lcn(String lcn) {
        this.lcn = lcn;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$localizeNumber(Integer localizeNumber) {
        this.localizeNumber = localizeNumber;
    }

    @Override
    public void realmSet$moralityLevel(int moralityLevel) {
        this.moralityLevel = moralityLevel;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ottConfiguration(OttConfiguration ottConfiguration) {
        this.ottConfiguration = ottConfiguration;
    }

    @Override
    public void realmSet$parentalControl(boolean parentalControl) {
        this.parentalControl = parentalControl;
    }

    @Override
    public void realmSet$synopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    /**
     * Takes an int, widened to the long id.
     */
    public void setIdChannel(int idChannel) {
        realmSet$idChannel(idChannel);
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    public void setMoralityLevel(int moralityLevel) {
        realmSet$moralityLevel(moralityLevel);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setParentalControl(boolean parentalControl) {
        realmSet$parentalControl(parentalControl);
    }

    public void setRadio(boolean radio) {
        realmSet$isRadio(radio);
    }

    public void setSynopsis(String synopsis) {
        realmSet$synopsis(synopsis);
    }

    public void setTags(RealmList<String> tags) {
        realmSet$tags(tags);
    }

    /**
     * Shows just the name, which can be null.
     */
    @Override
    public String toString() {
        return realmGet$name();
    }

    /**
     * Field order here is the contract read back by the parcel constructor; tags and
     * ottConfiguration are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(realmGet$idChannel());
        dest.writeString(realmGet$name());
        dest.writeString(realmGet$channelType());
        dest.writeByte((byte) (realmGet$allowRecording() ? 1 : 0));
        dest.writeByte((byte) (realmGet$allowTimeshift() ? 1 : 0));
        dest.writeByte((byte) (realmGet$isFta() ? 1 : 0));
        // Presence byte: 0 alone for null, or 1 followed by the int.
        if (realmGet$localizeNumber() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(realmGet$localizeNumber());
        }
        dest.writeInt(realmGet$moralityLevel());
        dest.writeString(realmGet$link());
        dest.writeByte((byte) (realmGet$parentalControl() ? 1 : 0));
        dest.writeString(realmGet$channelDefinition());
        dest.writeString(realmGet$synopsis());
        dest.writeByte((byte) (realmGet$isRadio() ? 1 : 0));
        // Writes 2 for an unknown subscription, 1 for true and 0 for false.
        dest.writeByte(realmGet$isSubscribed() == null ? (byte) 2 : realmGet$isSubscribed() ? (byte) 1 : 0);
        dest.writeString(realmGet$lcn());
    }

}
