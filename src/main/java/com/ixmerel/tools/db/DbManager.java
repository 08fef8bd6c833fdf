/*
 * Maps entity classes to SQLite tables through reflection. create keeps one DbManager per database
 * file path and runs an upgrade callback when the stored version is lower than the requested one.
 * The reading and writing methods first call ensure, which gets the class's cached Table
 * description, creates the table and adds missing columns once per class per instance. They then
 * build SQL with quoted names and bound arguments. Fields whose type has no column type are stored
 * as Gson JSON text. Instance methods are synchronized, and failures are wrapped in DbException.
 */
package com.ixmerel.tools.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.ixmerel.tools.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简单的反射 ORM：表名为实体的类名，每个非 static、非 transient 的字段一列
 * （String 为 TEXT，int/long/boolean 为 INTEGER，float/double 为 REAL，其余类型存 Gson JSON）。
 * 主键为名为 id 的字段，没有时为类声明的第一个字段。表在第一次使用时创建，新增字段补列。
 */
public class DbManager {

    /** 默认数据库名 */
    private static final String DEFAULT_DB_NAME = "ixmerel.db";

    /** 同一个数据库（按文件路径）只有一个实例 */
    private static final HashMap<String, DbManager> instances = new HashMap<String, DbManager>();

    /**
     * Table descriptions shared by all instances, built once per class under a lock on this map.
     */
    private static final HashMap<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    /**
     * Converts fields of any type outside the fixed column types to and from JSON text.
     */
    private static final Gson gson = new Gson();

    private final SQLiteDatabase database;

    /** 本次运行中已建表、补过列的实体类 */
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

    /** 数据库版本升高时回调 */
    public interface UpgradeListener {
        /**
         * Called only when an existing database, one whose stored version is above 0, is opened
         * with a higher version.
         */
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    private DbManager(SQLiteDatabase database) {
        this.database = database;
    }

    /** 默认数据库，版本 1 */
    public static DbManager create(Context context) {
        return create(context, DEFAULT_DB_NAME, 1, null);
    }

    /**
     * 打开（或创建）名为 dbName 的数据库；已有的数据库版本低于 version 时调用 listener。
     */
    public static synchronized DbManager create(Context context, String dbName, int version, UpgradeListener listener) {
        // Instances are keyed by the resolved file path, so opening the same file again reuses one
        // instance and one connection.
        String path = context.getDatabasePath(dbName).getPath();
        DbManager db = instances.get(path);
        if (db == null) {
            db = new DbManager(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, db);
        }
        // The version is checked on every create call, even when the instance comes from the map.
        db.checkVersion(version, listener);
        return db;
    }

    private synchronized void checkVersion(int version, UpgradeListener listener) {
        int oldVersion = database.getVersion();
        if (oldVersion < version) {
            // Version 0 means a newly created database; it simply takes the new version, with no
            // callback.
            if (oldVersion > 0 && listener != null) {
                listener.onUpgrade(this, oldVersion, version);
                // Makes ensure run its CREATE and ALTER statements again after the listener may
                // have changed tables.
                checkedTables.clear();
            }
            // The new version is stored even without a listener, so the same upgrade is not
            // offered again.
            database.setVersion(version);
        }
    }

    public synchronized <T> T findById(Class<T> type, Object id) throws DbException {
        Table table = ensure(type);
        // The id is bound as text. Ids without a column type are matched by their JSON form, which
        // is how value() stores them; for example, 5 binds as "5", which SQLite converts for an
        // INT column.
        List<T> list = query(type, table, "SELECT * FROM " + q(table.name) + " WHERE " + q(table.id.getName())
                + "=? LIMIT 1", new String[]{String.valueOf(id == null || sqlType(table.id.getType()) != null ? id
                : gson.toJson(id, table.id.getGenericType()))});
        // Returns null when no row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /** 所有行，按插入顺序；表不存在或为空时返回空列表 */
    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        Table table = ensure(type);
        // rowid follows insertion order because the key column never aliases rowid. Rows replaced
        // by save get a new rowid and move to the end.
        return query(type, table, "SELECT * FROM " + q(table.name) + " ORDER BY rowid", null);
    }

