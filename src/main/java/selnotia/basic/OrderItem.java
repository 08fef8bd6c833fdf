/*
 * Row model used in two ways. It is either an order on the list, filled through the order fields,
 * or one product inside an order, filled through the product fields. getName prefers the product
 * name and falls back to the shop name. For example, with name unset and shopName set, it returns
 * the shop name. The two boolean flags report how the shop replied.
 */
package selnotia.basic;

/** 一个订单（我的订单列表），或订单里的一项商品（订单详情） */
public class OrderItem {

	private String orderId;
	private String shopId;
	private String shopName;
	private String address;
	private String user;
	private String phone;
	private String money;
	private boolean replied;
	private boolean refused;
	private long saveTime;

	/**
	 * Product fields, set when the item stands for one product line in an order.
	 */
	private String serviceId;
	private String name;
	private String price;
	private String unit;
	private String number;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public void setShopId(String shopId) { this.shopId = shopId; }
	public void setAddress(String address) { this.address = address; }
	public void setShopName(String shopName) { this.shopName = shopName; }
	public void setUser(String user) { this.user = user; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setMoney(String money) { this.money = money; }
	public void setReplied(boolean replied) { this.replied = replied; }
	public void setRefused(boolean refused) { this.refused = refused; }
	public void setSaveTime(long saveTime) { this.saveTime = saveTime; }

	/** 订单：商家名；商品：商品名 */
	public String getName() { return name != null ? name : shopName; }
	public void setName(String name) { this.name = name; }
	/**
	 * Returns the money string exactly as it was given to setMoney, with no formatting or parsing.
	 */
	public String getTotalPrice() { return money; }
	/** 商家已回复（接受或拒绝） */
	public boolean isAccepted() { return replied; }
	/**
	 * Reads refused alone, while isAccepted reads replied, so a refused order can return true from
	 * both.
	 */
	public boolean isRejected() { return refused; }
	public long getSaveTime() { return saveTime; }
	public String getUserName() { return user; }
	public String getUserPhone() { return phone; }

	public void setServiceId(String serviceId) { this.serviceId = serviceId; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public void setNumber(String number) { this.number = number; }
	/**
	 * The quantity is the string given to setNumber.
	 */
	public String getQuantity() { return number; }
}
