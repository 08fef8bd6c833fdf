/*
 * Holds one shop in a list as a plain mutable bean: its text details as strings, a logo drawable
 * and a collected flag. The getters and setters do no checks or conversion, so whatever the caller
 * sets is returned as is.
 */
package selnotia.basic;

import android.graphics.drawable.Drawable;

/** 商家列表里的一个商家 */
public class ShopItem {

	private String shopId;
	private String name;
	private String notice;
	private String phone;
	private String address;
	private String imgId;
	/**
	 * Kept as a string, so the distance is stored exactly as given, with no unit or number
	 * conversion here.
	 */
	private String distance;
	private String etcInfo;
	/**
	 * Stays null until setLogo is called, so readers must cope with a missing logo.
	 */
	private Drawable logo;
	/**
	 * Defaults to false until setCollected is called.
	 */
	private boolean collected;

	public String getShopId() { return shopId; }
	public void setShopId(String shopId) { this.shopId = shopId; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNotice() { return notice; }
	public void setNotice(String notice) { this.notice = notice; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getImgId() { return imgId; }
	public void setImgId(String imgId) { this.imgId = imgId; }
	public String getDistance() { return distance; }
	public void setDistance(String distance) { this.distance = distance; }
	public String getEtcInfo() { return etcInfo; }
	public void setEtcInfo(String etcInfo) { this.etcInfo = etcInfo; }
	public Drawable getLogo() { return logo; }
	public void setLogo(Drawable logo) { this.logo = logo; }
	public boolean isCollected() { return collected; }
	public void setCollected(boolean collected) { this.collected = collected; }
}
