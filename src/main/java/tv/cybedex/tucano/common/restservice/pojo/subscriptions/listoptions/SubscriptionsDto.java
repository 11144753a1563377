/*
 * Models one subscription option as read from JSON by Gson, with each field filled from the key
 * named in its annotation. Most getters return the stored value, but a few turn missing data into
 * defaults: the option id falls back to -1, the price without VAT to 0, and the external id list
 * to an empty copy. Setters exist for most fields and write straight through. There is no shared
 * state or required call order.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SubscriptionsDto {

	@SerializedName("downloadContent")
	private Boolean downloadContent;

	@SerializedName("externalId")
	private List<ExternalId> externalId;

	@SerializedName("isFta")
	private List<Object> isFta;

	/**
	 * The JSON key is "visible" but the field is named isVisible, so serialization goes by the
	 * annotation and not by the field name.
	 */
	@SerializedName("visible")
	private Boolean isVisible;

	@SerializedName("priceType")
	private String priceType;

	@SerializedName("priceWithVat")
	private String priceWithVat;

	@SerializedName("vatRate")
	private String vatRate;

	/**
	 * If the key is absent, this stays -1. An explicit JSON null replaces it with null, which
	 * getIdOption guards against.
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
	 * This is a primitive, so a missing key leaves it at 0.
	 */
	@SerializedName("vatAmount")
	private int vatAmount;

	@SerializedName("objectIds")
	private ObjectId objectIds;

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

	@SerializedName("priceDetail")
	private PriceDetail priceDetail;

	public Boolean getDownloadContent(){
		return downloadContent;
	}

	/**
	 * Builds a fresh ArrayList on each call, so changes a caller makes to the result never reach
	 * the stored field. A null field gives an empty list rather than null.
	 */
	public List<ExternalId> getExternalId(){
		List<ExternalId> externalIdsList = new ArrayList<>();
		if (externalId != null) {
			for (ExternalId ext : externalId) {
				externalIdsList.add(ext);
			}
		}

		return externalIdsList;
	}

	/**
	 * Unboxing a null Integer into int would throw, so null maps to -1, the same value as the
	 * field's initializer.
	 */
	public int getIdOption() {
		return idOption == null ? -1 : idOption;
	}

	/**
	 * Returns the same fixed value for every instance, whatever the parsed data holds.
	 */
	public int getImageType() {
		return 110;
	}

	public List<Object> getIsFta(){
		return isFta;
	}

	public Boolean getIsVisible(){
		return isVisible;
	}

	public String getName(){
		return name;
	}

	public ObjectId getObjectIds(){
		return objectIds;
	}

	public PriceDetail getPriceDetail() {
		return priceDetail;
	}

	public String getPriceType(){
		return priceType;
	}

	public String getPriceWithVat(){
		return priceWithVat;
	}

	/**
	 * A null Float becomes 0f before unboxing. For example, a response with no priceWithoutVat key
	 * reads as 0.0.
	 */
	public float getPriceWithoutVat(){
		return priceWithoutVat == null ? 0f : priceWithoutVat;
	}

	public Object getRecordRetention(){
		return recordRetention;
	}

	public String getSynopsis(){
		return synopsis;
	}

	public String getType(){
		return type;
	}

	public Integer getValidFrom(){
		return validFrom;
	}

	public Integer getValidTo(){
		return validTo;
	}

	public int getVatAmount(){
		return vatAmount;
	}

	public String getVatRate(){
		return vatRate;
	}

	public boolean isAdult(){
		return adult;
	}

	public void setAdult(boolean adult) {
		this.adult = adult;
	}

	public void setIdOption(int idOption) {
		this.idOption = idOption;
	}

	/**
	 * Accepts only a RealmList, which is a List, so it can go into the plain List field.
	 */
	public void setIsFta(RealmList<Object> isFta) {
		this.isFta = isFta;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectIds(ObjectId objectIds) {
		this.objectIds = objectIds;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setPriceWithVat(String priceWithVat) {
		this.priceWithVat = priceWithVat;
	}

	public void setPriceWithoutVat(float priceWithoutVat) {
		this.priceWithoutVat = priceWithoutVat;
	}

	public void setRecordRetention(Object recordRetention) {
		this.recordRetention = recordRetention;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValidFrom(Integer validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Integer validTo) {
		this.validTo = validTo;
	}

	public void setVatAmount(int vatAmount) {
		this.vatAmount = vatAmount;
	}

	public void setVatRate(String vatRate) {
		this.vatRate = vatRate;
	}

	@Override
	public String toString(){
		// Leaves out downloadContent, externalId and priceDetail.
		return
				"Subscription{" + 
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
				",isVisible = '" + isVisible + '\'' +
			"}";
	}
}
