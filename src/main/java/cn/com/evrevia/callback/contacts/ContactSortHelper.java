/*
 * Picks which contacts column to sort by, checking a static cache, then shared preferences, then
 * probing one row of the contacts provider for the columns it offers. A found name is kept in the
 * static field and written back to preferences, so later calls and later launches skip the
 * provider query. The method is synchronized so concurrent first calls share one result.
 */
package cn.com.evrevia.callback.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil;

/** 
 * 此类用于获取特定的通讯录排序方式,以便获取到正确的联系人排序结果
 */

public class ContactSortHelper {
    /**
     * Holds the resolved column after the first successful lookup and stays null until then.
     */
    private static String cachedSortColumn;

    @SuppressLint("InlinedApi")
    public static synchronized String getSortColumn(final Context mCtx) {
        String sortColumn = null;

        Logger2.getInstance().debug("getSortColumn SORT:" + cachedSortColumn);

        if (cachedSortColumn != null) {
            return cachedSortColumn;
        }
        // A null context returns null here, not the SORT_KEY_PRIMARY fallback used below.
        if (mCtx == null) {
            return sortColumn;
        }

        sortColumn = PrefsUtil.getString(mCtx,
                        "SORT_COLUMN_KEY");

        Logger2.getInstance().debug("getSortColumn start:" + sortColumn);

        if (sortColumn == null) {
            try {
                final ContentResolver cr = mCtx.getContentResolver();
                // Fetches only the newest contact by appending a limit to the sort order, since
                // one row is enough to see which columns exist.
                final Cursor cursor = cr.query(ContactsColumns.contentUri, null, null, null, BaseColumns._ID + " desc limit 0,1");
                if (!EmptyUtils.isEmptyAndClose(cursor, true)) {
                    cursor.moveToFirst();
                    if (cursor.getColumnIndex("phonebook_label") != -1) {
                        sortColumn = "phonebook_label";
                    } else if (cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY) != -1) {
                        sortColumn = ContactsContract.Contacts.SORT_KEY_PRIMARY;
                    } else {
                        sortColumn = ContactsContract.Contacts.DISPLAY_NAME;
                    }
                    cursor.close();
                }

                Logger2.getInstance().debug("sortColumn:"+sortColumn);

            } catch (Exception e) {

                Logger2.getInstance().error("getSortColumn failed");
            }
        }
        if (!EmptyUtils.isEmpty(sortColumn)) {
            cachedSortColumn = sortColumn;
            PrefsUtil.putString(mCtx, "SORT_COLUMN_KEY",
                    cachedSortColumn);
        }

        // The fallback is returned but not cached, so a failed or empty query is retried on the
        // next call.
        if (sortColumn == null) {
            sortColumn = ContactsContract.Contacts.SORT_KEY_PRIMARY;
        }

        return sortColumn;
    }
}
