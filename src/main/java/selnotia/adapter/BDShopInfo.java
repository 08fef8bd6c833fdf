/*
 * Holds one shop parsed from a JSON object in the constructor; every field is final and is exposed
 * only through a getter.
 */
package selnotia.adapter;

import org.json.JSONObject;

/** 地图搜索到的一个商家：名称、电话、地址、位置和离我的距离（米） */
public class BDShopInfo {

	private final String name;
	private final String phone;
	private final String address;
	private final double lng;
	private final double lat;
	private final int distance;

	public BDShopInfo(JSONObject json) {
		name = json.optString("name");
		phone = json.optString("phone");
		address = json.optString("address");
		// Missing keys give empty strings for the text fields and 0 for longitude, latitude and
		// distance, so a shop with no position reads as (0, 0).
		lng = json.optDouble("gps_lng", 0);
		lat = json.optDouble("gps_lat", 0);
		distance = json.optInt("distance");
	}

	public String getName() { return name; }
	public String getPhone() { return phone; }
	public String getAddress() { return address; }
	public double getLng() { return lng; }
	public double getLat() { return lat; }
	public int getDistance() { return distance; }
}
