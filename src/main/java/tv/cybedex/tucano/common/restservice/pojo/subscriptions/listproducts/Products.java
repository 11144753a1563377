package tv.cybedex.tucano.common.restservice.pojo.subscriptions.listproducts;

import x7.c_2;

/**
 * The price types are the reverse of SubscriptionsDto: here priceWithVat is an int and
 * priceWithoutVat a String. Convert before comparing the two.
 */
public class Products {

	@c_2("vatRate")
	private String vatRate;

	@c_2("synopsis")
	private String synopsis;

	@c_2("vatAmount")
	private int vatAmount;

	@c_2("name")
	private String name;

	/**
	 * A primitive, so a product that is never given an id reads as 0.
	 */
	@c_2("idProduct")
	private int idProduct;

	@c_2("priceWithoutVat")
	private String priceWithoutVat;

	@c_2("priceWithVat")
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
		// Lists every field of the class.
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
