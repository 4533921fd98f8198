/*
 * Defines the phone-number URIs and two projections for phone data queries, reusing the sort
 * column that ContactsColumns resolves. Reading sortColumn here initializes ContactsColumns, which
 * triggers the preference or provider lookup in ContactSortHelper. Both projections share the same
 * leading columns, and only the first adds the MIME type as its last element.
 */
package cn.com.evrevia.callback.contacts;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import cn.com.evrevia.util.VersionUtil;

/** 
 * Contains constants representing columns in the phone database
 */
public interface PhoneColumns {
    static final Uri phoneContentUri = Phone.CONTENT_URI;
    static final Uri phoneFilterUri = Phone.CONTENT_FILTER_URI;
    @SuppressLint("InlinedApi")
    static final String defaultPhoneColumn = null;
    @SuppressLint("InlinedApi")
    static final String sortColumn = ContactsColumns.sortColumn;

    @SuppressLint("InlinedApi")
    static final String[] projection = buildProjection();
    static final String[] projectionWithType = buildProjectionWithType();
    /** Columns read from contact_tb by the contact search (same columns as projectionWithType). */
    static final String[] searchProjection = projectionWithType;
    /** The sort column; contact.ContactInfo keeps its value in photoFileId, the section letter. */
    static final String photoFileIdColumn = sortColumn;

    @SuppressLint("InlinedApi")
    static String[] buildProjection() {
        final String photo_id;
        if (VersionUtil.supportsThumbnailUri()) {
            photo_id = Contacts.PHOTO_THUMBNAIL_URI;
        } else {
            photo_id = Contacts.PHOTO_ID;
        }
        // Column order is 0 id, 1 lookup key, 2 display name, 3 number, 4 photo, 5 sort column, 6
        // contact id, 7 MIME type.
        final String[] projections = new String[] {
                BaseColumns._ID,
                Contacts.LOOKUP_KEY,
                VersionUtil.supportsThumbnailUri() ? Contacts.DISPLAY_NAME_PRIMARY
                                : Contacts.DISPLAY_NAME,
                Phone.NUMBER, photo_id, sortColumn, Data.CONTACT_ID,
                Data.MIMETYPE };
        return projections;
    }

    @SuppressLint("InlinedApi")
    static String[] buildProjectionWithType() {
        final String photo_id;
        if (VersionUtil.supportsThumbnailUri()) {
            photo_id = Contacts.PHOTO_THUMBNAIL_URI;
        } else {
            photo_id = Contacts.PHOTO_ID;
        }
        // Same first seven columns as projection, without the MIME type column.
        final String[] projectionsWithType = new String[] {
                BaseColumns._ID,
                Contacts.LOOKUP_KEY,
                VersionUtil.supportsThumbnailUri() ? Contacts.DISPLAY_NAME_PRIMARY
                                : Contacts.DISPLAY_NAME,
                Phone.NUMBER, photo_id, sortColumn, Data.CONTACT_ID };
        return projectionsWithType;
    }

}
