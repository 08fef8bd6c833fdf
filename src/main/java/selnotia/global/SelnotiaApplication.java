/*
 * Application object holding an in-memory, string-keyed map that screens share for the life of the
 * process; getExtra returns null for a key never set.
 */
package selnotia.global;

import android.app.Application;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用对象，保存运行期间各界面共享的数据（定位 gps_lng/gps_lat/loc_addr、"shop_im:"+uid 等）。
 */
public class SelnotiaApplication extends Application {

	/**
	 * The synchronized wrapper lets each single get or put come from any thread.
	 */
	private final Map<String, Object> extras = Collections.synchronizedMap(new HashMap<String, Object>());

	public Object getExtra(String key) {
		return extras.get(key);
	}

	public void setExtra(String key, Object value) {
		extras.put(key, value);
	}
}
