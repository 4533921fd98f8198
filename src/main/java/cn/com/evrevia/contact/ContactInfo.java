/*
 * Summary row for one contact as read from a contacts cursor, also usable as a section title entry
 * via the isTitle flag. Equality is by display name only, so two rows with the same non-empty name
 * compare equal whatever their ids.
 */
package cn.com.evrevia.contact;

import android.database.Cursor;
import android.provider.ContactsContract;

import cn.com.evrevia.callback.contacts.PhoneColumns;
import cn.com.evrevia.util.EmptyUtils;

/**
 * @ClassName: ContactInfo
 * @Description: 联系人基本信息
 */

public class ContactInfo {
	public long rowId;
	public String displayName;
	public boolean hasPhoneNumber;
	public boolean starred;
	public String photoFileId;
	public String lookupKey;
	public boolean isTitle = false;

	public ContactInfo() {
	}

	/**
	 * Title rows carry only the heading text in displayName; other fields keep their defaults.
	 */
	public ContactInfo(String title, boolean isTitle) {
		this.displayName = title;
		this.isTitle = isTitle;
	}

	/**
	 * Reads each field by column name from the cursor's current row, which the caller must have
	 * positioned. A null cursor leaves all defaults; any failure while reading is printed and the
	 * fields already read are kept.
	 */
	public ContactInfo(Cursor contactsCursor) {
		if (contactsCursor == null) {
			return;
		}
		try {
			rowId = contactsCursor.getLong(contactsCursor
					.getColumnIndex(ContactsContract.Data._ID));

			lookupKey = contactsCursor.getString(contactsCursor
					.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));

			displayName = contactsCursor
					.getString(contactsCursor
							.getColumnIndex(PhoneColumns.projection[2]));
			// Column values are flags: only 1 maps to true, any other value, including 0, maps to
			// false.
			hasPhoneNumber = contactsCursor
					.getInt(contactsCursor
							.getColumnIndex(ContactsContract.Data.HAS_PHONE_NUMBER)) == 1;
			this.starred = contactsCursor
					.getInt(contactsCursor
							.getColumnIndex(ContactsContract.Data.STARRED)) == 1;
			this.photoFileId = contactsCursor
					.getString(contactsCursor
							.getColumnIndex(PhoneColumns.photoFileIdColumn));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only when the other object is a ContactInfo with a non-empty displayName equal to this
	 * one; for example two rows named the same with different rowId values are equal, while two
	 * rows with empty names are not. Non-ContactInfo arguments fall back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ContactInfo) {
			ContactInfo tempInfo = (ContactInfo) o;
			return !EmptyUtils.isEmpty(tempInfo.displayName)
					&& tempInfo.displayName.equals(this.displayName);
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		return "ContactInfo [id=" + rowId + ", lookupKey=" + lookupKey
				+ ", displayName=" + displayName + ", hasPhoneNumber="
				+ hasPhoneNumber + ", starred=" + starred + "]";
	}

}