    /** 写入一行，替换主键相同的行（被替换的行排到最后） */
    public synchronized void save(Object entity) throws DbException {
        try {
            // INSERT OR REPLACE deletes any row with the same key before inserting, which is why
            // the row moves to the end.
            insert(ensure(entity.getClass()), entity);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 主键相同的行存在时原位更新全部列，否则插入 */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Table table = ensure(entity.getClass());
            // Writes every non-key column. A count of zero means no row has this key, so one is
            // inserted; an update keeps the row's rowid and its place in findAll.
            if (update(table, entity, table.columns()) == 0) {
                insert(table, entity);
            }
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 在一个事务里 save 每个实体 */
    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            // One transaction, so either every entity is written or none is; ensure may also run
            // DDL inside it for a class not yet checked.
            database.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(ensure(entity.getClass()), entity);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 按主键更新给定的列，未给出列时更新全部列 */
    public synchronized void update(Object entity, String... columns) throws DbException {
        try {
            Table table = ensure(entity.getClass());
            List<Field> fields;
            // With no names given, every non-key column is written.
            if (columns == null || columns.length == 0) {
                fields = table.columns();
            } else {
                fields = new ArrayList<Field>();
                for (String column : columns) {
                    Field field = table.field(column);
                    if (field == null) {
                        // An unknown name fails before any SQL runs; wrap passes this DbException
                        // through unchanged.
                        throw new DbException("no column " + column + " in " + table.name);
                    }
                    fields.add(field);
                }
            }
            // Updating a key that has no row changes nothing and throws nothing.
            update(table, entity, fields);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 按主键删除一行 */
    public synchronized void delete(Object entity) throws DbException {
        try {
            Table table = ensure(entity.getClass());
            exec("DELETE FROM " + q(table.name) + " WHERE " + q(table.id.getName()) + "=?",
                    new Object[]{value(table.id, entity)});
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 删除表中所有行 */
    public synchronized void deleteAll(Class<?> type) throws DbException {
        try {
            exec("DELETE FROM " + q(ensure(type).name), new Object[0]);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 清空表（同 deleteAll，表保留） */
    public synchronized void clearTable(Class<?> type) throws DbException {
        deleteAll(type);
    }

    /** 表是否已在数据库中（不会建表） */
    public synchronized boolean tableExists(Class<?> type) throws DbException {
        try {
            // Calls table(), not ensure(), so the check never creates the table.
            return DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table(type).name}) > 0;
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /** 建表（若不存在），并为后来新增的字段补列 */
    public synchronized void ensureTable(Class<?> type) throws DbException {
        ensure(type);
    }

    private Table ensure(Class<?> type) throws DbException {
        Table table = table(type);
        // Once a class is checked, later calls run no DDL for it until an upgrade clears the set.
        if (checkedTables.contains(type)) {
            return table;
        }
        try {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(table.name)).append(" (");
            for (int i = 0; i < table.fields.size(); i++) {
                Field field = table.fields.get(i);
                // Columns follow the order of table.fields: the class's own fields first, then
                // each superclass's.
                sql.append(i > 0 ? ", " : "").append(q(field.getName())).append(' ').append(columnType(table, field));
                if (field == table.id) {
                    sql.append(" PRIMARY KEY");
                }
            }
            // IF NOT EXISTS leaves an existing table as it is; its columns are compared next.
            database.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + q(table.name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            // Only adds columns. Columns of removed fields stay in the table and are never read,
            // because query looks up only current fields.
            for (Field field : table.fields) {
                if (!existing.contains(field.getName())) {
                    database.execSQL("ALTER TABLE " + q(table.name) + " ADD COLUMN " + q(field.getName()) + " "
                            + columnType(table, field));
                }
            }
        } catch (RuntimeException e) {
            // Only runtime errors from SQLite are wrapped here; a DbException from table()
            // propagates unchanged.
            throw new DbException(e);
        }
        // Marked only after all DDL succeeds, so a failed check is repeated on the next call.
        checkedTables.add(type);
        return table;
    }

    private <T> List<T> query(Class<T> type, Table table, String sql, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            // Entities need a no-argument constructor, which may be private.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.fields) {
                    // A field whose column is missing from the result keeps the value the
                    // constructor gave it.
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(entity, read(field, cursor, index));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void insert(Table table, Object entity) throws Exception {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[table.fields.size()];
        for (int i = 0; i < args.length; i++) {
            Field field = table.fields.get(i);
            names.append(i > 0 ? ", " : "").append(q(field.getName()));
            marks.append(i > 0 ? ", ?" : "?");
            args[i] = value(field, entity);
        }
        // Lists every field, key included, so the key value comes from the entity.
        exec("INSERT OR REPLACE INTO " + q(table.name) + " (" + names + ") VALUES (" + marks + ")", args);
    }

    private int update(Table table, Object entity, List<Field> fields) throws Exception {
        // With nothing to set, as for a class with only its key, the count is zero, so
        // saveOrUpdate inserts instead.
        if (fields.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(q(table.name)).append(" SET ");
        // The extra slot holds the key for the WHERE clause.
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(q(fields.get(i).getName())).append("=?");
            args[i] = value(fields.get(i), entity);
        }
        sql.append(" WHERE ").append(q(table.id.getName())).append("=?");
        args[fields.size()] = value(table.id, entity);
        // Returns the number of rows changed, which saveOrUpdate relies on.
        return exec(sql.toString(), args);
    }

    private int exec(String sql, Object[] args) {
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                Object v = args[i];
                if (v == null) {
                    statement.bindNull(i + 1);
                } else if (v instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and read() turns them back with getInt != 0.
                    statement.bindLong(i + 1, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    statement.bindDouble(i + 1, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    statement.bindLong(i + 1, ((Number) v).longValue());
                } else {
                    // Strings, JSON text and any other value bind as text through toString.
                    statement.bindString(i + 1, v.toString());
                }
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static Object value(Field field, Object entity) throws IllegalAccessException {
        Object v = field.get(entity);
        // Values with a column type pass through for exec to bind. Any other non-null value
        // becomes JSON using the field's generic type, so collections keep their element type.
        if (v == null || sqlType(field.getType()) != null) {
            return v;
        }
        return gson.toJson(v, field.getGenericType());
    }

    private static Object read(Field field, Cursor cursor, int index) {
        Class<?> t = field.getType();
        // A NULL column leaves object fields null. Primitive fields still go through the getters
        // below, since null cannot be set on a primitive.
        if (cursor.isNull(index) && !t.isPrimitive()) {
            return null;
        }
        if (t == String.class) {
            return cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        // All remaining types are rebuilt from their JSON text.
        return gson.fromJson(cursor.getString(index), field.getGenericType());
    }

    /** 字段类型对应的列类型；需要存 JSON 的类型返回 null */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static String columnType(Table table, Field field) {
        String type = sqlType(field.getType());
        // Fields stored as JSON get TEXT columns.
        if (type == null) {
            return "TEXT";
        }
        // 整数主键写作 INT：不成为 rowid 的别名，findAll 仍按插入顺序
        return field == table.id && "INTEGER".equals(type) ? "INT" : type;
    }

    private static String q(String name) {
        // Double quotes make the name an SQL identifier, so a class or field named like a keyword
        // still works.
        return "\"" + name + "\"";
    }

    private static DbException wrap(Exception e) {
        // Avoids wrapping a DbException inside another one.
        return e instanceof DbException ? (DbException) e : new DbException(e);
    }

    private static Table table(Class<?> type) throws DbException {
        synchronized (tables) {
            Table table = tables.get(type);
            if (table == null) {
                // The simple class name is the table name, so same-named classes in different
                // packages share one table.
                table = new Table(type.getSimpleName());
                Set<String> names = new HashSet<String>();
                // Walks from the class up through its superclasses; a field whose name was already
                // seen is skipped, so the subclass's field wins.
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        // Synthetic fields, such as an inner class's reference to its outer
                        // instance, are left out.
                        if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                                || !names.add(field.getName())) {
                            continue;
                        }
                        // Lets query and value() read and write private fields.
                        field.setAccessible(true);
                        table.fields.add(field);
                    }
                }
                if (table.fields.isEmpty()) {
                    throw new DbException("no column in " + type.getName());
                }
                // A field named id wins wherever it sits in the hierarchy; otherwise the first
                // field collected becomes the key.
                table.id = table.field("id");
                if (table.id == null) {
                    table.id = table.fields.get(0);
                }
                tables.put(type, table);
            }
            return table;
        }
    }

    /** 实体类的表结构 */
    private static final class Table {
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        Field id;

        Table(String name) {
            this.name = name;
        }

        Field field(String name) {
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            return null;
        }

        /** 主键以外的列 */
        List<Field> columns() {
            List<Field> list = new ArrayList<Field>(fields);
            // Used for updates, where the key goes in the WHERE clause instead of the SET list.
            list.remove(id);
            return list;
        }
    }
}
