/*
 * Holds one product or service of a shop together with the count chosen for an order. Prices,
 * counts and text are all kept as strings, and the drawable is filled in separately from the text.
 */
package selnotia.basic;

import android.graphics.drawable.Drawable;

/** 商家的一项商品或服务，以及下单时选的数量 */
public class ShopServiceInfo {

	/**
	 * Package-private with no accessor, so classes in this package read and write it directly.
	 */
	String imgId;
	private String serviceId;
	private String name;
	/**
	 * Kept as a string; any arithmetic with it needs parsing first.
	 */
	private String price;
	private String unit;
	private String priceText;
	private String info;
	/**
	 * Starts as "0", so an item nobody has picked reads as a zero count rather than null.
	 */
	private String count = "0";
	/**
	 * Null until setDrawable is called with the loaded image.
	 */
	private Drawable drawable;

	public String getServiceId() { return serviceId; }
	public void setServiceId(String serviceId) { this.serviceId = serviceId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getPriceText() { return priceText; }
	public void setPriceText(String priceText) { this.priceText = priceText; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public Drawable getDrawable() { return drawable; }
	public void setDrawable(Drawable drawable) { this.drawable = drawable; }
}
