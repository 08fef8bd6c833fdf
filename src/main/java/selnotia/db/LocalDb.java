package selnotia.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地键值存储（用户、设备和会话信息等），值都是字符串。
 */
public class LocalDb {

    static final String STORE_NAME = "selnotia_local_db";

    private final Context context;
    private final SharedPreferences prefs;

    public LocalDb(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /** 没有存过时返回 null */
    public String getValue(String key) {
        return prefs.getString(key, null);
    }

    /**
     * 存一个值，已有的覆盖。
     * @param extra 附注，调用方都传空串，不保存
     */
    public boolean setValue(String key, String value, String extra) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    /** 内容的摘要：前 10 个字，长的后面加 "..." */
    public static String getBrief(String content) {
        return content.length() > 10 ? content.substring(0, 10) + "..." : content;
    }
}
