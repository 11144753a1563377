/*
 * Carries one available subscription option as Gson parses it from JSON, for the Subscription
 * constructor that copies it into a storable record. Getters and setters give plain access. A few
 * getters substitute defaults for missing values so the copy step gets usable data.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no visibility field, so a Subscription built from this class leaves its visibility null.
 */
public class SubscriptionsAvailableDto {

    @SerializedName("priceWithVat")
    private String priceWithVat;

    @SerializedName("vatRate")
    private String vatRate;

    @SerializedName("priceType")
    private String priceType;

    /**
     * A JSON null replaces this -1, and getIdOption turns that null back into -1.
     */
    @SerializedName("idOption")
    private Integer idOption = -1;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("validFrom")
    private Integer validFrom;

    @SerializedName("type")
    private String type;

    @SerializedName("vatAmount")
    private int vatAmount;

    @SerializedName("objectIds")
    private ObjectId objectIds;

    /**
     * Declared as a plain List; setIsFta accepts a RealmList, which is a List.
     */
    @SerializedName("isFta")
    private List<Object> isFta;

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
     * Lower-case JSON key, unlike the "ExternalId" key that Subscription reads directly.
     */
    @SerializedName("externalId")
    private List<ExternalId> externalId;

    @SerializedName("priceDetail")
    private PriceDetail priceDetail;

    @SerializedName("downloadContent")
    private Boolean downloadContent;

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

    public ObjectId getObjectIds() {
        return objectIds;
    }

    public String getVatRate() {
        return vatRate;
    }

    /**
     * Returns a new empty list when the key was absent, so Subscription's addAll copy needs no
     * null check; the empty list is not stored back into the field.
     */
    public List<ExternalId> getExternalId() {
        if(externalId == null) {
            return new ArrayList<>();
        }
        return externalId;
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

    /**
     * An explicit null id in the JSON comes back as -1; for example {"idOption": null} gives -1,
     * as does a missing key.
     */
    public int getIdOption() {
        return idOption == null ? -1 : idOption;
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

    /**
     * Same constant image type as Subscription.getImageType.
     */
    public int getImageType() {
        return 110;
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
     * Labels itself "Subscription" and prints raw fields, so a null idOption or priceWithoutVat
     * shows as null instead of the getters' defaults; priceDetail, externalId and downloadContent
     * are left out.
     */
    @Override
    public String toString() {
        return "Subscription{" +
                "priceWithVat = '" + priceWithVat + '\'' +
                ",vatRate = '" + vatRate + '\'' +
                ",priceType = '" + priceType + '\'' +
                ",idOption = '" + idOption + '\'' +
                ",synopsis = '" + synopsis + '\'' +
                ",validFrom = '" + validFrom + '\'' +
                ",type = '" + type + '\'' +
                ",vatAmount = '" + vatAmount + '\'' +
                ",objectIds = '" + objectIds + '\'' +
                ",isFta = '" + isFta + '\'' +
                ",name = '" + name + '\'' +
                ",adult = '" + adult + '\'' +
                ",record_retention = '" + recordRetention + '\'' +
                ",priceWithoutVat = '" + priceWithoutVat + '\'' +
                ",validTo = '" + validTo + '\'' +
                "}";
    }
}
