package cn.com.evrevia.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import cn.com.evrevia.service2.ContactManager;

/**
 * 通讯录同步服务: the sync adapter of the app account for com.android.contacts (xml/syncadapter).
 * Through it the contacts app reads xml/contacts and shows the app's "免费呼叫(number)" rows
 * (mime type vnd.android.cursor.item/cn.com.evrevia.profile.call), which open SplashActivity.
 * A sync request runs the app's own contact pass, which queues those rows (HhsContactManager).
 */
public class ContactSyncService extends Service {

	private static SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (ContactSyncService.class) {
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}

	private static class SyncAdapter extends AbstractThreadedSyncAdapter {

		public SyncAdapter(Context context) {
			super(context, true);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
				SyncResult syncResult) {
			ContactManager.getInstance().forceRefresh();
		}
	}
}
