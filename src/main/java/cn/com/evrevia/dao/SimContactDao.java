package cn.com.evrevia.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import cn.com.evrevia.app.MyApplication;

/**
 * 
 * @ClassName SimContactDao
 * @Description 读写sim卡联系人
 */
public class SimContactDao {

	public static void insertSimContact(String name, String number) {
		ContentResolver resolver = MyApplication.getAppContext()
				.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		ContentValues values = new ContentValues();
		values.put("tag", name);
		values.put("number", number);
		// The insert result is not checked, so the broadcast is sent even when no row was written.
		resolver.insert(uri, values);
		Intent intent = new Intent("cn.com.evrevia_sim_contact_change");
		MyApplication.getAppContext().sendBroadcast(intent);
	}

	public static int updateSimContact(String oldName, String oldNumber,
			String newName, String newNumber) {
		ContentResolver resolver = MyApplication.getAppContext()
				.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		ContentValues values = new ContentValues();
		// One ContentValues carries both the old values (tag, number) and the new values (newTag,
		// newNumber), and no where clause is given. The broadcast is sent only when count > 0.
		values.put("tag", oldName);
		values.put("number", oldNumber);
		values.put("newTag", newName);
		values.put("newNumber", newNumber);
		int count = resolver.update(uri, values, null, null);
		if (count > 0) {
			Intent intent = new Intent("cn.com.evrevia_sim_contact_change");
			MyApplication.getAppContext().sendBroadcast(intent);
		}
		return count;
	}

	public static int deleteSimContact(String oldName, String oldNumber) {
		ContentResolver resolver = MyApplication.getAppContext()
				.getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");
		// Both values are wrapped in single quotes inside the where string. The method returns the
		// number of deleted rows, which is 0 when nothing matched, and then no broadcast is sent.
		String where = "tag='" + oldName + "' AND number = '" + oldNumber + "'";
		int count = resolver.delete(uri, where, null);
		if (count > 0) {
			Intent intent = new Intent("cn.com.evrevia_sim_contact_change");
			MyApplication.getAppContext().sendBroadcast(intent);
		}
		return count;
	}
}
