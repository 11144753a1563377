/*
 * Holds one programme-guide entry. Gson fills it from JSON using the @SerializedName keys, Realm
 * stores it, and Android components pass it around as a Parcelable. Every public getter and setter
 * goes through the realmGet$/realmSet$ pair for its field, so a Realm proxy can redirect access
 * while plain instances read the fields directly. Start and end times are kept as seconds since
 * the epoch and multiplied by 1000 before they reach Date, DateTime or DateUtils, while duration
 * is read as milliseconds. Catch-up, image and URI lookups walk directMetadata down to its
 * DirectMetadataEpg, and fall back to -1, an empty string or null when any link in that chain is
 * missing.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_restservice_pojo_livetv_epg_EpgItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import od.ImageUriBuilder;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

import utils.DateUtils;
import sd.StringUtils;

public class EpgItem extends RealmObject implements Parcelable, tv_cybedex_tucano_common_restservice_pojo_livetv_epg_EpgItemRealmProxyInterface {

    /**
     * Nested metadata. It is null for an item rebuilt from a Parcel and an empty container for an
     * item made by EpgItemFactory, so every lookup through it has to check each level.
     */
    @SerializedName("direct_metadata")
    private JsonContainer directMetadata;

    @SerializedName("rating")
    private int rating;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("title")
    private String title;

    @SerializedName("pageduration")
    private int pageduration;

    @SerializedName("id_epg")
    private long idEpg;

    /**
     * Read as milliseconds by getDurationMinutes, unlike the start and end times, which are
     * seconds.
     */
    @SerializedName("duration")
    private long duration;

    @SerializedName("genre")
    private String genre;

    /**
     * Seconds since the epoch, like startutc; isLive treats zero as unset.
     */
    @SerializedName("endutc")
    private long endutc;

    @SerializedName("id_channel")
    private int idChannel;

    @SerializedName("universal_id")
    private String universalId;

    @SerializedName("startutc")
    private long startutc;

    /**
     * Boxed so that JSON without the key leaves null; isCatchUpEnabled and isStartOver both read
     * null as false.
     */
    @SerializedName("catchupEnabled")
    private Boolean isCatchUp;

    @SerializedName("startoverEnabled")
    private Boolean isStartOver;

    public static final Creator<EpgItem> CREATOR = new Creator<EpgItem>() {
        @Override
        public EpgItem createFromParcel(Parcel in) {
            return new EpgItem(in);
        }

        @Override
        public EpgItem[] newArray(int size) {
            return new EpgItem[size];
        }
    };

    public static final int DEFAULT_WIDTH = 480;
    public static final int DEFAULT_HEIGHT = 270;

    public EpgItem() {
        // Lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads seven fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later value. Synopsis, rating, universal id, metadata and
     * both flags are not carried, so a copy made from a Parcel has null metadata, -1 from
     * getCatchUp and false flags.
     */
    public EpgItem(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$endutc(in.readLong());
        realmSet$startutc(in.readLong());
        realmSet$title(in.readString());
        realmSet$duration(in.readLong());
        realmSet$idEpg(in.readLong());
        realmSet$genre(in.readString());
        realmSet$idChannel(in.readInt());
    }


    /**
     * Returns false without asking DateUtils when either bound is zero. Otherwise it passes both
     * bounds as milliseconds, so a startutc of 1700000000 becomes 1700000000000.
     */
    public boolean isLive() {
        if (getStartutc() != 0 && getEndutc() != 0)
            return DateUtils.INSTANCE.isLiveBetween(getStartutc() * 1000L, getEndutc() * 1000L);
        else return false;
    }


    public JsonContainer getDirectMetadata() {
        return realmGet$directMetadata();
    }

    public int getRating() {
        return realmGet$rating();
    }

    public String getSynopsis() {
        // Whatever StringUtils treats as empty is normalised to ""; any other value passes through
        // unchanged.
        if (StringUtils.INSTANCE.isEmpty(realmGet$synopsis()))
            return "";
        else return realmGet$synopsis();
    }

    public String getTitle() {
        // Only the exact text "N/A" is blanked; a null title is still returned as null.
        if (realmGet$title() != null && realmGet$title().equals("N/A"))
            return "";
        else return realmGet$title();
    }

    public int getPageduration() {
        return realmGet$pageduration();
    }

    public long getIdEpg() {
        return realmGet$idEpg();
    }

    public long getDuration() {
        return realmGet$duration();
    }

    /**
     * Integer division truncates, so both 5,400,000 ms and 5,459,999 ms give 90 minutes.
     */
    public int getDurationMinutes() {
        return (int) (realmGet$duration() / 60000);
    }

    public long getEndutc() {
        return realmGet$endutc();
    }

    public int getIdChannel() {
        return realmGet$idChannel();
    }

    public String getUniversalId() {
        return realmGet$universalId();
    }

    public long getStartutc() {
        return realmGet$startutc();
    }

    public String getStartToString(Context context) {
        return DateUtils.INSTANCE.formatDateTime(context, getStartutc() * 1000L);
    }

    public String getEndToStarting(Context context) {
        return DateUtils.INSTANCE.formatDateTime(context, getEndutc() * 1000L);
    }

    public int getProgressFromNow() {
        // Gives whole minutes from the start to the current time as Joda counts them, and is
        // negative for a programme that has not begun; a start 150 seconds ago yields 2.
        return Minutes.minutesBetween(new DateTime(realmGet$startutc() * 1000L), new DateTime()).getMinutes();
    }

    public int getCatchUp() {
        int catchUp = -1;

        // -1 stays when any level is missing. The value from getSACATCHUP is unboxed into the int
        // only after its null check has passed.
        if (getDirectMetadata() != null && getDirectMetadata().getDirectMetadataEpg() != null && getDirectMetadata().getDirectMetadataEpg().getSACATCHUP() != null) {
            catchUp = getDirectMetadata().getDirectMetadataEpg().getSACATCHUP();
        }


        return catchUp;
    }

    public boolean isCatchUpEnabled() {
        return realmGet$isCatchUp() != null && realmGet$isCatchUp();
    }

    public boolean isStartOver() {
        return realmGet$isStartOver() != null && realmGet$isStartOver();
    }

    public String getGenre() {
        return realmGet$genre();
    }

    public String getImageId() {
        // Returns "" when the metadata chain is broken or the id is empty per StringUtils, so
        // callers can test for emptiness instead of null.
        if (getDirectMetadata() == null || getDirectMetadata().getDirectMetadataEpg() == null || StringUtils.INSTANCE.isEmpty(getDirectMetadata().getDirectMetadataEpg().getADIMAGEID())) {
            return "";
        } else return getDirectMetadata().getDirectMetadataEpg().getADIMAGEID();
    }

    public ImageUriBuilder getEpgUriBuilder(int width, int height) {
        // Unlike getImageId this checks only for null, so an empty id still produces a builder.
        // The image type and ratio are fixed values, identical in both overloads.
        if (getDirectMetadata() == null || getDirectMetadata().getDirectMetadataEpg() == null || getDirectMetadata().getDirectMetadataEpg().getADIMAGEID() == null) {
            return null;
        }

        return (new ImageUriBuilder()).setImageId(String.valueOf(getDirectMetadata().getDirectMetadataEpg().getADIMAGEID())).setImageType("500").setWidth(width).setHeight(height).setRatio(169);
    }

    /**
     * Builds the same request as the two-argument form but from an id the caller supplies,
     * returning null for any id StringUtils treats as empty.
     */
    public ImageUriBuilder getEpgUriBuilder(int width, int height, String imageId) {
        if (StringUtils.INSTANCE.isEmpty(imageId))
            return null;

        return (new ImageUriBuilder()).setImageId(imageId).setImageType("500").setWidth(width).setHeight(height).setRatio(169);
    }

    public void setDirectMetadata(JsonContainer directMetadata) {
        realmSet$directMetadata(directMetadata);
    }

    public void setRating(int rating) {
        realmSet$rating(rating);
    }

    public void setSynopsis(String synopsis) {
        realmSet$synopsis(synopsis);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setPageduration(int pageduration) {
        realmSet$pageduration(pageduration);
    }

    public void setIdEpg(long idEpg) {
        realmSet$idEpg(idEpg);
    }

    public void setDuration(long duration) {
        realmSet$duration(duration);
    }

    public void setEndutc(long endutc) {
        realmSet$endutc(endutc);
    }

    public void setIdChannel(int idChannel) {
        realmSet$idChannel(idChannel);
    }

    public void setUniversalId(String universalId) {
        realmSet$universalId(universalId);
    }

    public void setStartutc(long startutc) {
        realmSet$startutc(startutc);
    }

    public void setGenre(String genre) {
        realmSet$genre(genre);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(realmGet$endutc());
        dest.writeLong(realmGet$startutc());
        dest.writeString(realmGet$title());
        dest.writeLong(realmGet$duration());
        dest.writeLong(realmGet$idEpg());
        dest.writeString(realmGet$genre());
        dest.writeInt(realmGet$idChannel());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof EpgItem)) {
            return false;
        }

        EpgItem other = (EpgItem) o;
        return realmGet$idEpg() == other.realmGet$idEpg();
    }

    @Override
    public int hashCode() {
        return Objects.hash(realmGet$idEpg());
    }

    @Override
    public String toString() {
        // A new formatter is created on each call and formats in the JVM default time zone, so the
        // same item prints different hours on devices set to different zones.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date start = new Date(realmGet$startutc() * 1000L);
        Date end = new Date(realmGet$endutc() * 1000L);

        return sdf.format(start) + " - " + sdf.format(end);
    }

    /**
     * The realmGet$/realmSet$ pairs from here down are the only code that touches the fields
     * directly; a Realm proxy overrides them to read and write the managed object instead.
     */
    @Override
    public JsonContainer realmGet$directMetadata() {
        return directMetadata;
    }

    @Override
    public int realmGet$rating() {
        return rating;
    }

    @Override
    public String realmGet$synopsis() {
        return synopsis;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$pageduration() {
        return pageduration;
    }

    @Override
    public long realmGet$idEpg() {
        return idEpg;
    }

    @Override
    public long realmGet$duration() {
        return duration;
    }

    @Override
    public String realmGet$genre() {
        return genre;
    }

    @Override
    public long realmGet$endutc() {
        return endutc;
    }

    @Override
    public int realmGet$idChannel() {
        return idChannel;
    }

    @Override
    public String realmGet$universalId() {
        return universalId;
    }

    @Override
    public long realmGet$startutc() {
        return startutc;
    }

    @Override
    public Boolean realmGet$isCatchUp() {
        return isCatchUp;
    }

    @Override
    public Boolean realmGet$isStartOver() {
        return isStartOver;
    }

    @Override
    public void realmSet$directMetadata(JsonContainer directMetadata) {
        this.directMetadata = directMetadata;
    }

    @Override
    public void realmSet$rating(int rating) {
        this.rating = rating;
    }

    @Override
    public void realmSet$synopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$pageduration(int pageduration) {
        this.pageduration = pageduration;
    }

    @Override
    public void realmSet$idEpg(long idEpg) {
        this.idEpg = idEpg;
    }

    @Override
    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    @Override
    public void realmSet$genre(String genre) {
        this.genre = genre;
    }

    @Override
    public void realmSet$endutc(long endutc) {
        this.endutc = endutc;
    }

    @Override
    public void realmSet$idChannel(int idChannel) {
        this.idChannel = idChannel;
    }

    @Override
    public void realmSet$universalId(String universalId) {
        this.universalId = universalId;
    }

    @Override
    public void realmSet$startutc(long startutc) {
        this.startutc = startutc;
    }

    @Override
    public void realmSet$isCatchUp(Boolean isCatchUp) {
        this.isCatchUp = isCatchUp;
    }

    @Override
    public void realmSet$isStartOver(Boolean isStartOver) {
        this.isStartOver = isStartOver;
    }
}
