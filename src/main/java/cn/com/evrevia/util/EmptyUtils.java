/*
 * Null-or-empty checks for strings, collections, maps, object arrays and database Cursors. The
 * many Cursor and Collection aliases all delegate to isEmptyAndClose or isEmpty(Collection), so
 * they share their rules. Cursor checks can also close the cursor through CursorUtil, depending on
 * the flags.
 */
package cn.com.evrevia.util;

import android.database.Cursor;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {
    /**
     * 检查字符串是否为null或空串""。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 检查字符串是否为null、空串""或空格串。
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 检查集合是否为null或空集合。
     */
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 检查Map是否为null或空Map。
     */
    public static boolean isEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * 检查Object数组是否为null或空数组。
     */
    public static <V> boolean isEmpty(V[] sourceArray) {
        return sourceArray == null || sourceArray.length == 0;
    }

    public static boolean isEmpty(Cursor cursor) {
        return isEmptyAndClose(cursor, false);
    }

    public static boolean isCursorEmpty(Cursor cursor) {
        return isEmptyAndClose(cursor, false);
    }

    public static boolean isNullOrEmpty(Cursor cursor) {
        return isEmptyAndClose(cursor, false);
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return isEmpty(collection);
    }

    public static boolean isEmptyList(Collection collection) {
        return isEmpty(collection);
    }

    public static boolean isListEmpty(Collection collection) {
        return isEmpty(collection);
    }

    public static boolean isEmpty(Cursor cursor, boolean close) {
        return isEmptyAndClose(cursor, close);
    }

    public static boolean isEmpty(Cursor cursor, boolean close, boolean allwaysClose) {
        return isEmptyAndClose(cursor, close, allwaysClose);
    }

    public static boolean isEmptyAndClose(Cursor cursor, boolean close) {
        // A closed cursor counts as empty, and short-circuiting means getCount is never called on
        // a null or closed cursor.
        boolean isEmpty = cursor == null || cursor.isClosed() || !(cursor.getCount() > 0);
        if (isEmpty && close) {
            CursorUtil.close(cursor);
        }
        return isEmpty;
    }

    /**
     * allwaysClose closes the cursor even when it has rows, so callers cannot read it afterwards;
     * otherwise it closes only when it is empty and close is true.
     */
    public static boolean isEmptyAndClose(Cursor cursor, boolean close, boolean allwaysClose) {
        boolean isEmpty = cursor == null || cursor.isClosed() || !(cursor.getCount() > 0);
        if (allwaysClose) {
            CursorUtil.close(cursor);
        } else if (isEmpty && close) {
            CursorUtil.close(cursor);
        }
        return isEmpty;
    }
}
