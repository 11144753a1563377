/*
 * Holds the validity and status data for one subscription option, filled by Gson from the JSON
 * keys named in the annotations. Every field is a primitive int, so a key missing from the
 * response reads as 0 rather than null. Callers cannot tell a zero sent by the server from an
 * absent key. There is no logic beyond the getters and setters.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.optionsvalidity;

import com.google.gson.annotations.SerializedName;

public class OptionsItemValidity {

	/**
	 * The three allow flags are ints, not booleans. Callers compare them numerically, and an
	 * absent flag reads as 0.
	 */
	@SerializedName("allowCancel")
	private int allowCancel;

	@SerializedName("allowPay")
	private int allowPay;

	@SerializedName("allowRenewal")
	private int allowRenewal;

	/**
	 * This and the other date fields are ints taken as-is from the response, with no conversion
	 * applied here.
	 */
	@SerializedName("cancelDate")
	private int cancelDate;

	@SerializedName("contractEndDate")
	private int contractEndDate;

	@SerializedName("displayUntil")
	private int displayUntil;

	/**
	 * The key is spelled "engagmentDate" to match the JSON, so the field, getter and setter use
	 * the same spelling. Correcting it would stop Gson from filling the field.
	 */
	@SerializedName("engagmentDate")
	private int engagmentDate;

	@SerializedName("optionId")
	private int optionId;

	@SerializedName("radiationEndDate")
	private int radiationEndDate;

	@SerializedName("saleOptionId")
	private int saleOptionId;

	@SerializedName("statusId")
	private int statusId;

	@SerializedName("totalPrice")
	private int totalPrice;

	@SerializedName("validFrom")
	private int validFrom;

	@SerializedName("validTo")
	private int validTo;

	/**
	 * The getters return the raw ints with no defaulting or checking.
	 */
	public int getAllowCancel(){
		return allowCancel;
	}

	public int getAllowPay(){
		return allowPay;
	}

	public int getAllowRenewal(){
		return allowRenewal;
	}

	public int getCancelDate(){
		return cancelDate;
	}

	public int getContractEndDate(){
		return contractEndDate;
	}

	public int getDisplayUntil(){
		return displayUntil;
	}

	public int getEngagmentDate(){
		return engagmentDate;
	}

	public int getOptionId(){
		return optionId;
	}

	public int getRadiationEndDate(){
		return radiationEndDate;
	}

	public int getSaleOptionId(){
		return saleOptionId;
	}

	public int getStatusId(){
		return statusId;
	}

	public int getTotalPrice(){
		return totalPrice;
	}

	public int getValidFrom(){
		return validFrom;
	}

	public int getValidTo(){
		return validTo;
	}

	/**
	 * The setters overwrite without validation, so any int is accepted, including negative values.
	 */
	public void setAllowCancel(int allowCancel) {
		this.allowCancel = allowCancel;
	}

	public void setAllowPay(int allowPay) {
		this.allowPay = allowPay;
	}

	public void setAllowRenewal(int allowRenewal) {
		this.allowRenewal = allowRenewal;
	}

	public void setCancelDate(int cancelDate) {
		this.cancelDate = cancelDate;
	}

	public void setContractEndDate(int contractEndDate) {
		this.contractEndDate = contractEndDate;
	}

	public void setDisplayUntil(int displayUntil) {
		this.displayUntil = displayUntil;
	}

	public void setEngagmentDate(int engagmentDate) {
		this.engagmentDate = engagmentDate;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public void setRadiationEndDate(int radiationEndDate) {
		this.radiationEndDate = radiationEndDate;
	}

	public void setSaleOptionId(int saleOptionId) {
		this.saleOptionId = saleOptionId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setValidFrom(int validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(int validTo) {
		this.validTo = validTo;
	}

	@Override
	public String toString(){
		// The output starts with "OptionsItem{" rather than the class name, which matters when
		// searching logs for it.
		return 
				"OptionsItem{" +
				"saleOptionId = '" + saleOptionId + '\'' +
				",cancelDate = '" + cancelDate + '\'' +
				",engagmentDate = '" + engagmentDate + '\'' +
				",totalPrice = '" + totalPrice + '\'' +
				",contractEndDate = '" + contractEndDate + '\'' +
				",allowCancel = '" + allowCancel + '\'' +
				",validFrom = '" + validFrom + '\'' +
				",displayUntil = '" + displayUntil + '\'' +
				",allowPay = '" + allowPay + '\'' +
				",radiationEndDate = '" + radiationEndDate + '\'' +
				",statusId = '" + statusId + '\'' +
				",optionId = '" + optionId + '\'' +
				",allowRenewal = '" + allowRenewal + '\'' +
				",validTo = '" + validTo + '\'' + 
			"}";
		}
}
