/*
 * Keeps a custom contacts account and free-call data rows in the system contacts provider.
 * Accounts are added and removed through AccountManager. Numbers are written either as Im rows on
 * existing raw contacts, or as raw contacts under the fixed account name that an aggregation
 * exception joins to the matching system contact. Intent checks tell whether a launch came from a
 * contact data link, an IM link or a dial action, and load the matching row into hhsContactData. A
 * queue of label/number pairs is drained on a ContactAddThread, which is started directly or later
 * through a handler on its own HandlerThread.
 */
package cn.com.evrevia.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;

import cn.com.evrevia.app.MyApplication;
import cn.com.evrevia.contact.LabelPair;
import cn.com.evrevia.contact.PhoneInfo2;
import cn.com.evrevia.contact.StructuredNameInfo;
import cn.com.evrevia.service2.ContactManager;
import cn.com.evrevia.service2.OnlineConfigHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;
import cn.com.evrevia.util.PrefsUtil2;
import cn.com.evrevia.util.RomUtil;
import cn.com.evrevia.util.StoppableThread;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HhsContactManager {

	public static final String HHS_ACCOUNT_NAME = "好好说";
	public static final String HHS_ACCOUNT_TYPE = "cn.com.evrevia.account";
	/**
	 * Pending label/number pairs from addContactToQueue. A run removes only the entries it has
	 * walked, so later additions survive a run.
	 */
	private List<LabelPair> contactAddList;
	/**
	 * Snapshot of contactAddList that the worker walks. While it is non-empty, startAddingContacts
	 * refuses to start, so a stopped worker blocks a new one until its finally block clears this
	 * list.
	 */
	private List<LabelPair> lastContactList;

	public static final String FREE_PHONE_HHS = "好好说免费电话";
	/**
	 * Start of the shown label; the number and a closing ")" follow, e.g. number 123 gives
	 * FREE_CALL_HEAD + "123)".
	 */
	public static final String FREE_CALL_HEAD = "免费呼叫(";

	private static HhsContactManager instance;
	private Context context;
	/**
	 * Set while deleteAllAsync's thread runs, so further calls in that time start no second
	 * delete.
	 */
	private boolean syncing = false;
	/**
	 * Position of the next snapshot entry to process; the finally block of a run uses it to know
	 * how many entries were done.
	 */
	private int currentAddIndex;
	/**
	 * Last result built by getHhsContactData and returned later by getContactData.
	 */
	private HhsContactData hhsContactData;
	private ContactAddThread addThread;
	private Handler handler;

	/**
	 * True only while a ContactAddThread's run body is executing.
	 */
	private boolean running;

	private HhsContactManager() {
		this.context = MyApplication.getInstance();
		contactAddList = new ArrayList<LabelPair>();
		lastContactList = new ArrayList<LabelPair>();
		currentAddIndex = 0;
		running = false;
		// The handler's thread is started once here and lives as long as the instance.
		initHandler();
	}

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static HhsContactManager getInstance() {
		if (instance == null) {
			instance = new HhsContactManager();
		}
		return instance;
	}

	public void removeAccounts() {
		removeAccountsExcept(null);
	}

	/**
	 * Removes every account of HHS_ACCOUNT_TYPE whose name differs from name. A null or empty name
	 * removes all of them, which removeAccounts relies on. Each removal is requested with no
	 * callback or handler.
	 */
	public void removeAccountsExcept(String name) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(HHS_ACCOUNT_TYPE);
		if (!EmptyUtils.isEmpty(accounts)) {
			for (Account account : accounts) {
				if (EmptyUtils.isEmpty(name) || !name.equals(account.name)) {
					am.removeAccount(account, null, null);
				}
			}
		}
	}

	public Account[] getAccounts() {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(HHS_ACCOUNT_TYPE);
		return accounts;
	}

	public void addDefaultAccount() {
		addAccount(HHS_ACCOUNT_NAME);
	}

	/**
	 * Scans the type's accounts; an account with an empty name never matches.
	 */
	public boolean hasAccount(String name) {
		Account[] accounts = getAccounts();
		if (!EmptyUtils.isEmpty(accounts)) {
			for (Account account : accounts) {
				if (!EmptyUtils.isEmpty(account.name) && account.name.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds the account only if no account of that name exists. A failure of the explicit add is
	 * only printed, and automatic contact sync is still turned on for the account.
	 */
	public void addAccount(String name) {
		if (!hasAccount(name)) {
			Account account = new Account(name, HHS_ACCOUNT_TYPE);
			try {
				AccountManager.get(context).addAccountExplicitly(account, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
		}
	}

	/**
	 * True when a Data row exists with the Im mime type, DATA6 equal to FREE_PHONE_HHS and DATA7
	 * equal to the number, which is the row updateImContact writes. An empty number also returns
	 * true.
	 */
	public boolean hasImContact(String number) {
		if (!EmptyUtils.isEmpty(number)) {
			Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data._ID },
					ContactsContract.Data.MIMETYPE + "=? and " 
					+ ContactsContract.Data.DATA6 + "=? and " 
					+ ContactsContract.Data.DATA7 + "=?",
					new String[] { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, 
							FREE_PHONE_HHS,
							number }, null);
			return !EmptyUtils.isEmptyAndClose(cursor, true, true);
		}
		return true;
	}

	/**
	 * Drops invalid input (see isInvalidContact), then wraps the single number as a mobile
	 * PhoneInfo2 and hands it to updateImContact.
	 */
	public void addImContact(String name, String number) {
		if (!isInvalidContact(name, number)) {
			StructuredNameInfo name2 = new StructuredNameInfo(name);
			List<PhoneInfo2> phone = new ArrayList<PhoneInfo2>();
			phone.add(new PhoneInfo2(context, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
			updateImContact(name2, phone);
		}
	}

	/**
	 * For each non-empty number with no free-call Im row yet, inserts one such row on every raw
	 * contact ContactManager links to that number. A number with no raw contacts gets nothing.
	 * Rows are inserted one at a time, so a failure partway leaves earlier rows in place.
	 */
	public void updateImContact(StructuredNameInfo name, List<PhoneInfo2> phone) {
		Logger2.getInstance().debug("updateImContact name:" + name + "  phone:" + phone);
		if (name != null && !EmptyUtils.isEmpty(name.displayName) && !EmptyUtils.isEmpty(phone)) {
			for (PhoneInfo2 phoneInfo : phone) {
				if (!EmptyUtils.isEmpty(phoneInfo.number)) {
					if (hasImContact(phoneInfo.number)) {
						Logger2.getInstance().debug("updateImContact isImContactNumber");
						continue;
					}
					List<Long> rowContactIdList = ContactManager.getInstance().getRawContactIdsByPhone(phoneInfo.number);
					Logger2.getInstance().debug("updateImContact rowContactIdList:" + rowContactIdList);
					if (!EmptyUtils.isEmpty(rowContactIdList)) {
						for (Long rawContactId : rowContactIdList) {
							ContentValues cv = new ContentValues();
							cv.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
							cv.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
							// DATA1 is the visible label, DATA4 the number with +86 in front, and
							// DATA6/DATA7 the marker and bare number that hasImContact later
							// matches on, so the same number is not added twice.
							cv.put(ContactsContract.Data.DATA1, FREE_CALL_HEAD + phoneInfo.number + ")");
							cv.put(ContactsContract.Data.DATA2, "3");
							cv.put(ContactsContract.Data.DATA3, "3");
							cv.put(ContactsContract.Data.DATA4, "+86" + phoneInfo.number);
							cv.put(ContactsContract.Data.DATA5, "-1");
							cv.put(ContactsContract.Data.DATA6, FREE_PHONE_HHS);
							cv.put(ContactsContract.Data.DATA7, phoneInfo.number);
							cv.put(ContactsContract.Data.DATA8, name.displayName);
							Logger2.getInstance().debug("updateImContact cv:" + cv);
							context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
						}
					}
				}
			}
		}
	}	
	
	/**
	 * With syncAdapter true, adds CALLER_IS_SYNCADAPTER=true so the provider treats the write as
	 * coming from the sync adapter of the account that owns the rows.
	 */
	private Uri toSyncAdapterUri(Uri uri, boolean syncAdapter) {
        if (syncAdapter) {
                return uri.buildUpon().appendQueryParameter(android.provider.ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        } else {
                return uri;
        }
    }
	
	/**
	 * Builds one batch: a raw contact in the fixed account, its structured name, and one
	 * custom-mimetype free-call row per non-empty number, all pointing back to the first
	 * operation. After it applies, a second batch asks the provider to keep the new raw contact
	 * together with the first active raw contact of the same display name, so both show as one
	 * contact.
	 */
	public void addHhsContact(StructuredNameInfo name, List<PhoneInfo2> phone) {
		Logger2.getInstance().debug("addHhsContact name:" + name + "  phone:" + phone);
		if (name != null && !EmptyUtils.isEmpty(name.displayName)) {
			String displayName = "";
			long rawContactId2 = 0, rawContactId1;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	        
	        // The raw-contact insert sits at this index (0), and every later insert takes its new
	        // id through withValueBackReference.
	        int rawContactInsertIndex = operations.size();

	        operations.add(ContentProviderOperation.newInsert(toSyncAdapterUri(ContactsContract.RawContacts.CONTENT_URI, true))
        			.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, HhsContactManager.HHS_ACCOUNT_TYPE)
        			.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, HhsContactManager.HHS_ACCOUNT_NAME)
        			.build());
        	
        	if (name != null && !EmptyUtils.isEmpty(name.displayName)) {
                displayName = name.displayName;
        		operations.add(ContentProviderOperation.newInsert(toSyncAdapterUri(ContactsContract.Data.CONTENT_URI, true))
        				.withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
        				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name.displayName)
        				.build());
            }

        	// Looked up before the batch runs, so the new raw contact is not among the candidates.
        	// get(0) needs ContactManager to return at least one id; otherwise it throws here,
        	// before anything is written.
        	rawContactId1 = ContactManager.getInstance().getActiveRawContactIds(displayName).get(0);

        	if (!EmptyUtils.isEmpty(phone)) {
        		
        		// Coolpad ROMs get a smaller row that sets only DATA3, DATA4 and DATA6 to DATA8.
        		// Other ROMs also fill DATA1, DATA2 and DATA5.
        		if (RomUtil.isCoolpad()) {
        			for (PhoneInfo2 phoneInfo: phone) {
        				if (!EmptyUtils.isEmpty(phoneInfo.number)) {
        					operations.add(ContentProviderOperation
        							.newInsert(toSyncAdapterUri(ContactsContract.Data.CONTENT_URI, true))
        							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        							.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/cn.com.evrevia.profile.call")
        							.withValue(ContactsContract.Data.DATA3, FREE_CALL_HEAD + phoneInfo.number + ")")
        							.withValue(ContactsContract.Data.DATA4, "+86" + phoneInfo.number)

        							.withValue(ContactsContract.Data.DATA6, name.displayName)
        							.withValue(ContactsContract.Data.DATA7, phoneInfo.number)
        							.withValue(ContactsContract.Data.DATA8, FREE_PHONE_HHS)
        							.build());
        				}
        			}
        		} else {
	        		for (PhoneInfo2 phoneInfo2: phone) {
	        			if (!EmptyUtils.isEmpty(phoneInfo2.number)) {
		        			operations.add(ContentProviderOperation
		    						.newInsert(toSyncAdapterUri(ContactsContract.Data.CONTENT_URI, true))
		    						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
		    						.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/cn.com.evrevia.profile.call")
		    						.withValue(ContactsContract.Data.DATA1, FREE_CALL_HEAD + phoneInfo2.number + ")")
		    						.withValue(ContactsContract.Data.DATA2, FREE_CALL_HEAD + phoneInfo2.number + ")")
		    						.withValue(ContactsContract.Data.DATA3, FREE_CALL_HEAD + phoneInfo2.number + ")")
		    						.withValue(ContactsContract.Data.DATA4, "+86" + phoneInfo2.number)
		    						.withValue(ContactsContract.Data.DATA5, phoneInfo2.number)
		    						.withValue(ContactsContract.Data.DATA6, name.displayName)
		    						.withValue(ContactsContract.Data.DATA7, phoneInfo2.number)
		    						.withValue(ContactsContract.Data.DATA8, FREE_PHONE_HHS)
		    						.build());
	        			}
	        		}
        		}
        	}

        	try {
	        	// Result 0 belongs to the raw-contact insert, so its URI carries the new raw
	        	// contact id.
	        	rawContactId2 = ContentUris.parseId(context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations)[0].uri);
	        	if (rawContactId2 != 0 && rawContactId1 != 0) {
	        			operations.clear();
	                    // The list is reused for the second batch. An update on
	                    // AggregationExceptions with TYPE_KEEP_TOGETHER sets the join rule for the
	                    // pair of raw contact ids.
	                    operations.add(ContentProviderOperation
	                    		.newUpdate(toSyncAdapterUri(ContactsContract.AggregationExceptions.CONTENT_URI, true))
	                    		.withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
	                    		.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawContactId1)
	                    		.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, rawContactId2)
	                    		.build());
	                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
	        		Logger2.getInstance().debug("add hhs contact success.");
	        	}
	        	
        	} catch (Exception e) {
        		e.printStackTrace();
				// If the first batch succeeded but linking failed, the new raw contact is deleted
				// again. If the first batch failed, rawContactId2 is still 0 and nothing is
				// deleted.
				if (rawContactId2 != 0) {
					operations.clear();
					operations.add(ContentProviderOperation.newDelete(toSyncAdapterUri(ContactsContract.RawContacts.CONTENT_URI, true))
							.withSelection(ContactsContract.RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId2) }).build());
					try {
						context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
					} catch (Exception e2) {
						e2.printStackTrace();
						Logger2.getInstance().info("delete hhs contact failed.");
					}
				}
			}
		}
	}

	/**
	 * Returns the id of the first non-deleted raw contact in the fixed account whose primary
	 * display name equals name, or -1 when there is none or name is empty.
	 */
	public long getRawContactId(String name) {
		long rawContactId = -1;
		if (!EmptyUtils.isEmpty(name)) {
			Cursor cursor = context.getContentResolver().query(toAccountUri(ContactsContract.RawContacts.CONTENT_URI, new Account(HHS_ACCOUNT_NAME, HHS_ACCOUNT_TYPE)), 
					new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=? and " + ContactsContract.RawContacts.DELETED + "=0",
					new String[] { name }, null);
			if (!EmptyUtils.isEmptyAndClose(cursor, true)) {
				cursor.moveToFirst();
				rawContactId = cursor.getLong(0);
				cursor.close();
			}
		}
		return rawContactId;
	}
	
	/**
	 * Same account-scoped query as getRawContactId, but returns the aggregate CONTACT_ID (column
	 * 1) of the first match, or -1.
	 */
	public long getContactId(String name) {
		long contactId = -1;
		if (!EmptyUtils.isEmpty(name)) {
			Cursor cursor = context.getContentResolver().query(toAccountUri(ContactsContract.RawContacts.CONTENT_URI, new Account(HHS_ACCOUNT_NAME, HHS_ACCOUNT_TYPE)), 
					new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID }, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=? and " + ContactsContract.RawContacts.DELETED + "=0",
					new String[] { name }, null);
			if (!EmptyUtils.isEmptyAndClose(cursor, true)) {
				cursor.moveToFirst();
				contactId = cursor.getLong(1);
				cursor.close();
			}
		}
		return contactId;
	}

	/**
	 * With no raw contact of this name in the account and a non-empty phone list, a full add is
	 * done instead. Otherwise it checks whether any given number already sits in DATA7 of that raw
	 * contact's rows. Only if none does are free-call rows inserted for all non-empty numbers.
	 */
	public void updateHhsContact(StructuredNameInfo name, List<PhoneInfo2> phone) {
		Logger2.getInstance().debug("updateHhsContact name:" + name + "  phone:" + phone);
		if ((name != null) && !EmptyUtils.isEmpty(name.displayName)) {
			long rawContactId = getRawContactId(name.displayName);
			if (rawContactId < 0 && !EmptyUtils.isEmpty(phone)) {
				addHhsContact(name, phone);
			} else {
				String phoneSelect = "";
				List<String> selectArgs = new ArrayList<String>();
				selectArgs.add(String.valueOf(rawContactId));
				if (!EmptyUtils.isEmpty(phone)) {
					// Joins one DATA7=? per non-empty number with "or". Example: numbers a and b
					// give "DATA7=? or DATA7=?" with arguments [rawContactId, a, b].
					for (int i = 0; i < phone.size(); i++) {
						if (!EmptyUtils.isEmpty(phone.get(i).number)) {
							if (i < phone.size() - 1) {
								phoneSelect += ContactsContract.Data.DATA7 + "=? or ";
							} else {
								phoneSelect += ContactsContract.Data.DATA7 + "=?";
							}
							selectArgs.add(phone.get(i).number);
						}
					}
				}

				// Any matching row counts as already up to date, and the method returns without
				// writing.
				boolean hasChange = true;
				Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data._ID },
						ContactsContract.Data.RAW_CONTACT_ID + "=? and (" + phoneSelect + ")",
						selectArgs.toArray(new String[selectArgs.size()]), null);
				Logger2.getInstance().debug("updateHhsContact cursor:" + cursor.getCount() + "  rawContactId:" + rawContactId);
				if (!EmptyUtils.isEmptyAndClose(cursor, true, true)) {
					hasChange = false;
				}
				if (!hasChange) {
					Logger2.getInstance().debug("updateHhsContact not change return.");
					return;
				}
				// Unlike addHhsContact, each row sets RAW_CONTACT_ID directly to the existing id,
				// since no raw contact is created in this batch.
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				if (!EmptyUtils.isEmpty(phone)) {
					
					if (RomUtil.isCoolpad()) {
	        			for (PhoneInfo2 phoneInfo: phone) {
	        				if (!EmptyUtils.isEmpty(phoneInfo.number)) {
	        					operations.add(ContentProviderOperation
	        							.newInsert(toSyncAdapterUri(ContactsContract.Data.CONTENT_URI, true))
	        							.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
	        							.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/cn.com.evrevia.profile.call")
	        							.withValue(ContactsContract.Data.DATA3, FREE_CALL_HEAD + phoneInfo.number + ")")
	        							.withValue(ContactsContract.Data.DATA4, "+86" + phoneInfo.number)

	        							.withValue(ContactsContract.Data.DATA6, name.displayName)
	        							.withValue(ContactsContract.Data.DATA7, phoneInfo.number)
	        							.withValue(ContactsContract.Data.DATA8, FREE_PHONE_HHS)
	        							.build());
	        				}
	        			}
	        		} else {
						for (PhoneInfo2 phoneInfo2 : phone) {
							if (!EmptyUtils.isEmpty(phoneInfo2.number)) {
								operations.add(ContentProviderOperation
										// need add raw contact id.
										.newInsert(toSyncAdapterUri(ContactsContract.Data.CONTENT_URI, true))
										.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
										.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/cn.com.evrevia.profile.call")
										.withValue(ContactsContract.Data.DATA1, FREE_CALL_HEAD + phoneInfo2.number + ")")
										.withValue(ContactsContract.Data.DATA2, FREE_CALL_HEAD + phoneInfo2.number + ")")
										.withValue(ContactsContract.Data.DATA3, FREE_CALL_HEAD + phoneInfo2.number + ")")
										.withValue(ContactsContract.Data.DATA4, "+86" + phoneInfo2.number)
										.withValue(ContactsContract.Data.DATA5, phoneInfo2.number)
										.withValue(ContactsContract.Data.DATA6, name.displayName)
										.withValue(ContactsContract.Data.DATA7, phoneInfo2.number)
										.withValue(ContactsContract.Data.DATA8, FREE_PHONE_HHS)
										.build());
							}
						}
	        		}
				}
				try {
					// Only RemoteException and OperationApplicationException are caught and
					// printed; the batch is not retried.
					context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True for an empty name or number, for a name containing HHS_ACCOUNT_NAME, and for a number
	 * AppUtils does not accept as a phone number.
	 */
	private boolean isInvalidContact(String name, String number) {
		return (EmptyUtils.isEmpty(name) || EmptyUtils.isEmpty(number) || name.indexOf(HHS_ACCOUNT_NAME) != -1 || !AppUtils.isValidPhoneNumber(number));
	}

	public void addOrUpdateHhsContactByNumber(String name, String number) {
		if (!isInvalidContact(name, number)) {
			StructuredNameInfo name2 = new StructuredNameInfo(name);
			List<PhoneInfo2> phone = new ArrayList<PhoneInfo2>();
			phone.add(new PhoneInfo2(context, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
			addOrUpdateHhsContact(name2, phone);
		}
	}

	/**
	 * When the account's raw contact with this name belongs to a different aggregate than the
	 * first contact ContactManager returns for the name, it is deleted first. hasRawContact then
	 * fails, so a fresh add re-creates and re-links it. Otherwise an existing raw contact is
	 * updated in place.
	 */
	public void addOrUpdateHhsContact(StructuredNameInfo name, List<PhoneInfo2> phone) {
		Logger2.getInstance().debug("addOrUpdateHhsContact name:" + name + "  phone:" + phone);
		if ((name != null) && !EmptyUtils.isEmpty(name.displayName)) {
			long hhsContactId = getContactId(name.displayName);
			if (hhsContactId > 0) {
				long lastContactId = ContactManager.getInstance().getContactIdsByName(name.displayName).get(0);
				if (hhsContactId != lastContactId) {
					deleteRawContact(name.displayName, null);
				}
			}
			if (hasRawContact(name.displayName)) {
				updateHhsContact(name, phone);
			} else {
				addHhsContact(name, phone);
			}
		}
	}

	/**
	 * True when a non-deleted raw contact of the fixed account has this primary display name.
	 */
	public boolean hasRawContact(String name) {
		if (!EmptyUtils.isEmpty(name)) {
			Cursor cursor = context.getContentResolver().query(toAccountUri(ContactsContract.RawContacts.CONTENT_URI, new Account(HHS_ACCOUNT_NAME, HHS_ACCOUNT_TYPE)), 
					new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=? and " + ContactsContract.RawContacts.DELETED + "=0",
					new String[] { name }, null);
			if (!EmptyUtils.isEmptyAndClose(cursor, true, true)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Scopes a RawContacts query or delete to one account through ACCOUNT_NAME and ACCOUNT_TYPE
	 * query parameters.
	 */
	private Uri toAccountUri(Uri uri, Account account) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }

	/**
	 * Uses the number as the display name to match when name is empty, and does nothing when both
	 * are empty. Every raw contact of the fixed account with that primary display name is deleted.
	 */
	public void deleteRawContact(String name, String number) {
		name = EmptyUtils.isEmpty(name) ? number : name;
		if (!EmptyUtils.isEmpty(name)) {
			context.getContentResolver().delete(toAccountUri(ContactsContract.RawContacts.CONTENT_URI, new Account(HHS_ACCOUNT_NAME, HHS_ACCOUNT_TYPE)), 
					ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?", new String[] { name });
		}
	}

	/**
	 * Deletes every raw contact of the fixed account, and any exception is swallowed.
	 */
	public void deleteAllRawContacts() {
		try {
			context.getContentResolver().delete(toAccountUri(ContactsContract.RawContacts.CONTENT_URI, new Account(HHS_ACCOUNT_NAME, HHS_ACCOUNT_TYPE)), 
					null, null);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs the delete on a new thread and clears syncing once it finishes.
	 */
	public void deleteAllAsync() {
		if (!syncing) {
			syncing = true;
			new Thread() {
				public void run() {
					deleteAllRawContacts();
					syncing = false;
				};
			}.start();
		}
	}
	
	/**
	 * True when the intent has any of three launch forms: the custom mime type or a contacts data
	 * URI, an IM SENDTO link, or a DIAL with tel: data. A null intent gives false.
	 */
	public boolean isGoByContactDetail(Intent intent) {
		boolean need = false;
		
		Logger2.getInstance().debug("isGoByContactDetail start");
		
		if (intent == null) {
			return need;
		}
		
		
		if (isCustomMimeType(intent) || isImMimeType(intent) || isGoByActionTel(intent)) {
			need = true;
		} else {
			Logger2.getInstance().debug("isGoByContactDetail end");
		}
		return need;
	}
	
	/**
	 * True only for action DIAL whose data, URL-decoded as UTF-8, starts with "tel:". If decoding
	 * fails, the undecoded string is checked.
	 */
	public boolean isGoByActionTel(Intent intent) {
		boolean is = false;
		
		Logger2.getInstance().debug("isGoByActionTel start");
		
		if (intent == null) {
			return is;
		}
		
		String action = intent.getAction();
		String data = intent.getDataString();
		try {
			if (!EmptyUtils.isEmpty(data)) {
				data = URLDecoder.decode(data, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Logger2.getInstance().debug("isGoByActionTel action:" + action + "  data:" + data);
		if (!EmptyUtils.isEmpty(action)) {
			if (action.equals("android.intent.action.DIAL")) {
				if (!EmptyUtils.isEmpty(data) && data.startsWith("tel:")) {
					is = true;
				}
			}
		}
		
		if (!is) {
			Logger2.getInstance().debug("isGoByActionTel end");
		}
		return is;
	}
	
	/**
	 * Matches the exact custom mime type, or any data URI that starts with the contacts data path
	 * whatever its type.
	 */
	public boolean isCustomMimeType(Intent intent) {
		boolean by = false;
		if (intent == null) {
			return by;
		}
		String type = intent.getType();
		Uri dataUri = intent.getData();
		
		Logger2.getInstance().debug("isCustomMimeType type:" + type + "  data:" + dataUri);
		if (!EmptyUtils.isEmpty(type) && type.equals("vnd.android.cursor.item/cn.com.evrevia.profile.call")) {
			by = true;
		} else {
			if (dataUri != null && !EmptyUtils.isEmpty(dataUri.toString())) {
				if (dataUri.toString().startsWith("content://com.android.contacts/data")) {
					by = true;
				}
			}
		}
		return by;
	}
	
	public boolean isImMimeType(Intent intent) {
		boolean is = false;
		
		if (intent == null) {
			return is;
		}
		
		String action = intent.getAction();
		String data = intent.getDataString();
		try {
			if (!EmptyUtils.isEmpty(data)) {
				data = URLDecoder.decode(data, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Logger2.getInstance().debug("isImMimeType action:" + action + "  data:" + data);
		if (!EmptyUtils.isEmpty(action)) {
			if (action.equals("android.intent.action.SENDTO")) {
				if (!EmptyUtils.isEmpty(data) && data.startsWith("imto://" + FREE_PHONE_HHS)) {
					is = true;
				}
			}
		}
		return is;
	}
	
	/**
	 * Takes the text after the last "/" of the decoded URI and looks up Data rows whose DATA1
	 * equals it; e.g. ".../abc" searches for "abc". With DATA8, DATA7 and DATA6 at positions 5 to
	 * 7, HhsContactData stores them as name, number and titleName. Returns null for a null uri or
	 * a failed decode.
	 */
	public Cursor queryContactByUri(Uri uri) {
		Cursor cursor = null;
		if (uri == null) {
			return cursor;
		}
	
		try {
			String decodedUri = URLDecoder.decode(uri.toString(), "UTF-8");
			decodedUri = decodedUri.substring(decodedUri.lastIndexOf("/") + 1);
			
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					new String[]{ContactsContract.Data.DATA1, 
							ContactsContract.Data.DATA2,
							ContactsContract.Data.DATA3, 
							ContactsContract.Data.DATA4, 
							ContactsContract.Data.DATA5, 
							ContactsContract.Data.DATA8, 
							ContactsContract.Data.DATA7, 
							ContactsContract.Data.DATA6},
					ContactsContract.Data.DATA1 + "=?", 
					new String[]{decodedUri}, 
					null);
					
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Queries the given data URI itself with DATA1 to DATA8 in order, so HhsContactData's fields
	 * follow DATA1 to DATA8 by position. Returns null when uri is null.
	 */
	public Cursor queryContactData(Uri uri) {
		Cursor cursor = null;
		
		if (uri != null) {
			cursor = context.getContentResolver().query(
					uri, 
					new String[]{ContactsContract.Data.DATA1, 
							ContactsContract.Data.DATA2,
							ContactsContract.Data.DATA3, 
							ContactsContract.Data.DATA4, 
							ContactsContract.Data.DATA5, 
							ContactsContract.Data.DATA6, 
							ContactsContract.Data.DATA7, 
							ContactsContract.Data.DATA8}, 
					null, 
					null, 
					null);
		}
		
		return cursor;
	}

	/**
	 * Chooses the loader by the first matching check, in the same order as isGoByContactDetail:
	 * custom mime type, then IM link, then dial. For a dial, the number is everything after the
	 * first colon of the undecoded URI, e.g. "tel:123" gives "123", and only number is set. The
	 * result is also kept for getContactData.
	 */
	public HhsContactData getHhsContactData(Intent intent) {
		HhsContactData contactData = null;
		Logger2.getInstance().debug("getHhsContactData start");
		if (isGoByContactDetail(intent)) {
			Uri contactDataUri = intent.getData();
			
			if (contactDataUri != null) {
				if (isCustomMimeType(intent)) {
					hhsContactData = new HhsContactData(context, queryContactData(contactDataUri));
				} else if(isImMimeType(intent)) {
					hhsContactData = new HhsContactData(context, queryContactByUri(contactDataUri));
				} else if (isGoByActionTel(intent)) {
					String number = contactDataUri.toString().substring(contactDataUri.toString().indexOf(":") + 1);
					hhsContactData = new HhsContactData(null, null, null, null, null, null, number, null);
				}
				Logger2.getInstance().debug("getHhsContactData end mContactData:" + hhsContactData);
				contactData = hhsContactData;
			}
		}
		
		return contactData;
	}
	
	public HhsContactData getContactData() {
		return hhsContactData;
	}
	
	/**
	 * Appends without removing duplicates; nothing is processed until startAddingContacts runs.
	 */
	public void addContactToQueue(LabelPair value) {
		contactAddList.add(value);
		Logger2.getInstance().info("addCacheAccount vaule:" + value);
	}
	
	/**
	 * Empties the pending queue and resets the position, but leaves a running worker's snapshot in
	 * lastContactList as it is.
	 */
	public void clearQueue() {
		contactAddList.clear();
		currentAddIndex = 0;
		Logger2.getInstance().info("clearCacheAccount...........");
	}
	
	/**
	 * Starts a worker only when all of these hold: the system setting allows it, the
	 * RELE_CONTACT_DETAIL preference (default true) is on, the queue has entries, no snapshot from
	 * an earlier run is left, and no worker is referenced. Otherwise it returns quietly.
	 */
	public void startAddingContacts() {
		
		Logger2.getInstance().debug("start......");
		
		if (!OnlineConfigHelper.isSysSettingEnabled(context) || !PrefsUtil2.getBoolean2("RELE_CONTACT_DETAIL", true)) {
			return;
		}

		if (EmptyUtils.isEmpty(contactAddList) || !EmptyUtils.isEmpty(lastContactList)) {
			Logger2.getInstance().debug("mContactAddList empty, return now");
			return;
		}
		
		if (addThread == null) {
			addThread = new ContactAddThread();
			addThread.start();
		}
		
	}
	
	/**
	 * Stops the current run and retries after 15 s (15*1000 ms). Removing pending messages first
	 * keeps only the latest retry, which goes on with the entries the stopped run left.
	 */
	public void postponeAdding() {
		stopAddThread();
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 15*1000);
	}
	
	/**
	 * Messages are handled on the dedicated looper thread: what 0 starts adding, and any other
	 * value stops the worker.
	 */
	private void initHandler() {
		HandlerThread thread = new HandlerThread(HhsContactManager.class.getName());
		thread.start();
		handler = new Handler(thread.getLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					startAddingContacts();
				} else {
					stopAddThread();
				}
			};
		};
	}
	
	/**
	 * Only asks the thread to stop. Its loop checks isStopped between entries, so the current
	 * entry still finishes. Dropping the reference lets a later start create a new thread once the
	 * old run has cleared lastContactList.
	 */
	public void stopAddThread() {
		if (addThread != null) {
			addThread.requestStop();
			addThread = null;
		}
	}
	
	/**
	 * Walks a snapshot of the queue and adds each entry as a contact. It advances currentAddIndex
	 * as it goes, so the finally block knows how far it got.
	 */
	private class ContactAddThread extends StoppableThread {

		@Override
		public void run() {
			
			Logger2.getInstance().debug("start......");
			
			try {
				
				running = true;
				
				// When the queue has entries and no snapshot is left, copies the queue into the
				// snapshot and restarts at 0.
				if (!EmptyUtils.isEmpty(contactAddList) && EmptyUtils.isEmpty(lastContactList)) {
					lastContactList.addAll(contactAddList);
					currentAddIndex = 0;
					Logger2.getInstance().info("mLastContactList add all...........");
				}
				
				// Keeps the index inside the snapshot before the loop starts.
				if (currentAddIndex >= lastContactList.size()) {
					currentAddIndex = 0;
				}
				
				Logger2.getInstance().info("mContactAddList:" 
						+ contactAddList.size() 
						+ "  mLastContactList:" 
						+ lastContactList.size()
						+ "  mCurrentAddIndex:" 
						+ currentAddIndex);
				
				while (currentAddIndex < lastContactList.size() && !isStopped()) {
					
					LabelPair value = lastContactList.get(currentAddIndex);
					
					// Settings are checked again for each entry, so turning them off mid-run skips
					// the remaining entries while still counting them as walked. An entry with an
					// empty number is skipped the same way.
					if (!EmptyUtils.isEmpty(value.value) && OnlineConfigHelper.isSysSettingEnabled(context) 
							&& PrefsUtil2.getBoolean2("RELE_CONTACT_DETAIL", true)) {
						PrefsUtil2.putBoolean("CONTACT_EDIT_STATE", true);
						// Samsung ROMs get Im rows on existing raw contacts; other ROMs get the
						// account's own raw contacts, linked to the system contact.
						if (RomUtil.isSamsung()) {
							getInstance().addImContact(value.label, value.value);
						} else {
							getInstance().addOrUpdateHhsContactByNumber(value.label, value.value);
						}
					}
					currentAddIndex++;
				}
				
			} catch (Exception e) {
				// Any exception ends the run early; the finally block still trims the queue and
				// resets the state.
				return;
			} finally {
				// However run ends, including an exception or a stop request, this resets the
				// state and frees addThread so a later start can run. Only the entries this run
				// walked leave the queue: the rest of a stopped run, and entries queued during
				// the run, wait for the next start.
				running = false;
				// Example: with snapshot [a, b, c] stopped at index 2, a and b are removed and c
				// stays queued.
				contactAddList.removeAll(lastContactList.subList(0, currentAddIndex));
				currentAddIndex = 0;
				lastContactList.clear();
				// Also clears addThread when the run ended on its own, so the next
				// startAddingContacts creates a new thread.
				stopAddThread();
			}
		}
		
	}

	public boolean isRunning() {
		return running;
	}
}
