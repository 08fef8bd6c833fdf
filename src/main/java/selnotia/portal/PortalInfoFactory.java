/*
 * Builds a PortalInfo for a shop page: page id "shop", the shop id as parameter, and "id:name" as
 * source.
 */
package selnotia.portal;

import selnotia.imageparser.PortalInfo;

/** 指向话说内容的传送门 */
public class PortalInfoFactory {

	/** 商家主页的传送门 */
	public static PortalInfo create(String shopId, String shopName) {
		PortalInfo info = new PortalInfo();
		info.pageId = "shop";
		info.param = shopId;
		info.source = shopId + ":" + shopName;
		return info;
	}
}
