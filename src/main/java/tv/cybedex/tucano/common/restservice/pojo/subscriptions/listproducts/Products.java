/*
 * Models one product entry as read from JSON by Gson, with plain getters and setters. The two
 * prices use different types: priceWithVat is an int and priceWithoutVat is a String. There is no
 * logic beyond storing and returning values.
 */
package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listproducts;

import com.google.gson.annotations.SerializedName;

public class Products {

	@SerializedName("vatRate")
	private String vatRate;

	@SerializedName("synopsis")
	private String synopsis;

	@SerializedName("vatAmount")
	private int vatAmount;

	@SerializedName("name")
	private String name;

	@SerializedName("idProduct")
	private int idProduct;

	/**
	 * Kept as a String, so any number formatting from the response is preserved and callers must
	 * parse it themselves.
	 */
	@SerializedName("priceWithoutVat")
	private String priceWithoutVat;

	/**
	 * Declared as int, so Gson needs a whole number here. A value such as 12.5 fails to parse, and
	 * a missing key leaves it at 0.
	 */
	@SerializedName("priceWithVat")
	private int priceWithVat;

	public int getIdProduct(){
		return idProduct;
	}

	public String getName(){
		return name;
	}

	public String getPriceWithoutVat(){
		return priceWithoutVat;
	}

	public String getSynopsis(){
		return synopsis;
	}

	public int getVatAmount(){
		return vatAmount;
	}

	public int getPriceWithVat(){
		return priceWithVat;
	}

	public String getVatRate(){
		return vatRate;
	}

	public void setIdProduct(int idProduct) {
		this.idProduct = idProduct;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPriceWithVat(int priceWithVat) {
		this.priceWithVat = priceWithVat;
	}

	public void setPriceWithoutVat(String priceWithoutVat) {
		this.priceWithoutVat = priceWithoutVat;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public void setVatAmount(int vatAmount) {
		this.vatAmount = vatAmount;
	}

	public void setVatRate(String vatRate) {
		this.vatRate = vatRate;
	}

	@Override
	public String toString(){
		// Includes every field, in a different order from the declarations.
		return 
				"Products{" + 
				"priceWithVat = '" + priceWithVat + '\'' +
				",vatRate = '" + vatRate + '\'' +
				",name = '" + name + '\'' + 
				",idProduct = '" + idProduct + '\'' +
				",synopsis = '" + synopsis + '\'' +
				",vatAmount = '" + vatAmount + '\'' +
				",priceWithoutVat = '" + priceWithoutVat + '\'' +
			"}";
	}
}
