/*
 * Mirrors the device contacts provider into a local contact_tb table and wraps reads and writes of
 * contacts in simple calls. The single instance does nothing in the background until
 * registerObserver builds the extended projection, registers a ContentObserver on
 * Contacts.CONTENT_URI and fires it once. After that, each contacts change starts a background
 * pass that upserts contact_tb rows by id, skips unchanged rows by VERSION, prunes rows the
 * provider no longer returns and queues numbers to HhsContactManager. Write methods send
 * ContentProviderOperation batches and locate their targets through the name and number lookup
 * helpers. syncTalkerContact fetches a remote contact record, compares it with a cached copy and
 * replaces the stored contact when they differ.
 */
package cn.com.evrevia.service2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import cn.com.evrevia.account.HhsContactManager;
import cn.com.evrevia.cache.CacheManager;
import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.callback.contacts.PhoneColumns;
import cn.com.evrevia.contact.ContactDetailInfo;
import cn.com.evrevia.contact.ContactInfo;
import cn.com.evrevia.contact.EmailInfo;
import cn.com.evrevia.contact.LabelPair;
import cn.com.evrevia.contact.OrganizationInfo;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.contact.PhotoInfo;
import cn.com.evrevia.contact.StructuredNameInfo;
import cn.com.evrevia.dao.CommonDao;
import cn.com.evrevia.dao.ComonHelper;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.HhsContactInfoMsg;
import cn.com.evrevia.httpitf.HhsContactInfoReq;
import cn.com.evrevia.httpitf.HhsContactInfoRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.model.http.HhsContactModel;
import cn.com.evrevia.sim.SimCardManager;
import cn.com.evrevia.toast.CharacterParser;
import cn.com.evrevia.util.CursorUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PermissionSettingsUtil;
import cn.com.evrevia.util.PrefsUtil2;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactManager {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ContactManager instance;

	/**
	 * The application context from MyApplication, not an activity, so the manager can live as long
	 * as the process.
	 */
	private Context context;
	private ContentResolver resolver;
	private ContentObserver contactObserver;
	/**
	 * Set under lock when a refresh pass starts and cleared in that pass's finally block. While it
	 * is true, further onChange calls return at once, so changes that arrive mid-pass are picked
	 * up only by a later notification.
	 */
	private boolean isRefreshing = false;
	private Object lock = new Object();
	/**
	 * Makes registerObserver run its setup once; later calls only log.
	 */
	private boolean registered = false;
	/**
	 * PhoneColumns.projection followed by VERSION, RAW_CONTACT_ID and MIMETYPE. The refresh pass
	 * reads these three at projection.length - 3, - 2 and - 1. It is null until registerObserver
	 * runs.
	 */
	private String[] projection;
	/**
	 * Null until registerObserver runs. forceRefresh is harmless before then because
	 * contactObserver is also still null.
	 */
	private Uri contactUri;
	private CharacterParser pinyinHelper;

	public static ContactManager getInstance() {
		if (instance == null)
			instance = new ContactManager();
		return instance;
	}

	/**
	 * Sets only context and resolver. The observer, projection, parser and URI stay null until
	 * registerObserver.
	 */
	private ContactManager() {
		Logger2.getInstance().debug("ContactManager create");
		context = MyApplication.getInstance();
		resolver = context.getContentResolver();
	}

	/**
	 * The steps run in a required order: create the observer, build projection and contactUri,
	 * register, then call onChange directly so an initial sync happens without waiting for a
	 * provider change. With a 7-column PhoneColumns.projection, projection gets 10 entries:
	 * VERSION at 7, RAW_CONTACT_ID at 8 and MIMETYPE at 9. The refresh also reads fixed columns 0
	 * to 6, so the base projection needs at least 7 columns or the two ranges overlap.
	 */
	public void registerObserver() {
		Logger2.getInstance().info("registerObserver now enter");
		if (!registered) {
			Logger2.getInstance().info("registerObserver now");
			registered = true;
			createContentObserver();

			int oldSize = PhoneColumns.projection.length;
			projection = new String[oldSize + 3];
			for (int i = 0; i < oldSize; i++) {
				projection[i] = PhoneColumns.projection[i];
			}
			projection[oldSize] = RawContacts.VERSION;
			projection[oldSize + 1] = Data.RAW_CONTACT_ID;
			projection[oldSize + 2] = Data.MIMETYPE;
			pinyinHelper = CharacterParser.getInstance();
			contactUri = PhoneColumns.phoneContentUri;

			// notifyForDescendants is true, so changes to any URI under Contacts.CONTENT_URI also
			// trigger the observer.
			resolver.registerContentObserver(Contacts.CONTENT_URI, true,
					contactObserver);
			contactObserver.onChange(true);
		}
	}

	/**
	 * Does nothing before registerObserver. Like any notification, it is dropped while a pass is
	 * running or HhsContactManager is busy.
	 */
	public void forceRefresh() {
		if (contactObserver != null) {
			contactObserver.onChange(true);
		}
	}

	/**
	 * Inserts one new local raw contact and its data rows in a single batch. It returns false at
	 * once when phones is null or empty, so at least one number is required. Name, organization,
	 * emails and photo are each optional. The result is true when applyBatch returns a non-empty
	 * result array. Remote or apply failures are printed and give false.
	 */
	public boolean addContact(StructuredNameInfo nameInfo,
			OrganizationInfo orgInfo, List<PhoneInfo2> phones,
			List<EmailInfo> emails, PhotoInfo photo) {
		if (EmptyUtils.isEmpty(phones)) {
			return false;
		}
		ArrayList<ContentProviderOperation> operationList;
		operationList = new ArrayList<ContentProviderOperation>();
		// Always 0, the position of the raw contact insert in the batch. Each later operation
		// back-references it, so the provider substitutes the new raw contact's id when the batch
		// runs.
		int rawContactInsertIndex = operationList.size();
		// Null account type and name create a device-local raw contact that no sync account owns.
		operationList.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		if (nameInfo != null) {
			operationList.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE).withValue(
							StructuredName.DISPLAY_NAME, nameInfo.displayName)
					.build());
		}
		if (orgInfo != null) {
			operationList.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, orgInfo.company)
					.withValue(Organization.TYPE, orgInfo.type)
					.withValue(Organization.OFFICE_LOCATION,
							orgInfo.officeLocation).build());
		}

		// Always true here because the empty case returned above. It is kept in step with the
		// other optional sections.
		if (!EmptyUtils.isEmpty(phones)) {
			for (PhoneInfo2 phone : phones) {
				operationList.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone.number)
						.withValue(Phone.TYPE, phone.type)
						.withValue(Phone.LABEL, phone.label)
						.withYieldAllowed(true).build());
			}
		}
		if (!EmptyUtils.isEmpty(emails)) {
			for (EmailInfo phone : emails) {
				operationList.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								Email.CONTENT_ITEM_TYPE)
						.withValue(Email.ADDRESS, phone.address)
						.withValue(Email.TYPE, phone.type).build());
			}
		}

		if (photo != null) {
			operationList.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, photo.photo).build());

		}

		try {
			ContentProviderResult[] result = context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
			return !EmptyUtils.isEmpty(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Finds raw contacts by oldName and falls back to addContact when none match. Otherwise it
	 * renames them if the name changed, then replaces their data in one batch. The batch deletes
	 * all Data rows of every matched raw contact and inserts the new rows only under the first
	 * one. For example, with raw ids [12, 15], data of both is deleted and the new rows go to 12,
	 * so 15 is left with no data. Returns true on a non-empty batch result and false on caught
	 * failures.
	 */
	public boolean updateContact(String oldName, StructuredNameInfo nameInfo,
			OrganizationInfo orgInfo, List<PhoneInfo2> phones,
			List<EmailInfo> emails, PhotoInfo photo) {
		List<Long> rawIdList = getRawContactIdsByName(oldName);
		// With no raw contact under the old name, a new contact is inserted and addContact's
		// result is returned.
		if (EmptyUtils.isEmpty(rawIdList)) {
			return addContact(nameInfo, orgInfo, phones, emails, photo);
		}
		Logger2.getInstance().debug("rawIdList:" + rawIdList);
		// 更新联系人名字
		if (!EmptyUtils.isBlank(oldName) && nameInfo != null
				&& !EmptyUtils.isBlank(nameInfo.displayName)
				&& !oldName.equals(nameInfo.displayName)) { // 修改名称
			ContentValues values = new ContentValues();
			values.put(Data.DISPLAY_NAME, nameInfo.displayName);
			for (Long rawId : rawIdList) {
				context.getContentResolver().update(RawContacts.CONTENT_URI,
						values, RawContacts._ID + "=?",
						new String[] { String.valueOf(rawId) });
			}
			// 同步更新常用联系人
			CommonDao.getInstance().update("contact_tb", values,
					"display_name=?",
					new String[] { oldName });
		}

		ArrayList<ContentProviderOperation> operationList;
		operationList = new ArrayList<ContentProviderOperation>();
		// This holds a real raw contact id, not a batch index, so the inserts below use withValue
		// rather than withValueBackReference.
		long rawContactInsertIndex = rawIdList.get(0);
		// The deletes come first in the batch. Their selection matches every Data row of the raw
		// id, so inserts placed before them would be removed too.
		for (Long rawId : rawIdList) {
			// 删除旧数据
			operationList.add(ContentProviderOperation
					.newDelete(Data.CONTENT_URI)
					.withSelection(
							Data.RAW_CONTACT_ID + "=?",
							new String[] { String.valueOf(rawId) }).build());
		}

		if (nameInfo != null) {
			operationList
					.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValue(Data.RAW_CONTACT_ID,
									rawContactInsertIndex)
							.withValue(Data.MIMETYPE,
									StructuredName.CONTENT_ITEM_TYPE)
							.withValue(StructuredName.DISPLAY_NAME,
									nameInfo.displayName).build());
		}
		if (orgInfo != null) {
			operationList.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, orgInfo.company)
					.withValue(Organization.TYPE, orgInfo.type)
					.withValue(Organization.OFFICE_LOCATION,
							orgInfo.officeLocation).build());
		}

		if (!EmptyUtils.isEmpty(phones)) {
			for (PhoneInfo2 phone : phones) {
				operationList.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone.number)
						.withValue(Phone.TYPE, phone.type)
						.withValue(Phone.LABEL, phone.label).build());
			}
		}
		if (!EmptyUtils.isEmpty(emails)) {
			for (EmailInfo phone : emails) {
				operationList.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValue(Data.RAW_CONTACT_ID, rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								Email.CONTENT_ITEM_TYPE)
						.withValue(Email.ADDRESS, phone.address)
						.withValue(Email.TYPE, phone.type).build());
			}
		}
		if (photo != null) {
			operationList.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValue(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, photo.photo).build());

		}

		try {
			ContentProviderResult[] result = context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
			return !EmptyUtils.isEmpty(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns false whenever oldNumber is non-blank, without querying. A blank number counts as
	 * available. Otherwise the number is available only if no Data row holds exactly that string
	 * in the Phone.NUMBER column.
	 */
	public boolean isNumberAvailable(String oldNumber, String number) {
		if (!EmptyUtils.isBlank(oldNumber)) {
			return false;
		} else if (EmptyUtils.isBlank(number)) {
			return true;
		}
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				null, Phone.NUMBER + "=?", new String[] { number }, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return true;
	}

	/**
	 * Queries Data rows whose StructuredName.DISPLAY_NAME equals name exactly. It collects one raw
	 * contact id per matching row. It returns null, not an empty list, for a blank name or no
	 * match, so callers test the result with EmptyUtils.isEmpty.
	 */
	public List<Long> getRawContactIdsByName(String name) {
		if (!EmptyUtils.isBlank(name)) {
			Cursor cursor = context.getContentResolver().query(
					Data.CONTENT_URI,
					new String[] { Data._ID, Data.RAW_CONTACT_ID },
					StructuredName.DISPLAY_NAME + "=?",
					new String[] { name }, null);
			Logger2.getInstance().debug("getRawContactIdByName cursor:" + cursor);
			if (!EmptyUtils.isEmpty(cursor, true)) {
				List<Long> rawContactIdList = new ArrayList<Long>();
				while (cursor.moveToNext()) {
					rawContactIdList.add(cursor.getLong(cursor
							.getColumnIndex(Data.RAW_CONTACT_ID)));
				}
				cursor.close();
				return rawContactIdList;
			}
		}
		return null;
	}

	/**
	 * Matches aggregate Contacts rows by exact display name and returns their _ID values. It
	 * returns null for a blank name or no rows. getContactPhoto uses these ids to build photo
	 * URIs.
	 */
	public List<Long> getContactIdsByName(String name) {
		if (!EmptyUtils.isBlank(name)) {
			Cursor cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI, new String[] { Contacts._ID },
					Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
			Logger2.getInstance().debug("getContactId cursor:" + cursor);
			if (!EmptyUtils.isEmpty(cursor, true)) {
				List<Long> contactIdList = new ArrayList<Long>();
				while (cursor.moveToNext()) {
					contactIdList.add(cursor.getLong(cursor
							.getColumnIndex(Contacts._ID)));
				}
				CursorUtil.close(cursor);
				return contactIdList;
			}
		}
		return null;
	}

	/**
	 * Despite the parameter name, the value is compared with RawContacts.DISPLAY_NAME_PRIMARY. A
	 * contact saved without a name shows its number as display name, and that is how
	 * deleteContact's fallback by number finds it. Raw contacts flagged DELETED are excluded.
	 * Returns null for blank input or no match.
	 */
	public List<Long> getActiveRawContactIds(String number) {
		if (!EmptyUtils.isBlank(number)) {
			Cursor cursor = context.getContentResolver().query(
					RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts.DISPLAY_NAME_PRIMARY + "=? and "
							+ RawContacts.DELETED + "=0",
					new String[] { number }, null);
			Logger2.getInstance().debug("getContactId cursor:" + cursor);
			if (!EmptyUtils.isEmpty(cursor, true)) {
				List<Long> contactIdList = new ArrayList<Long>();
				while (cursor.moveToNext()) {
					contactIdList.add(cursor.getLong(cursor
							.getColumnIndex(RawContacts._ID)));
				}
				CursorUtil.close(cursor);
				return contactIdList;
			}
		}
		return null;
	}

	/**
	 * Requires an exact string match on a phone-typed Data row, so a stored "555-0100" is not
	 * found by "5550100". Returns null for blank input or no match. The duplicate ids that come
	 * from several numbers on one raw contact are kept.
	 */
	public List<Long> getRawContactIdsByPhone(String phone) {
		if (!EmptyUtils.isBlank(phone)) {
			Cursor cursor = context.getContentResolver().query(
					Data.CONTENT_URI,
					null, ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=? AND "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
					new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone}, null);
			if (!EmptyUtils.isEmpty(cursor, true)) {
				List<Long> rawContactIdList = new ArrayList<Long>();
				while (cursor.moveToNext()) {
					rawContactIdList.add(cursor.getLong(cursor
							.getColumnIndex(Data.RAW_CONTACT_ID)));
				}
				cursor.close();
				return rawContactIdList;
			}
		}
		return null;
	}

	/**
	 * 未知联系人：按名字和号码都找不到通讯录中的联系人，也不在SIM卡上
	 */
	public boolean isUnknownContact(String name, String phone) {
		// The checks short-circuit, so the SIM scan runs only when neither the name nor the phone
		// lookup found a raw contact.
		return EmptyUtils.isEmpty(getRawContactIdsByName(name))
				&& EmptyUtils.isEmpty(getRawContactIdsByPhone(phone))
				&& !isSimContact(name, phone);
	}

	/**
	 * SIM卡上是否有此名字或号码的联系人（adn不支持条件查询，逐行比较）
	 */
	private boolean isSimContact(String name, String phone) {
		// Scans every ADN row and compares the name and number columns in memory. A blank name or
		// phone never matches. Any exception, such as a missing SIM provider, yields false. The
		// finally block closes the cursor even on the early return.
		Cursor cursor = null;
		try {
			cursor = resolver.query(SimCardManager.ADN_URI, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String simName = cursor.getString(cursor.getColumnIndex("name"));
				String simNumber = cursor.getString(cursor.getColumnIndex("number"));
				if ((!EmptyUtils.isBlank(name) && name.equals(simName)) || (!EmptyUtils.isBlank(phone) && phone.equals(simNumber))) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtil.close(cursor);
		}
		return false;
	}

	/**
	 * Looks up raw ids by name first and by phone only when the name finds nothing. It returns
	 * null if both are empty or the data query returns nothing. The Data rows of all matched raw
	 * contacts are folded into one ContactDetailInfo by MIME type.
	 */
	public ContactDetailInfo getContactDetail(String name, String phone) {
		List<Long> rawContactIdList = getRawContactIdsByName(name);
		if (EmptyUtils.isEmpty(rawContactIdList)) {
			rawContactIdList = getRawContactIdsByPhone(phone);
			if (EmptyUtils.isEmpty(rawContactIdList)) {
				return null;
			}
		}
		Logger2.getInstance().debug(
				"getContactDetailInfoByName rawContactIdList:"
						+ rawContactIdList);
		// The ids are provider longs, so they are concatenated rather than bound. For example, [3,
		// 8] yields "raw_contact_id=3 OR raw_contact_id=8".
		String selection = Data.RAW_CONTACT_ID + "="
				+ String.valueOf(rawContactIdList.get(0));
		for (int i = 1; i < rawContactIdList.size(); i++) {
			selection += " OR " + Data.RAW_CONTACT_ID + "="
					+ String.valueOf(rawContactIdList.get(i));
		}
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
				null, selection, null, null);
		if (EmptyUtils.isEmpty(cursor)) {
			return null;
		}
		StructuredNameInfo nameInfo = null;
		OrganizationInfo organizationInfo = null;
		List<PhoneInfo2> phoneInfoList = new ArrayList<PhoneInfo2>();
		List<EmailInfo> emails = new ArrayList<EmailInfo>();
		PhotoInfo photoInfo = null;
		// Name, organization and photo keep the last matching row seen. Phones are deduplicated
		// through PhoneInfo2 equality. Emails are added without deduplication.
		while (cursor.moveToNext()) {
			String mime = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
			if (mime.equals(StructuredName.CONTENT_ITEM_TYPE)) {
				String contactName = cursor.getString(cursor
						.getColumnIndex(StructuredName.DISPLAY_NAME));
				nameInfo = new StructuredNameInfo(contactName);
			} else if (mime.equals(Organization.CONTENT_ITEM_TYPE)) {
				String company = cursor.getString(cursor
						.getColumnIndex(Organization.COMPANY));
				String officeLocation = cursor.getString(cursor
						.getColumnIndex(Organization.OFFICE_LOCATION));
				int type = cursor.getInt(cursor
						.getColumnIndex(Organization.TYPE));
				// An organization row is kept only when company or office location is non-blank. A
				// row with only a type is ignored.
				if (!EmptyUtils.isBlank(company)
						|| !EmptyUtils.isBlank(officeLocation)) {
					organizationInfo = new OrganizationInfo(company,
							officeLocation, type);
				}
			} else if (mime.equals(Phone.CONTENT_ITEM_TYPE)) {
				String contactNumber = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
				String label = cursor.getString(cursor
						.getColumnIndex(Phone.LABEL));
				if (!EmptyUtils.isBlank(contactNumber)) {
					PhoneInfo2 phoneInfo = new PhoneInfo2(context,
							contactNumber, type, label);
					if (!phoneInfoList.contains(phoneInfo)) {
						phoneInfoList.add(phoneInfo);
					}
				}
			} else if (mime.equals(Email.CONTENT_ITEM_TYPE)) {
				String address = cursor.getString(cursor
						.getColumnIndex(Email.ADDRESS));
				int type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
				if (!EmptyUtils.isBlank(address)) {
					emails.add(new EmailInfo(address, type));
				}
			} else if (mime.equals(Photo.CONTENT_ITEM_TYPE)) {
				byte[] photo = cursor.getBlob(cursor
						.getColumnIndex(Photo.PHOTO));
				photoInfo = new PhotoInfo(photo);
			}
		}
		cursor.close();
		return new ContactDetailInfo(nameInfo, phoneInfoList, emails,
				organizationInfo, photoInfo);
	}

	/**
	 * Deletes the contact_tb rows with this name first, even when the provider holds no match. It
	 * then locates raw contacts by display name, falling back to the number, and deletes them all
	 * in a single-operation batch. Failures are printed and not reported.
	 */
	public void deleteContact(String name, String number) {
		Logger2.getInstance().debug(
				"deleteContanctByNameOrNumber name:" + name + "  number:"
						+ number);
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		if (!EmptyUtils.isBlank(name)) {
			CommonDao.getInstance().execSql(
					"delete from contact_tb where display_name=?",
					new String[] { name });
		}

		List<Long> rawIdList = getActiveRawContactIds(name);
		if (EmptyUtils.isEmpty(rawIdList)) {
			rawIdList = getActiveRawContactIds(number);
			if (EmptyUtils.isEmpty(rawIdList)) {
				return;
			}
		}
		Logger2.getInstance().debug(
				"deleteContanctByNameOrNumber :" + rawIdList);
		String selection = RawContacts._ID + "="
				+ String.valueOf(rawIdList.get(0));
		for (int i = 1; i < rawIdList.size(); i++) {
			selection += " OR " + RawContacts._ID + "="
					+ String.valueOf(rawIdList.get(i));
		}
		Logger2.getInstance().debug(
				"deleteContanctByNameOrNumber name:" + name + "  number:"
						+ number + "  selection:" + selection);
		// Deleting through RawContacts.CONTENT_URI without the sync-adapter flag marks rows
		// DELETED=1. getActiveRawContactIds filters out such rows on later calls.
		try {
			operationList.add(ContentProviderOperation
					.newDelete(RawContacts.CONTENT_URI)
					.withSelection(selection, null).build());
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, operationList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one ContactInfo per cursor row and skips rows equal to one already collected. It
	 * never returns null. The cursor is neither moved back to the start nor closed here, so the
	 * caller owns it.
	 */
	public List<ContactInfo> readContacts(Cursor cursor) {
		List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
		if (!EmptyUtils.isEmpty(cursor)) {
			while (cursor.moveToNext()) {
				ContactInfo contactInfo = new ContactInfo(cursor);
				if (!contactInfoList.contains(contactInfo))
					contactInfoList.add(contactInfo);
			}
		}
		return contactInfoList;
	}

	/**
	 * Together with filterUnstarred it splits a list by the starred flag. Both keep the input
	 * order and return an empty list for null or empty input.
	 */
	public List<ContactInfo> filterStarred(List<ContactInfo> contacts) {
		List<ContactInfo> starredContacts = new ArrayList<ContactInfo>();
		if (!EmptyUtils.isEmpty(contacts)) {
			for (ContactInfo contactInfo : contacts) {
				if (contactInfo.starred) {
					starredContacts.add(contactInfo);
				}
			}
		}
		return starredContacts;
	}

	public List<ContactInfo> filterUnstarred(List<ContactInfo> contacts) {
		List<ContactInfo> normalContacts = new ArrayList<ContactInfo>();
		if (!EmptyUtils.isEmpty(contacts)) {
			for (ContactInfo contactInfo : contacts) {
				if (!contactInfo.starred) {
					normalContacts.add(contactInfo);
				}
			}
		}
		return normalContacts;
	}

	/**
	 * True only when an aggregate contact with exactly this display name has STARRED set to 1. A
	 * blank name gives false without querying.
	 */
	public boolean isStarredContact(String name) {
		if (!EmptyUtils.isBlank(name)) {
			Cursor cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI,
					new String[] { Contacts._ID },
					Contacts.DISPLAY_NAME + "=? and " + Contacts.STARRED
							+ "=1", new String[] { name }, null);
			return !EmptyUtils.isEmpty(cursor, true, true);
		}
		return false;
	}

	/**
	 * Updates every aggregate contact whose display name equals name. It writes 1 or 0 and reports
	 * no result. Provider failures are printed and swallowed.
	 */
	public void setStarred(String name, boolean isEnable) {
		Logger2.getInstance().debug(
				"enableStarredContact :" + name + "  isEnable:" + isEnable);

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		operationList.add(ContentProviderOperation
				.newUpdate(ContactsContract.Contacts.CONTENT_URI)
				.withSelection(ContactsContract.Contacts.DISPLAY_NAME + "=?",
						new String[] { name })
				.withValue(ContactsContract.Contacts.STARRED,
						isEnable ? 1 : 0).build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
					operationList);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "limit 0,1" appended to the sort order makes the provider return at most the newest
	 * contact. Any exception, including a SecurityException without contacts permission, yields
	 * false.
	 */
	public boolean hasContactsSafely() {
		try {
			Cursor cursor = context.getContentResolver()
					.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
							null, null, Contacts._ID + " desc limit 0,1");
			return !EmptyUtils.isEmpty(cursor, true, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Tries each aggregate contact with this exact name and returns the first one that has a
	 * decodable display photo. Returns null if none has one or the name is unknown.
	 */
	public Bitmap getContactPhoto(String displayname) {
		List<Long> contactIds = getContactIdsByName(displayname);
		if (!EmptyUtils.isEmpty(contactIds)) {
			for (Long id : contactIds) {
				Bitmap bitmap = getDisplayPhoto(id);
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		return null;
	}

	/**
	 * Opens the full-size display photo under the contact's URI. A contact without one makes
	 * openAssetFileDescriptor throw FileNotFoundException, an IOException, so the method returns
	 * null.
	 */
	public Bitmap getDisplayPhoto(long contact_id) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact_id);
		Uri photoUri = Uri.withAppendedPath(uri,
				Contacts.Photo.DISPLAY_PHOTO);
		try {
			AssetFileDescriptor fd = cr.openAssetFileDescriptor(photoUri, "r");
			InputStream inputStream = fd.createInputStream();
			if (inputStream != null) {
				Bitmap bm = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				return bm;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The handler runs on the main looper, so provider notifications arrive on the main thread.
	 * The body only takes the guard and starts a worker thread for the actual sync.
	 */
	private void createContentObserver() {
		if (context != null)
			contactObserver = new ContentObserver(new Handler(
					context.getMainLooper())) {
				@Override
				public void onChange(boolean selfChange) {
					Logger2.getInstance().debug(
							"onChange selfChange:" + selfChange
									+ "  mIsRefreshContact:" + isRefreshing);
					// skip while a refresh is in progress or the HHS contact manager is busy
					synchronized (lock) {
						if (isRefreshing || HhsContactManager.getInstance().isRunning()) {
							return;
						}
						isRefreshing = true;
					}
					//另外开线程 更新本地联系人
					new Thread(new Runnable() {
						@Override
						public void run() {
							Cursor cursor = null;
							try {
								// This first query, with all columns, only checks whether the
								// contact URI exposes VERSION. If it returns no rows, which
								// happens with no contacts or no access, nothing is synced and
								// contact_tb keeps its rows.
								cursor = resolver.query(contactUri, null, null, null, null);
								Logger2.getInstance().debug("cursor:" + cursor);
								if (cursor != null
										&& cursor.moveToFirst()) {
									boolean haveVersion = false;
									if (cursor.getColumnIndex(RawContacts.VERSION) != -1) {
										haveVersion = true;
									}
									cursor.close();
									ContentValues cv = new ContentValues();
									if (haveVersion) {
										// The real read uses the extended projection filtered by
										// PhoneColumns.defaultPhoneColumn. An empty result wipes
										// contact_tb and the raw contacts held by
										// HhsContactManager, in the else branch below.
										cursor = resolver.query(contactUri, projection,
												PhoneColumns.defaultPhoneColumn, null, null);
										if (cursor != null
												&& cursor.getCount() > 0) {
											// Collects the id of every returned row into "delete
											// from contact_tb where <id column> not in (...)".
											// This statement runs after the loop and prunes local
											// rows that the provider no longer returns. For
											// example, ids 4 and 9 give "not in (4,9)".
											StringBuilder sb = new StringBuilder();
											sb.append("delete from ");
											sb.append("contact_tb");
											sb.append(" where ");
											sb.append(ComonHelper.idColumn);
											sb.append(" not in (");
											CommonDao dao = CommonDao.getInstance();
											if (cursor.moveToFirst()) {
												// The queue is cleared before being refilled only
												// when HhsContactManager is idle. This matches the
												// isRunning check made for each row below.
												if (!HhsContactManager.getInstance().isRunning()) {
													HhsContactManager.getInstance().clearQueue();
												}

												do {
													// Columns 0 to 6 come from PhoneColumns.projection
													// in a fixed order. Null names and phones become ""
													// so the string calls below do not fail.
													int id = cursor.getInt(0);
													String lookup_key = cursor.getString(1);
													String name = cursor.getString(2);
													String phone = cursor.getString(3);
													String photoUri = cursor.getString(4);
													String sortKey = cursor.getString(5);
													if (name == null) {
														name = "";
													}
													if (phone == null) {
														phone = "";
													}
													// When the provider has no sort key, one is computed
													// from the name.
													if (TextUtils.isEmpty(sortKey)
															&& !TextUtils.isEmpty(name)) {
														sortKey = pinyinHelper.getSortKey(name);
													}
													long contact_id = cursor.getLong(6);
													String version = cursor.getString(projection.length - 3);
													long rawContactId = cursor.getLong(projection.length - 2);
													String mimeType = cursor.getString(projection.length - 1);
													Logger2.getInstance().info("contact change name:" + name +" number:" + phone + " rawContactId:" + rawContactId + " mimeType:" + mimeType);

													if (!EmptyUtils.isBlank(phone)) {
														if (!HhsContactManager.getInstance().isRunning()) {
															HhsContactManager.getInstance()
																	.addContactToQueue(
																			new LabelPair(0, name,
																					phone));
														}
													}

													// Spaces are removed before the initials are taken.
													// head_number is then derived from those initials,
													// not from the name.
													String display_name = name.replaceAll(" ", "");
													String head_pingyin = pinyinHelper.getPinyinHead(display_name);
													String head_number = pinyinHelper.getNumberHead(head_pingyin);
													boolean exists = dao.rawQueryExists(
															"select " + ComonHelper.idColumn
																	+ " from contact_tb"
																	+ " where " + ComonHelper.idColumn
																	+ "=?",
															new String[] { String.valueOf(id) });
													// The one ContentValues is reused for every row, so
													// it must be cleared here. The id goes into the
													// values only for a new, non-zero id, because an
													// update matches on id in its WHERE clause.
													cv.clear();
													if (!exists && id != 0) {
														cv.put(ComonHelper.idColumn, id);
													}
													// Empty values are left out, so an update never
													// overwrites a stored column with an empty string.
													if (!TextUtils.isEmpty(lookup_key)) {
														cv.put(ComonHelper.lookupKeyColumn, lookup_key);
													}
													if (!TextUtils.isEmpty(name)) {
														cv.put(ComonHelper.displayNameColumn, name);
													}
													if (!TextUtils.isEmpty(phone)) {
														cv.put(ComonHelper.phoneColumn, phone);
													}
													if (!TextUtils.isEmpty(photoUri)) {
														cv.put(ComonHelper.photoUriColumn, photoUri);
													}
													if (!TextUtils.isEmpty(sortKey)) {
														cv.put(ComonHelper.sortKeyColumn, sortKey);
													}
													cv.put(ComonHelper.contactIdColumn, contact_id);
													if (!TextUtils.isEmpty(head_pingyin)) {
														cv.put("head_pingyin", head_pingyin);
														cv.put("head_number", head_number);
													}
													if (!TextUtils.isEmpty(version)) {
														cv.put(RawContacts.VERSION, version);
													}

													// Existing rows are rewritten only when the stored
													// VERSION is lower than the provider's (as numbers: the
													// column holds text, and "9" < "10" fails as text), so unchanged
													// contacts cost no write.
													if (exists) {
														long row = dao.update(
																"contact_tb",
																cv,
																ComonHelper.idColumn
																		+ "=? AND CAST(" + RawContacts.VERSION
																		+ " AS INTEGER)<? ",
																new String[] { String.valueOf(id), version });
														if (row > 0) {
															Logger2.getInstance()
																	.debug("更新联系人成功"
																			+ name
																			+ "号码：" + phone);
														}
													} else {
														long row = dao.insert("contact_tb",
																cv);
														if (row > 0) {
															Logger2.getInstance()
																	.debug("插入联系人成功"
																			+ name
																			+ "号码：" + phone);
														}
													}
													// Every returned id is added to the keep-list,
													// whether or not its insert or update wrote
													// anything.
													sb.append(id);
													sb.append(",");
												} while (cursor
														.moveToNext());
												// Called once after all rows have been queued, and
												// only when the cursor had rows.
												HhsContactManager.getInstance()
														.postponeAdding();
											}
											int len = sb
													.length();
											// Removes the trailing comma left after the last id,
											// so "(4,9," becomes "(4,9)".
											sb.delete(len - 1,
													len);
											sb.append(")");
											dao.execSql(sb.toString(), new String[] {});
										} else {
											CommonDao.getInstance().delete(
													"contact_tb",
													null, null);
											HhsContactManager.getInstance().deleteAllRawContacts();
										}
									}
								} else {
									Logger2.getInstance().info("can not read contact");
									isRefreshing = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (cursor != null) {
									cursor.close();
								}
								// Runs on success and on any exception, so isRefreshing is always
								// released and a later notification can start a new pass.
								System.gc();
								isRefreshing = false;
							}
						}
					}).start();
				}
			};
	}

	/**
	 * Exact display-name match against aggregate contacts. A blank name gives false without
	 * querying.
	 */
	public boolean containsContact(String name) {
		if (!EmptyUtils.isBlank(name)) {
			Cursor cursor = context.getContentResolver().query(
					Contacts.CONTENT_URI, new String[] { Contacts._ID },
					Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
			return !EmptyUtils.isEmpty(cursor, true, true);
		}
		return false;
	}

	/**
	 * Deletes contacts under two fixed display names by name only, because the number passed is
	 * null. The name check first avoids a lookup when they are absent.
	 */
	public void removeDefaultContacts() {
		String displayName = "示例应用";
		String newDisplayName = "示例应用拨号";
		if (containsContact(displayName)) {
			deleteContact(displayName, null);
		}
		if (containsContact(newDisplayName)) {
			deleteContact(newDisplayName, null);
		}
	}

	/**
	 * Always inserts a new contact through addContact, never edits an existing one.
	 * syncTalkerContact deletes the previous copy before calling it. Up to two numbers are taken
	 * from tel1 and tel2. Each gets type 0, the custom type, so its label is the text shown.
	 * Nothing is inserted when both are blank, though the CONTACT_EDIT_STATE flag is still set.
	 */
	public void addOrUpdateHhsContact(HhsContactInfoRsp hhsContactModel) {
		Logger2.getInstance().info(
				"addOrUpdateHhsContact :" + hhsContactModel);
		if ((hhsContactModel != null) && (hhsContactModel.info != null)) {
			PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);

			StructuredNameInfo nameInfo = new StructuredNameInfo(
					hhsContactModel.info.name);
			List<PhoneInfo2> list = new ArrayList<PhoneInfo2>();
			if (!EmptyUtils.isBlank(hhsContactModel.info.tel1)) {
				// 更新号码
				PhoneInfo2 tel1 = new PhoneInfo2(context,
						hhsContactModel.info.tel1, 0, hhsContactModel.info.label1);
				list.add(tel1);
			}
			if (!EmptyUtils.isBlank(hhsContactModel.info.tel2)) {
				PhoneInfo2 tel2 = new PhoneInfo2(context,
						hhsContactModel.info.tel2, 0, hhsContactModel.info.label2);
				list.add(tel2);
			}
			if (!EmptyUtils.isEmpty(list)) {
				addContact(nameInfo, null, list, null, null);
			}
		}
	}

	/**
	 * Runs on a new thread and only when PermissionSettingsUtil.isYellowPageInstalled returns
	 * false. The request is committed synchronously on that thread. A failure changes nothing, and
	 * the cache is rewritten only after a successful response that carries info.
	 */
	public void syncTalkerContact() {
		new Thread() {
			@Override
			public void run() {
				Logger2.getInstance().info("checkTalkerContact start");
				if (!PermissionSettingsUtil.isYellowPageInstalled(context)) {
					Logger2.getInstance().info(
							"checkTalkerContact start update");
					HhsContactInfoReq req = new HhsContactInfoReq();
					HhsContactInfoMsg msg = new HhsContactInfoMsg(context,
							HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle", req);
					msg.commitSync(new ItfMsg.OnItfListener(){
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(BaseRsp result, String resultString,
								boolean fromCache) {
							handleResponse((HhsContactInfoRsp)result, resultString, fromCache);
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
						}
						
						public void handleResponse(HhsContactInfoRsp hhsContactModel,
								String rawData, boolean downfromCache) {
							// Handles two cases. With a cache, when the response differs from the
							// cached one or its name is missing from contacts, the contact under
							// the cached name is deleted and the new one added. For example,
							// cached name A and remote name B delete A and add B. Without a cache,
							// the default contacts are removed and the new one is added if absent.
							if (hhsContactModel == null || hhsContactModel.info == null) {
								return;
							}
							String cache = CacheManager.readCache(context,
									"HHS_CONTACT_INFO", false);
							if (!EmptyUtils.isBlank(cache)) {
								HhsContactInfoRsp localContact = JSON.parseObject(
										cache, HhsContactInfoRsp.class);
								if (!hhsContactModel.equals(localContact)
										|| !containsContact(hhsContactModel.info.name)) {
									if (localContact != null && localContact.info != null
											&& containsContact(localContact.info.name)) {
										deleteContact(
												localContact.info.name, null);
									}
									addOrUpdateHhsContact(hhsContactModel);
								}

							} else {
								removeDefaultContacts();
								if (!containsContact(hhsContactModel.info.name)) {
									addOrUpdateHhsContact(hhsContactModel);
								}
							}
							// The raw response text is stored so the next run compares against
							// this version.
							CacheManager.writeCache(context, rawData,
									"HHS_CONTACT_INFO");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * True only for the INSERT and EDIT actions. INSERT_OR_EDIT is classed by isPickIntent
	 * instead.
	 */
	public boolean isInsertIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!EmptyUtils.isBlank(action)
					&& (action.equals ("android.intent.action.INSERT") || action
							.equals ("android.intent.action.EDIT"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for INSERT_OR_EDIT, PICK and GET_CONTENT. A null intent or blank action gives false.
	 */
	public boolean isPickIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (!EmptyUtils.isBlank(action)
					&& (action.equals ("android.intent.action.INSERT_OR_EDIT") || action
							.equals ("android.intent.action.PICK") || action
							.equals ("android.intent.action.GET_CONTENT"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the "phone" string extra. A null intent gives null.
	 */
	public String getPhoneExtra(Intent intent) {
		if (intent != null) {
			String phone = intent.getStringExtra("phone");
			return phone;
		}
		return null;
	}

	/**
	 * Reads the "name" string extra. A null intent gives null.
	 */
	public String getNameExtra(Intent intent) {
		if (intent != null) {
			String phone = intent.getStringExtra("name");
			return phone;
		}
		return null;
	}

	/**
	 * Same query as hasContactsSafely but without a catch, so a provider or permission exception
	 * reaches the caller.
	 */
	public boolean hasContacts() {
		Cursor cursor = context.getContentResolver().query(
				Contacts.CONTENT_URI, new String[] { Contacts._ID }, null,
				null, Contacts._ID + " desc limit 0,1");
		return !EmptyUtils.isEmpty(cursor, true, true);
	}

	/**
	 * 能否写通讯录：对最新一条联系人做一次不改数据的更新
	 */
	public boolean canEditContacts() {
		// Tests write access by running refreshLastRawContact's no-change update. Exceptions from
		// that update are not caught here.
		return refreshLastRawContact();
	}

	/**
	 * Takes the raw contact with the highest _ID, deleted or not, and writes its own DELETED value
	 * back to it. Nothing changes, but a count above 0 shows that an update was accepted. Returns
	 * false when there are no raw contacts.
	 */
	public boolean refreshLastRawContact() {
		Cursor cursor = context.getContentResolver().query(
				RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID, RawContacts.DELETED }, null, null,
				RawContacts._ID + " desc limit 0,1");
		if (!EmptyUtils.isEmpty(cursor, true) && cursor.moveToFirst()) {
			Logger2.getInstance().debug(
					"cursor:" + cursor.getCount() + "  :"
							+ cursor.getColumnCount());
			long rawId = cursor.getInt(0);
			int deleted = cursor.getInt(1);
			// The cursor is closed before the update, since the id and flag have already been read
			// into locals.
			CursorUtil.close(cursor);
			ContentValues values = new ContentValues();
			values.put(RawContacts.DELETED, deleted);
			int count = context.getContentResolver().update(
					RawContacts.CONTENT_URI, values, RawContacts._ID + "=?",
					new String[] { String.valueOf(rawId) });
			return count > 0;
		}
		return false;
	}
}
