/*
 * Wraps one private SharedPreferences file and keeps every value as a string: put converts any
 * object with String.valueOf, and getLong parses it back. Writes use commit, so they are
 * synchronous and the returned boolean tells whether the write succeeded.
 */
package selnotia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的一个分区，值都按字符串存。
 */
public class PrefStore {

    private final SharedPreferences prefs;

    public PrefStore(Context context, String section) {
        prefs = context.getSharedPreferences(section, Context.MODE_PRIVATE);
    }

    /** 没有存过时返回 null */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String get(String key) {
        return getString(key);
    }

    /** 没有存过或不是数字时返回 0 */
    public long getLong(String key) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, so a missing key ends up as
            // 0.
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(String key, Object value) {
        // A null value reaches putString as null, which SharedPreferences treats like removing the
        // key.
        return putString(key, value == null ? null : String.valueOf(value));
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
