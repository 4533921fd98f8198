package cn.com.evrevia.util;

import android.database.Cursor;

/**
 * Closes cursors without throwing: null and already closed cursors are skipped.
 */
public class CursorUtil {

	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
	}

	public static void closeCursor(Cursor cursor) {
		close(cursor);
	}

	public static void closeQuietly(Cursor cursor) {
		close(cursor);
	}
}
