/*
 * Answers the account framework's requests for this app's accounts. Adding an account, confirming
 * credentials and fetching an uncached token all reply with an intent for AuthenticatorActivity,
 * built by intentBundle. The request's values travel as extras, and the framework's response
 * object rides along so the activity can answer the waiting caller. A cached token is returned
 * directly with no screen shown. Editing properties is refused, and every feature query answers
 * false.
 */
package com.melratec.android.activities.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The account authenticator for accounts of type com.melratec.android. Adding an account, and
 * asking for a token that the account does not hold, both lead to AuthenticatorActivity.
 */
public class Authenticator extends AbstractAccountAuthenticator {

	/**
	 * Used both to build intents for AuthenticatorActivity and to reach the AccountManager.
	 */
	private final Context context;

	public Authenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		// The framework may pass a null token type when the caller asked for none; it is forwarded
		// either way.
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return intentBundle(response, intent);
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) {
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		// Prefills the username from the account and marks the request as a confirmation rather
		// than a new sign-in.
		intent.putExtra(AuthenticatorActivity.PARAM_CONFIRM_CREDENTIALS, true);
		return intentBundle(response, intent);
	}

	/**
	 * A token the account manager holds is handed back at once; without one the user signs in
	 * again under the same name.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		// peekAuthToken only reads the framework's token cache and never calls back into this
		// authenticator, so getAuthToken can't recurse into itself.
		final String authToken = AccountManager.get(context).peekAuthToken(account, authTokenType);
		// TextUtils.isEmpty treats both null and "" as no token, so an empty cached token also
		// leads to a new sign-in.
		if (!TextUtils.isEmpty(authToken)) {
			final Bundle result = new Bundle();
			// A bundle holding KEY_AUTHTOKEN with the account name and type finishes the request
			// with no screen shown.
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
			return result;
		}
		final Intent intent = new Intent(context, AuthenticatorActivity.class);
		intent.putExtra(AuthenticatorActivity.PARAM_USERNAME, account.name);
		intent.putExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, authTokenType);
		return intentBundle(response, intent);
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) {
		final Bundle result = new Bundle();
		// The answer is always false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	private Bundle intentBundle(AccountAuthenticatorResponse response, Intent intent) {
		// Without the response in the intent, the launched activity would have no way to send its
		// result to the caller waiting on the account framework.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		// A bundle holding KEY_INTENT tells the framework to start that activity instead of
		// treating the request as answered.
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
}
