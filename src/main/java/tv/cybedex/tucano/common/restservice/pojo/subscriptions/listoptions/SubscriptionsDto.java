package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listoptions;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import x7.c_2;

/**
 * Plain data holder for a subscription option. Every getter returns its field as is, except
 * getExternalId.
 */
public class SubscriptionsDto {

	@c_2("downloadContent")
	private Boolean downloadContent;

	@c_2("externalId")
	private List<ExternalId> externalId;

	@c_2("isFta")
	private List<Object> isFta;

	@c_2("visible")
	private Boolean isVisible;

	@c_2("priceType")
	private String priceType;

	@c_2("priceWithVat")
	private String priceWithVat;

	@c_2("vatRate")
	private String vatRate;

	/**
	 * Defaults to -1, so an option that never gets an id reads as -1 rather than 0.
	 */
	@c_2("idOption")
	private Integer idOption = -1;

	@c_2("synopsis")
	private String synopsis;

	@c_2("validFrom")
	private Integer validFrom;

	@c_2("type")
	private String type;

	@c_2("vatAmount")
	private int vatAmount;

	@c_2("objectIds")
	private ObjectId objectIds;

	@c_2("name")
	private String name;

	@c_2("adult")
	private boolean adult;

	@c_2("record_retention")
	private Object recordRetention;

	@c_2("priceWithoutVat")
	private Float priceWithoutVat;

	@c_2("validTo")
	private Integer validTo;

	@c_2("priceDetail")
	private PriceDetail priceDetail;

	public Boolean getDownloadContent(){
		return downloadContent;
	}

	/**
	 * Returns a new list on every call, and an empty one when the field is null. Changes to the
	 * returned list never reach this object, but its elements are shared.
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

	public int getIdOption() {
		return idOption;
	}

	/**
	 * Always 110, whatever the field values.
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
	 * Unboxes the Float field, so a null priceWithoutVat throws NullPointerException here. Set the
	 * value before calling.
	 */
	public float getPriceWithoutVat(){
		return priceWithoutVat;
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
	 * Keeps the given list reference as is, with no copy.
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
