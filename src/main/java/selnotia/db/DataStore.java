/*
 * Stores reminders in one SQLite table and finds the ones that are due. Each method opens the
 * database, which also creates the table if needed, does one statement and closes it again, so no
 * connection stays open between calls. Inserts and updates go through values(), which resets
 * next_time to begin. setNextTime then moves a single plan to its next reminder or to "0". Reads
 * go through query, which turns each row into a ChatMessage map.
 */
package selnotia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import selnotia.util.ChatMessage;

import java.util.Vector;

/**
 * 日程库：一张 plan 表（id、内容、开始时间、下次提醒时间、重复方式、状态）。
 * 时间都是 DateUtil.toDbString 的 "yyyy-MM-dd HH:mm"，按字符串比较就是按时间先后；
 * 只提醒一次的日程提醒过后 next_time 为 "0"。重复方式：0 一次，1 每天，2 每周，3 每月，4 每年。
 * 每次操作打开库、用完关闭，DbBackup 可以直接复制库文件。
 */
public class DataStore {

    public static final String DB_NAME = "selnotia_plan.db";

    protected Context context;

    /**
     * Holds the id from this instance's last insert, or -1 if that insert failed; other DataStore
     * instances keep their own value.
     */
    protected int lastInsertId = 0;

    public DataStore(Context context) {
        this.context = context;
    }

    /**
     * Runs CREATE TABLE IF NOT EXISTS on every open, so the first call on a new device creates the
     * table; callers must close the returned database.
     */
    protected SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS plan (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT,"
                + " begin TEXT, next_time TEXT, dup_style INTEGER, state INTEGER)");
        return db;
    }

    /** 下次提醒时间在 [from, to] 里的日程，按时间先后 */
    public Vector<ChatMessage> listPlans(String from, String to) {
        // Both ends are inclusive, and rows with the same time are ordered by id.
        return query("next_time >= ? AND next_time <= ? AND next_time <> '0' ORDER BY next_time, id", from, to);
    }

    public ChatMessage getPlan(int id) {
        Vector<ChatMessage> list = query("id = ?", String.valueOf(id));
        // Returns null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 新建日程，从 begin 开始提醒。
     * @param remark 附注，调用方都传 null，不保存
     */
    public boolean insertPlan(String begin, int dupStyle, int state, String content, String remark) {
        SQLiteDatabase db = open();
        try {
            // insert returns -1 on failure, so lastInsertId becomes -1 and the method returns
            // false.
            lastInsertId = (int) db.insert("plan", null, values(content, begin, dupStyle, state));
            return lastInsertId > 0;
        } finally {
            db.close();
        }
    }

    /** 最近一次 insertPlan 新建的日程的 id */
    public int lastInsertId() {
        return lastInsertId;
    }

    /** 改日程，下次提醒时间改为新的 begin */
    public boolean updatePlan(int id, String content, String remark, String begin, int dupStyle, int state) {
        // values() sets next_time to the new begin, so an edited plan restarts its reminders from
        // there; remark is not stored.
        return update(id, values(content, begin, dupStyle, state));
    }

    public boolean setNextTime(int id, String nextTime) {
        ContentValues values = new ContentValues();
        // Only next_time changes; passing "0" marks a plan as done, so the listing queries drop
        // it.
        values.put("next_time", nextTime);
        return update(id, values);
    }

    public boolean deletePlan(int id) {
        SQLiteDatabase db = open();
        try {
            // Returns true only when a row was removed; an unknown id gives false.
            return db.delete("plan", "id = ?", new String[] {String.valueOf(id)}) > 0;
        } finally {
            db.close();
        }
    }

    /** 不早于 time 的最近一次提醒时间，没有时为 null */
    public String getNextTime(String time) {
        SQLiteDatabase db = open();
        // MIN over no rows still yields one row holding NULL, so moveToFirst succeeds and
        // getString returns null.
        Cursor cursor = db.rawQuery("SELECT MIN(next_time) FROM plan WHERE next_time >= ? AND next_time <> '0'",
                new String[] {time});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }

    /** 到 time 为止该提醒的日程 */
    public Vector<ChatMessage> getPlanListOfTime(String time) {
        // "0" sorts before any date string, so without the <> '0' clause every finished plan would
        // match next_time <= time.
        return query("next_time <= ? AND next_time <> '0' ORDER BY next_time, id", time);
    }

    protected ContentValues values(String content, String begin, int dupStyle, int state) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("begin", begin);
        // A new or edited plan is first due at its begin time.
        values.put("next_time", begin);
        values.put("dup_style", dupStyle);
        values.put("state", state);
        return values;
    }

    protected boolean update(int id, ContentValues values) {
        SQLiteDatabase db = open();
        try {
            // Returns true when at least one row changed; a missing id gives false.
            return db.update("plan", values, "id = ?", new String[] {String.valueOf(id)}) > 0;
        } finally {
            db.close();
        }
    }

    protected Vector<ChatMessage> query(String where, String... args) {
        Vector<ChatMessage> list = new Vector<ChatMessage>();
        SQLiteDatabase db = open();
        // where is pasted into the SQL text, which lets callers add ORDER BY; the values are bound
        // through the ? placeholders in args.
        Cursor cursor = db.rawQuery("SELECT id, content, begin, next_time, dup_style, state FROM plan WHERE " + where, args);
        try {
            while (cursor.moveToNext()) {
                ChatMessage plan = new ChatMessage();
                plan.put("id", cursor.getInt(0));
                plan.put("content", cursor.getString(1));
                plan.put("begin", cursor.getString(2));
                plan.put("next_time", cursor.getString(3));
                plan.put("dup_style", cursor.getInt(4));
                plan.put("state", cursor.getInt(5));
                list.add(plan);
            }
        } finally {
            // The cursor is closed before the database, and both are closed even if reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return list;
    }
}
