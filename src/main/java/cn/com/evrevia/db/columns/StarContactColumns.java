package cn.com.evrevia.db.columns;

import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;

/**
 * Columns of the local star_contact_tb: the first five of ContactsColumns.projection, so rows
 * are found by the same _id (StarContactDao.hasStarContact).
 */
public interface StarContactColumns {
    static final String[] projection = new String[] {
            BaseColumns._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME_PRIMARY,
            Contacts.PHOTO_THUMBNAIL_URI,
            Contacts.HAS_PHONE_NUMBER };
}
