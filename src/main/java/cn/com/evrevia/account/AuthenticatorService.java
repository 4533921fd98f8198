/*
 * Bound service that hands the system the binder of a minimal account authenticator created in
 * onCreate. The authenticator supports no token or credential work: addAccount and
 * confirmCredentials return null, hasFeatures answers false, and every other operation throws
 * UnsupportedOperationException.
 */
package cn.com.evrevia.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 账户认证服务: makes the app the authenticator of its account type cn.com.evrevia.account
 * (xml/authenticator), which AccountManager.addAccountExplicitly in HhsContactManager requires.
 * The account holds no password or token; the app adds it itself after login.
 */
public class AuthenticatorService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the binder of the one authenticator built in this service instance's
		// onCreate.
		return authenticator.getIBinder();
	}

	private static class Authenticator extends AbstractAccountAuthenticator {

		public Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			// Editing account properties is not supported and throws to the caller.
			throw new UnsupportedOperationException();
		}

		/** Accounts are added by the app after login, not from the system settings. */
		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
				throws NetworkErrorException {
			// Null answers a confirm request without asking the user anything.
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
				throws NetworkErrorException {
			Bundle result = new Bundle();
			// Reports the features as missing, whatever array is passed.
			result.putBoolean(android.accounts.AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}
}
