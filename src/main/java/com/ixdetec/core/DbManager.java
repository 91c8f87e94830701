/*
 * Maps plain classes to SQLite tables by reflection over their declared non-static fields of
 * string, integer, boolean, Date and floating types. Each public operation first calls table(),
 * which issues CREATE TABLE IF NOT EXISTS once per class name per instance, and then reads or
 * writes rows. values() flattens an object into columns, and read() rebuilds field values from a
 * cursor. One instance owns the open database, and its operations lock that instance.
 */
package com.ixdetec.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixdetec.common.db.annotation.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 小型对象存储：每个实体类一张表（类的简单名），每个字段一列，@PrimaryKey 字段为自增主键。
 * A table is created the first time its class is used. Fields of other types (lists) are not stored.
 */
public final class DbManager {
    /**
     * Replaced by every init call. getInstance opens version 1 only while no instance exists.
     */
    private static DbManager instance;
    private final SQLiteDatabase db;
    /**
     * Simple class names whose table this instance has already created. Two classes with the same
     * simple name share one table.
     */
    private final Set<String> tables = new HashSet<String>();

    /**
     * Called when the database on disk has an older schema version than the one asked for.
     */
    public interface DbUpdateListener {
        /**
         * Runs inside SQLiteOpenHelper's upgrade, before getWritableDatabase returns.
         */
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private DbManager(Context context, int version, final DbUpdateListener listener) {
        // Opens or creates bqmm.db right here, running the upgrade first when the stored version
        // is older.
        db = new SQLiteOpenHelper(context.getApplicationContext(), "bqmm.db", null, version) {
            // Creates no tables at this point, because table() creates them lazily on first use.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Without a listener, an upgrade changes nothing, and CREATE TABLE IF NOT EXISTS
                // never adds columns to an existing table.
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    public static synchronized void init(Context context, int version, DbUpdateListener listener) {
        // Each call opens and installs a new instance, replacing any earlier one.
        instance = new DbManager(context, version, listener);
    }

    /**
     * Opens the database at version 1 when init has not run yet.
     */
    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            init(context, 1, null);
        }
        return instance;
    }

    public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        List<T> list = new ArrayList<T>();
        // where is inserted verbatim, so string values in it need quoting, for example with
        // StringUtils.escapeSql. A null where selects all rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table(clazz) + (where == null ? "" : " WHERE " + where), null);
        try {
            while (cursor.moveToNext()) {
                // Requires an accessible no-argument constructor, and reflection failures become
                // IllegalStateException.
                T obj = clazz.newInstance();
                for (Field f : columns(clazz)) {
                    // A column missing from the table (index -1) or a NULL cell leaves the field
                    // at its constructed value.
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(obj, read(cursor, i, f.getType()));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed in finally, even when a row fails to map.
            cursor.close();
        }
        return list;
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null);
    }

    /**
     * Inserts the object and writes the new row id into its primary key.
     */
    public synchronized void save(Object obj) {
        // insert returns the new row id, or -1 when the insert fails.
        long id = db.insert(table(obj.getClass()), null, values(obj));
        try {
            // The id is narrowed to int and set with setInt, so the key field must be a primitive
            // int.
            key(obj.getClass()).setInt(obj, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void update(Object obj) {
        try {
            Field key = key(obj.getClass());
            // Matches the row by its key value. An object never saved has key 0, which matches no
            // autoincrement row.
            db.update(table(obj.getClass()), values(obj), key.getName() + "=?", new String[]{String.valueOf(key.getInt(obj))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        // A null where deletes every row of the table.
        db.delete(table(clazz), where, null);
    }

    private String table(Class<?> clazz) {
        String name = clazz.getSimpleName();
        // add returns true only for a name not seen before, so CREATE runs once per class per
        // instance.
        if (tables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (Field f : columns(clazz)) {
                // Example: an int id marked @PrimaryKey and a String name build "Foo (id INTEGER
                // PRIMARY KEY AUTOINCREMENT,name TEXT," before the closing step.
                sql.append(f.getName()).append(' ')
                        .append(f.isAnnotationPresent(PrimaryKey.class) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType())).append(',');
            }
            // Turns the trailing comma into the closing parenthesis, giving "...,name TEXT)".
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
        }
        return name;
    }

    /**
     * Returns the first annotated storable field in declaration order. Only its name and int value
     * are used.
     */
    private static Field key(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz + " has no @PrimaryKey");
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        // getDeclaredFields leaves out inherited fields, so superclass fields are neither columns
        // nor keys.
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
                // Lets private fields be read and set by reflection.
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * null marks a type that cannot be stored, which columns() drops.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        } else if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            // Booleans stored as 0 or 1 and Dates stored as epoch milliseconds share the INTEGER
            // type.
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == Date.class) {
            return new Date(cursor.getLong(i));
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        // Only double and Double can reach this line, since columns() passes no other type.
        return cursor.getDouble(i);
    }

    private static ContentValues values(Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(obj.getClass())) {
                Object v = f.get(obj);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    // The key is left out, so SQLite assigns it on insert and update never
                    // rewrites it.
                    continue;
                } else if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Date) {
                    values.put(f.getName(), ((Date) v).getTime());
                } else {
                    // Numbers go in as text, and the INTEGER or REAL affinity of the column
                    // converts them back when stored.
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
