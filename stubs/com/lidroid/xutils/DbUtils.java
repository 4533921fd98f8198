// Stand-in for xUtils 2.x com.lidroid.xutils.DbUtils: stores @Table entity classes in the SQLite
// database "xUtils.db" of the app (one column per non-static field, named like the field; an int/long
// @Id is INTEGER PRIMARY KEY AUTOINCREMENT). Tables are created on first save or by createTableIfNotExist.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(Context context) {
        database = context.openOrCreateDatabase(DB_NAME, 0, null);
    }

    public static synchronized DbUtils create(Context context) {
        DbUtils dao = daoMap.get(DB_NAME);
        if (dao == null) {
            dao = new DbUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            daoMap.put(DB_NAME, dao);
        }
        return dao;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** Inserts an entity whose auto-increment id is 0 (and sets the new id), else updates its row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTable(type);
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field field : columnFields(type)) {
                if (!field.equals(id) || !isAutoIncrement(id)) {
                    putValue(values, field.getName(), field.get(entity));
                }
            }
            if (id != null && isAutoIncrement(id)) {
                long idValue = ((Number) id.get(entity)).longValue();
                if (idValue == 0) {
                    long rowId = database.insertOrThrow(tableName(type), null, values);
                    if (id.getType() == int.class || id.getType() == Integer.class) {
                        id.set(entity, (int) rowId);
                    } else {
                        id.set(entity, rowId);
                    }
                } else {
                    database.update(tableName(type), values, "\"" + id.getName() + "\" = ?",
                            new String[]{String.valueOf(idValue)});
                }
            } else {
                database.replaceOrThrow(tableName(type), null, values);
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    /** The first row the selector matches, or null (also when the table does not exist yet). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        Cursor cursor = null;
        try {
            if (!tableIsExist(type)) {
                return null;
            }
            cursor = database.query(tableName(type), null, selector.getSelection(), selector.getSelectionArgs(),
                    null, null, null, "1");
            if (cursor.moveToNext()) {
                return (T) toEntity(cursor, type);
            }
            return null;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return type.getName().replace('.', '_');
    }

    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field field : columnFields(type)) {
            if (field.getAnnotation(Id.class) != null) {
                return field;
            }
            if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                named = field;
            }
        }
        return named;
    }

    private static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    private boolean tableIsExist(Class<?> type) {
        String name = tableName(type);
        if (checkedTables.contains(name)) {
            return true;
        }
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{name});
        try {
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                checkedTables.add(name);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public synchronized void createTableIfNotExist(Class<?> type) throws DbException {
        try {
            createTable(type);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private void createTable(Class<?> type) {
        if (tableIsExist(type)) {
            return;
        }
        Field id = idField(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        boolean first = true;
        for (Field field : columnFields(type)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            // Each column here is named after its field, and no constraints are added. xUtils also
            // honours a name given by @Column, a column default, and the @Unique, @NotNull and
            // @Check annotations.
            sql.append('"').append(field.getName()).append("\" ");
            if (field.equals(id)) {
                sql.append(isAutoIncrement(id) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : columnType(field.getType()) + " PRIMARY KEY");
            } else {
                sql.append(columnType(field.getType()));
            }
        }
        sql.append(")");
        database.execSQL(sql.toString());
        checkedTables.add(tableName(type));
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            // Any other type is stored here as its toString text, which toEntity reads back only
            // into String fields. xUtils instead stores a java.util.Date through a column
            // converter as its millisecond time and restores it as a Date.
            values.put(column, value.toString());
        }
    }

    private static Object toEntity(Cursor cursor, Class<?> type) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        for (Field field : columnFields(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) == 1);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else if (t == String.class) {
                field.set(entity, cursor.getString(index));
            }
        }
        return entity;
    }
}
