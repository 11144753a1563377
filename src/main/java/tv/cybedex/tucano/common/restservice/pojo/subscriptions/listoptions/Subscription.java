/*
 * Holds one subscription option as a record that Realm can store, that Gson can fill from JSON and
 * that Android can pass between components as a Parcel. Two constructors copy fields from either
 * list DTO. The Parcel constructor rebuilds an instance field by field, in exactly the order
 * writeToParcel writes them, with a marker byte before each nullable number. equals and hashCode
 * rest only on idOption. isUpToDate decides from the validity bounds and statusId whether the
 * option counts as current, and getOptionsUrl turns idOption into an image request.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;
import java.util.Objects;

import od.ImageUriBuilder;

public class Subscription extends RealmObject implements Parcelable {

    @SerializedName("priceWithVat")
    private String priceWithVat;

    @SerializedName("vatRate")
    private String vatRate;

    @SerializedName("priceType")
    private String priceType;

    /**
     * -1 stands for an option with no id; the no-argument and Parcel constructors also set it
     * explicitly.
     */
    @SerializedName("idOption")
    private Integer idOption = -1;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("validFrom")
    private Integer validFrom;

    @SerializedName("type")
    private String type;

    /**
     * Primitive, so a missing JSON value leaves 0 here.
     */
    @SerializedName("vatAmount")
    private int vatAmount;

    @SerializedName("objectIds")
    private ObjectId objectIds;

    @SerializedName("isFta")
    private RealmList<Object> isFta;

    @SerializedName("name")
    private String name;

    @SerializedName("adult")
    private boolean adult;

    @SerializedName("record_retention")
    private Object recordRetention;

    @SerializedName("priceWithoutVat")
    private Float priceWithoutVat;

    @SerializedName("validTo")
    private Integer validTo;

    /**
     * Read from the JSON key "ExternalId" with a capital E, whereas SubscriptionsAvailableDto
     * reads "externalId".
     */
    @SerializedName("ExternalId")
    private RealmList<ExternalId> externalId;

    @SerializedName("priceDetails")
    private PriceDetail priceDetail;

    /**
     * Null means no flag was received; getIsVisible then reports true.
     */
    @SerializedName("visible")
    private Boolean isVisible;

    @SerializedName("downloadContent")
    private Boolean downloadContent;

    private Integer statusId;

    /**
     * Copies an available-options DTO. adult, isFta, recordRetention, priceWithoutVat, visibility
     * and statusId are not copied, so they stay false or null; getPriceWithoutVat then gives 0f
     * and getIsVisible gives true.
     */
    public Subscription(SubscriptionsAvailableDto dto) {
        setPriceWithVat(dto.getPriceWithVat());
        setVatRate(dto.getVatRate());
        setPriceType(dto.getPriceType());
        setIdOption(dto.getIdOption());
        setSynopsis(dto.getSynopsis());
        setValidFrom(dto.getValidFrom());
        setValidTo(dto.getValidTo());
        setType(dto.getType());

        setObjectIds(dto.getObjectIds());
        // A fresh RealmList is filled because the field must be a RealmList; this DTO's getter
        // returns an empty list instead of null, so addAll always gets a list.
        externalId = new RealmList<>();
        externalId.addAll(dto.getExternalId());

        setName(dto.getName());
        setVatAmount(dto.getVatAmount());
        priceDetail = dto.getPriceDetail();
        downloadContent = dto.getDownloadContent();
    }

    /**
     * Same copy as the constructor above, plus the visibility flag, which only this DTO supplies.
     */
    public Subscription(SubscriptionsDto dto) {
        setPriceWithVat(dto.getPriceWithVat());
        setVatRate(dto.getVatRate());
        setPriceType(dto.getPriceType());
        setIdOption(dto.getIdOption());
        setSynopsis(dto.getSynopsis());
        setValidFrom(dto.getValidFrom());
        setValidTo(dto.getValidTo());
        setType(dto.getType());

        setObjectIds(dto.getObjectIds());
        externalId = new RealmList<>();
        externalId.addAll(dto.getExternalId());

        setName(dto.getName());
        setVatAmount(dto.getVatAmount());
        priceDetail = dto.getPriceDetail();
        setVisible(dto.getIsVisible());
        downloadContent = dto.getDownloadContent();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    /**
     * Unboxes idOption, so idOption must be non-null when this is called.
     */
    public int getIdOption() {
        return idOption;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getPriceWithVat() {
        return priceWithVat;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getType() {
        return type;
    }

    public String getVatRate() {
        return vatRate;
    }

    public List<ExternalId> getExternalId() {
        return externalId;
    }

    public ObjectId getObjectIds() {
        return objectIds;
    }

    public PriceDetail getPriceDetail() {
        return priceDetail;
    }

    public boolean isAdult() {
        return adult;
    }

    public Boolean getDownloadContent() {
        return downloadContent;
    }

    public void setIdOption(int idOption) {
        this.idOption = idOption;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setPriceWithVat(String priceWithVat) {
        this.priceWithVat = priceWithVat;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObjectIds(ObjectId objectIds) {
        this.objectIds = objectIds;
    }

    public void setRecordRetention(Object recordRetention) {
        this.recordRetention = recordRetention;
    }

    public void setValidFrom(Integer validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(Integer validTo) {
        this.validTo = validTo;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsFta(RealmList<Object> isFta) {
        this.isFta = isFta;
    }

    public void setPriceWithoutVat(float priceWithoutVat) {
        this.priceWithoutVat = priceWithoutVat;
    }

    public void setVatRate(String vatRate) {
        this.vatRate = vatRate;
    }

    public void setVatAmount(int vatAmount) {
        this.vatAmount = vatAmount;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constant image type that getOptionsUrl places into its request.
     */
    public int getImageType() {
        return 110;
    }

    /**
     * Builds an image request keyed by the id in text form; for example id 42 gives image id "42"
     * and image type "110", at 320 by 180 with ratio value 169.
     */
    public ImageUriBuilder getOptionsUrl() {
        return new ImageUriBuilder()
                .setImageId(String.valueOf(getIdOption()))
                .setImageType(getImageType() + "")
                .setWidth(320)
                .setHeight(180)
                .setRatio(169);
    }

    /**
     * Checks in this order. No validFrom gives false. A validFrom with no validTo gives true
     * without looking at statusId. With both bounds set, only a statusId equal to
     * OfferStatus.ACTIVE's value gives true, while null, TERMINATED or any other status gives
     * false. For example validFrom 100, validTo 200 and statusId null returns false. The bound
     * values are never compared to a time.
     */
    public boolean isUpToDate() {
        if (getValidFrom() == null) {
            return false;
        }
        if (getValidTo() == null) {
            return true;
        }
        if (getStatusId() == null) {
            return false;
        }

        // statusId is unboxed for this comparison, so the null check above must come first.
        if (getStatusId() == OfferStatus.ACTIVE.getValue()) {
            return true;
        }

        if (getStatusId() == OfferStatus.TERMINATED.getValue()) {
            return false;
        }

        return false;
    }

    /**
     * Two subscriptions are equal when their idOption values match, whatever their other fields;
     * hashCode uses the same single field so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        Subscription that = (Subscription) o;
        return idOption.equals(that.idOption);
    }

    @Override
    public int hashCode() {
        return Objects.hash(idOption);
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "priceWithVat = '" + getPriceWithVat() + '\'' +
                ",downloadContent = '" + getDownloadContent() + '\'' +
                ",vatRate = '" + getVatRate() + '\'' +
                ",priceType = '" + getPriceType() + '\'' +
                ",idOption = '" + idOption + '\'' +
                ",synopsis = '" + getSynopsis() + '\'' +
                ",validFrom = '" + getValidFrom() + '\'' +
                ",type = '" + getType() + '\'' +
                ",vatAmount = '" + getVatAmount() + '\'' +
                ",objectIds = '" + getObjectIds() + '\'' +
                ",isFta = '" + isFta + '\'' +
                ",name = '" + getName() + '\'' +
                ",adult = '" + isAdult() + '\'' +
                ",record_retention = '" + recordRetention + '\'' +
                ",priceWithoutVat = '" + priceWithoutVat + '\'' +
                ",validTo = '" + getValidTo() + '\'' +
                ",isVisible = '" + isVisible + '\'' +
                "}";
    }

    /**
     * The Parcel constructor reads these values back one for one, so adding or moving a field
     * needs the same change in both places. Nullable Integers and the Float get a 1 byte followed
     * by the value, or a lone 0 byte when null. isFta and recordRetention are not written, so they
     * come back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getPriceWithVat());
        dest.writeString(getVatRate());
        dest.writeString(getPriceType());

        /* PARCELABLE YOU 'CAN'T' BE NULL :) */
        if (idOption == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(getIdOption());
        }

        dest.writeString(getSynopsis());

        /* PARCELABLE YOU 'CAN'T' BE NULL :) */
        if (getValidFrom() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(getValidFrom());
        }

        dest.writeString(getType());
        dest.writeInt(getVatAmount());
        dest.writeString(getName());
        dest.writeParcelable(getObjectIds(), flags);
        dest.writeByte((byte) (isAdult() ? 1 : 0));

        /* PARCELABLE YOU 'CAN'T' BE NULL :) */
        if (priceWithoutVat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(getPriceWithoutVat());
        }

        if (getValidTo() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(getValidTo());
        }

        dest.writeTypedList(getExternalId());
        dest.writeParcelable(getPriceDetail(), 0);

        // These defaults are only written out; this object keeps its null values. A null
        // isVisible is written as true, a null statusId as 0 and a null downloadContent as false.
        dest.writeInt(getIsVisible() ? 1 : 0);

        dest.writeInt(getStatusId() == null ? 0 : getStatusId());
        dest.writeInt(getDownloadContent() != null && getDownloadContent() ? 1 : 0);

    }

    /**
     * No-argument constructor, which Realm requires for its model classes; sets the -1 placeholder
     * id.
     */
    public Subscription() {
        setIdOption(-1);
    }

    /**
     * idOption is first reset to -1, then set to null if its marker byte is 0.
     */
    protected Subscription(Parcel in) {
        setIdOption(-1);
        setPriceWithVat(in.readString());
        setVatRate(in.readString());
        setPriceType(in.readString());

        if(in.readByte() == 0) {
            idOption = null;
        } else {
            setIdOption(in.readInt());
        }
        setSynopsis(in.readString());
        if(in.readByte() == 0) {
            setValidFrom(null);
        } else {
            setValidFrom(in.readInt());
        }
        setType(in.readString());
        setVatAmount(in.readInt());
        setName(in.readString());
        // Class loaders are passed so the nested Parcelable classes can be found while reading.
        setObjectIds(in.readParcelable(ObjectId.class.getClassLoader()));
        setAdult(in.readByte() != 0);
        if (in.readByte() == 0) {
            priceWithoutVat = null;
        } else {
            setPriceWithoutVat(in.readFloat());
        }
        if (in.readByte() == 0) {
            setValidTo(null);
        } else {
            setValidTo(in.readInt());
        }

        // A new RealmList wraps the typed list read back through ExternalId.CREATOR.
        externalId = new RealmList<>();
        externalId.addAll(in.createTypedArrayList(ExternalId.CREATOR));
        priceDetail = in.readParcelable(PriceDetail.class.getClassLoader());
        // Values that were written as defaults come back as real values. A copy of an object with
        // a null statusId therefore holds 0, and isUpToDate on that copy, with both bounds set,
        // returns false through the final branch rather than the null check.
        setVisible(in.readInt() == 1);
        setStatusId(in.readInt());
        downloadContent = in.readInt() == 1 ? true : false;
    }

    public String getName() {
        return name;
    }

    public List<Object> getIsFta() {
        return isFta;
    }

    /**
     * A missing price reads as 0f.
     */
    public float getPriceWithoutVat() {
        return priceWithoutVat == null ? 0f : priceWithoutVat;
    }

    public Object getRecordRetention() {
        return recordRetention;
    }

    public int getVatAmount() {
        return vatAmount;
    }

    public Integer getValidTo() {
        return validTo;
    }

    public Integer getValidFrom() {
        return validFrom;
    }

    /**
     * Unflagged options count as visible.
     */
    public Boolean getIsVisible() {
        if(isVisible == null) {
            return true;
        } else {
            return isVisible;
        }
    }


}
