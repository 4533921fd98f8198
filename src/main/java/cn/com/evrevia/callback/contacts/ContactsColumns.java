/*
 * Fixes the contacts URIs, the sort column and the projection used to query contacts. The sort
 * column is resolved through ContactSortHelper with the application instance when the interface is
 * first initialized.
 */
package cn.com.evrevia.callback.contacts;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.util.VersionUtil;

/** 
 * Contains constants representing columns in the contacts database
 */
public interface ContactsColumns {
    static final Uri contentUri = Contacts.CONTENT_URI;
    static final Uri contentFilterUri = Contacts.CONTENT_FILTER_URI;
    @SuppressLint("InlinedApi")
    static final String defaultSortColumn = null;
    @SuppressLint("InlinedApi")
    static final String sortColumn = ContactSortHelper.getSortColumn(MyApplication
                    .getInstance());
    /**
     * Declared after sortColumn because static constants initialize in textual order; if it came
     * earlier, buildProjection would read a null sort column.
     */
    @SuppressLint("InlinedApi")
    static final String[] projection = buildProjection();

    @SuppressLint("InlinedApi")
    static String[] buildProjection() {
        final String photo_id;
        // Newer platforms use the thumbnail URI and the primary display name, while older ones
        // fall back to the photo id and the display name.
        if (VersionUtil.supportsThumbnailUri()) {
            photo_id = Contacts.PHOTO_THUMBNAIL_URI;
        } else {
            photo_id = Contacts.PHOTO_ID;
        }
        final String[] projections = new String[] {
                BaseColumns._ID,
                Contacts.LOOKUP_KEY,
                VersionUtil.supportsThumbnailUri() ? Contacts.DISPLAY_NAME_PRIMARY
                                : Contacts.DISPLAY_NAME,
                photo_id,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.STARRED, sortColumn };
        return projections;
    }
}
