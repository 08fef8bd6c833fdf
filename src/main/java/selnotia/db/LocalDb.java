/*
 * Keeps two kinds of local data. String settings live in a private SharedPreferences file, and
 * each write is committed at once. Shop messages live in one SQLite table opened through a static
 * helper that every LocalDb instance shares, so all instances use the same connection. saveMessage
 * pulls the message id and save time out of the server JSON before it inserts a row. The read
 * methods return MsgRecord maps in time order, with the sender column exposed under the key
 * "from".
 */
package selnotia.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import selnotia.util.ChatMessage;
import selnotia.util.MsgRecord;

import java.util.Vector;

/**
 * 应用的本地键值存储（用户、设备和会话信息等），值都是字符串；
 * 以及和商家往来的消息（SQLite 表 msgs）。
 */
public class LocalDb {

    /**
     * This name selects the SharedPreferences file, so changing it starts from an empty store.
     */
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
        // commit writes synchronously and returns whether the write reached storage.
        return prefs.edit().putString(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    /** 内容的摘要：前 10 个字，长的后面加 "..." */
    public static String getBrief(String content) {
        // Counts UTF-16 chars: a 12-char text keeps its first 10 chars plus "...", and a 10-char
        // text is returned unchanged.
        return content.length() > 10 ? content.substring(0, 10) + "..." : content;
    }

    /**
     * Shared by all LocalDb instances and only read or replaced inside msgs() under the
     * LocalDb.class lock.
     */
    static MsgDbHelper msgDb = null;

    static class MsgDbHelper extends SQLiteOpenHelper {
        final Context appContext;

        MsgDbHelper(Context appContext) {
            // Database version 1, so onCreate runs only when the file does not exist yet.
            super(appContext, "selnotia_msgs.db", null, 1);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE msgs (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, shop_id TEXT,"
                    + " phone_uid TEXT, sender TEXT, msg TEXT, extra TEXT, json TEXT, save_time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Uses the application context so the helper does not hold an Activity; the helper is rebuilt
     * only if that context differs. The database is not closed here.
     */
    SQLiteDatabase msgs() {
        Context app = context.getApplicationContext();
        synchronized (LocalDb.class) {
            if (msgDb == null || msgDb.appContext != app) {
                msgDb = new MsgDbHelper(app);
            }
            return msgDb.getWritableDatabase();
        }
    }

    /**
     * 保存一条消息；服务器的 json 里有 msg_id、save_time（秒）时一并保存，否则 save_time 为现在。
     */
    public boolean saveMessage(String shopId, String uid, String msg, String from, String extra, String json) {
        JSONObject info = null;
        try {
            // A null or malformed json string leaves info null, so the defaults below are used.
            info = new JSONObject(json);
        } catch (Exception e) {
        }
        // Without a msg_id the row stores "0", which queryMsgsSince with lastId 0 never returns.
        String msgId = info != null ? info.optString("msg_id", "0") : "0";
        // Current time in seconds: 12345678 ms becomes "12345".
        String saveTime = info != null && info.has("save_time") ? info.optString("save_time") : "" + System.currentTimeMillis() / 1000;
        return saveMsg(msgId, shopId, uid, msg, from, extra, json, saveTime);
    }

    public boolean saveMsg(String msgId, String shopId, String uid, String msg, String from, String extra, String json, String saveTime) {
        ContentValues row = new ContentValues();
        row.put("msg_id", msgId);
        row.put("shop_id", shopId);
        row.put("phone_uid", uid);
        row.put("sender", from);
        row.put("msg", msg);
        row.put("extra", extra);
        row.put("json", json);
        row.put("save_time", saveTime);
        // insert returns -1 on failure, which becomes false.
        return msgs().insert("msgs", null, row) != -1;
    }

    /** 和商家最近的 num 条消息（跳过最新的 begin 条），按时间先后 */
    public Vector<ChatMessage> loadMessages(String shopId, String uid, int begin, int num) {
        Vector<ChatMessage> list = new Vector<ChatMessage>();
        for (MsgRecord record : queryMsgs(shopId, uid, begin, num)) {
            ChatMessage msg = new ChatMessage();
            msg.putAll(record);
            list.add(msg);
        }
        return list;
    }

    public Vector<MsgRecord> queryMsgs(String shopId, String uid, int begin, int num) {
        // DESC with OFFSET picks from the newest message. For example, begin 20 and num 10 skip
        // the 20 newest and take the next 10, then the reverse puts them oldest first.
        Vector<MsgRecord> list = query("SELECT * FROM msgs WHERE shop_id=? AND phone_uid=? ORDER BY _id DESC LIMIT "
                + num + " OFFSET " + begin, shopId, uid);
        java.util.Collections.reverse(list);
        return list;
    }

    /** msg_id 大于 lastId 的消息，按 msg_id 先后 */
    public Vector<MsgRecord> queryMsgsSince(String shopId, String uid, int lastId) {
        // msg_id is an INTEGER column, so the comparison is numeric; lastId is an int, so
        // concatenating it adds only digits.
        return query("SELECT * FROM msgs WHERE shop_id=? AND phone_uid=? AND msg_id>" + lastId + " ORDER BY msg_id", shopId, uid);
    }

    public int getLastMsgId(String shopId) {
        // "" + shopId turns a null id into the string "null" rather than passing null as the
        // argument.
        Cursor c = msgs().rawQuery("SELECT MAX(msg_id) FROM msgs WHERE shop_id=?", new String[]{"" + shopId});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * sql must contain exactly two ? placeholders, filled with shopId and uid in that order.
     */
    Vector<MsgRecord> query(String sql, String shopId, String uid) {
        Vector<MsgRecord> list = new Vector<MsgRecord>();
        Cursor c = msgs().rawQuery(sql, new String[]{"" + shopId, "" + uid});
        try {
            while (c.moveToNext()) {
                MsgRecord record = new MsgRecord();
                // Every column is read as a string, so msg_id comes back as text.
                for (String column : new String[]{"msg_id", "shop_id", "phone_uid", "msg", "extra", "json", "save_time"}) {
                    record.put(column, c.getString(c.getColumnIndex(column)));
                }
                // The sender column is exposed under the key "from".
                record.put("from", c.getString(c.getColumnIndex("sender")));
                list.add(record);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
