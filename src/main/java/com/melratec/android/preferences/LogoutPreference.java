/*
 * Settings entry that signs the user out. A tap asks AccountManager to remove the first system
 * account of the app's account type. Once removal succeeds, it invalidates the MelraTec access
 * token, drops the MelraTec and Twitter connections from the Spring Social repository and returns
 * to SplashActivity. The repository and both factories come from MainApplication in the
 * constructor.
 */
package com.melratec.android.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.melratec.android.MainApplication;
import com.melratec.android.activities.Constants;
import com.melratec.android.activities.SplashActivity;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionFactory;
import org.springframework.social.connect.ConnectionRepository;

public class LogoutPreference extends Preference {

	private static final String TAG = LogoutPreference.class.getSimpleName();
	
	Intent intent;
	
	private ConnectionRepository connectionRepository;
	
	private ConnectionFactory<?> melraTecConnectionFactory;
	
	private ConnectionFactory<?> twitterConnectionFactory;
	
	public LogoutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.intent = new Intent(context, SplashActivity.class);
		// CLEAR_TOP closes the activities above an existing SplashActivity, so the user lands back
		// at the start screen.
		this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		connectionRepository = getApplicationContext().getConnectionRepository();
		melraTecConnectionFactory = getApplicationContext().getMelraTecConnectionFactory();
		twitterConnectionFactory = getApplicationContext().getTwitterConnectionFactory();
	}
	
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getContext().getApplicationContext();
	}

	@Override
	protected void onClick() {
		super.onClick();
		invalidateAuthTokens();
	}

	protected void invalidateAuthTokens() {
		final AccountManager am = AccountManager.get(getContext());
		Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
		// With the account already gone (removed in the system settings), only the connections are
		// dropped. Otherwise only the first account of this type is removed.
		if (accounts.length == 0) {
			removeConnections();
			getContext().startActivity(intent);
			return;
		}
		Account account = accounts[0];

		// removeAccount is asynchronous, and this callback runs once its result is ready. With no
		// Handler passed, AccountManager runs it on the main thread.
		AccountManagerCallback<Boolean> callback = new AccountManagerCallback<Boolean>() {
			@Override
			public void run(AccountManagerFuture<Boolean> future) {				
				try {
					// Only a TRUE result continues; a refused removal leaves tokens, connections
					// and the current screen as they are.
					if (Boolean.TRUE.equals(future.getResult())){
						Connection<MelraTecApi> dbConn = connectionRepository.findPrimaryConnection(MelraTecApi.class);
						// The token is read from the MelraTec connection before removeConnections
						// deletes it, so this call must stay ahead of that one.
						am.invalidateAuthToken(Constants.ACCOUNT_TYPE, dbConn.createData().getAccessToken());
						removeConnections();
						getContext().startActivity(intent);
					}
				} catch (Exception e) {
					// Failures from getResult (cancellation, I/O, authenticator errors) or from
					// the token step are only logged, and the logout stops at that point.
					Log.e(TAG, "Unexpected Error", e);
				} 
			}
		};
		
		am.removeAccount(account, callback,
				null);
	}
	
	/**
	 * Clears only the providers of these two factories; connections under any other provider id
	 * stay in the repository.
	 */
	protected void removeConnections() {
		connectionRepository.removeConnections(melraTecConnectionFactory.getProviderId());
		connectionRepository.removeConnections(twitterConnectionFactory.getProviderId());
	}
}
