/*
 * Runs the account-manager login screen. handleLogin takes the typed credentials and opens a web
 * dialog that loads the OAuth authorize page with a Basic Authorization header. OAuthWebViewClient
 * watches page starts for a query beginning with code=, and ExchangeForTokenTask trades that code
 * for an AccessGrant off the UI thread. onAuthenticationResult then confirms the credentials or
 * starts CreateConnectionTask, which stores the connection data on the account and returns it as
 * the activity result. Registration reuses the same dialog to catch a username= redirect, and all
 * these steps share mUsername, mPassword, webView and the dialog fields.
 */
package com.melratec.android.activities.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.connect.MelraTecConnectionFactory;
import com.google.analytics.tracking.android.EasyTracker;
import com.melratec.android.MainApplication;
import com.melratec.android.R;
import com.melratec.android.activities.Constants;
import com.melratec.android.tasks.AbstractProgressBarTask;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionData;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Operations;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Activity which displays login screen to the user.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	/**
	 * Intent extra with the account name. When it is absent, onCreate treats the login as a
	 * request for a new account.
	 */
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
	public static final String PARAM_CONFIRM_CREDENTIALS = "confirmCredentials";
	public static final String PREFS_NAME = AuthenticatorActivity.class.getName()
			+ "PrefsFile";
	public static final String AUTH_TOKEN = AuthenticatorActivity.class.getName()
			+ ".authToken";
	
	private static final String TAG = AuthenticatorActivity.class.getSimpleName();

	/**
	 * Ids passed to showDialog and removeDialog. onCreateDialog builds a dialog once per id until
	 * removeDialog drops it, while onPrepareDialog runs on every show.
	 */
	private static final int PROGRESS_DIALOG_ID = 0;
	private static final int OAUTH_DIALOG_ID = 1;
	private static final int REGISTRATION_DIALOG_ID = 2;

	private AccountManager mAccountManager;
	private ProgressDialog mProgressDialog = null;
	private Dialog mOauthDialog = null;
	/**
	 * When true, a successful grant ends in finishConfirmCredentials instead of creating a
	 * connection and storing account data.
	 */
	private Boolean mConfirmCredentials = false;
	/**
	 * Set in onCreateDialog and used in onPrepareDialog. It always refers to the web view of the
	 * most recently built OAuth or registration dialog, since both use the same layout.
	 */
	private WebView webView;
	private String mUsername;
	/**
	 * Set from the password field in handleLogin, and read when the Basic header is built for the
	 * authorize page.
	 */
	private String mPassword;
	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private MelraTecConnectionFactory connectionFactory;

	/**
	 * Set when no username was passed in, so a new account is to be added.
	 */
	protected boolean mRequestNewAccount = false;

	@Override
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getApplicationContext();
	}

	/**
	 * Called when the activity is first created. Responsible for initializing
	 * the UI.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		Log.v(TAG, "onCreate(" + icicle + ")");
		super.onCreate(icicle);

		mAccountManager = AccountManager.get(this);
		Log.i(TAG, "loading data from Intent");
		final Intent intent = getIntent();
		mUsername = intent.getStringExtra(PARAM_USERNAME);
		// A null username means a new account. Only in that case does handleLogin read the
		// username from the text field.
		mRequestNewAccount = mUsername == null;
		mConfirmCredentials = intent.getBooleanExtra(PARAM_CONFIRM_CREDENTIALS,
				false);
		Log.i(TAG, "    request new: " + mRequestNewAccount);
		// The no-title feature has to be requested before setContentView, because the platform
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		mUsernameEdit = (EditText) findViewById(R.id.login_username);
		mPasswordEdit = (EditText) findViewById(R.id.login_password);

		if (!TextUtils.isEmpty(mUsername))
			mUsernameEdit.setText(mUsername);
		if (!TextUtils.isEmpty(mPassword))
			mPasswordEdit.setText(mPassword);

		// This factory is used in three places: building the authorize URL, exchanging the code
		// for a token, and creating the connection.
		connectionFactory = getApplicationContext()
				.getMelraTecConnectionFactory();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Log.v(TAG, "onCreateDialog(" + id + ")");
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Dialog dialog = null;

		switch (id) {

		case OAUTH_DIALOG_ID:
		case REGISTRATION_DIALOG_ID:
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The web dialog takes six sevenths of the screen width and four fifths of the height,
			// using integer division. For example, a 720 by 1280 display gives 617 by 1024.
			dialog.getWindow().setLayout(width * 6 / 7, height * 4 / 5);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.dialog_oauth);
			// Showing the web dialog also raises the progress dialog. The chrome client below
			// removes it once the page reports 100 percent loaded.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					showProgress();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					hideOauth();
				}
			});
			webView = (WebView) dialog.findViewById(R.id.webview);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					if (progress == 100) {
						hideProgress();
					}
				}
			});
			mOauthDialog = dialog;
			break;

		case PROGRESS_DIALOG_ID:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage("Loading website...");
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			// Cancelling the progress dialog also closes the web dialog behind it.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					Log.i(TAG, "user cancelling authentication");
					hideOauth();
				}
			});
			mProgressDialog = progress;
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		Log.v(TAG, "onPrepareDialog(" + id + ")");
		super.onPrepareDialog(id, dialog);

		switch (id) {

		case OAUTH_DIALOG_ID:
			// A fresh client is attached on each show. The header value is Basic followed by the
			// Base64 of username:password.
			webView.setWebViewClient(new OAuthWebViewClient());
			Map<String, String> authHeader = new HashMap<String, String>();
			authHeader.put("Authorization",
					getBasicAuthHeader(mUsername, mPassword));
			webView.loadUrl(getAuthorizeUrl(), authHeader);
			break;

		case REGISTRATION_DIALOG_ID:
			webView.setWebViewClient(new RegistrationWebViewClient());
			webView.loadUrl(getRegistrationUrl());
			break;
		}
	}

	/*
	 * onClick listener defined in the layout for the login button
	 */
	public void handleLogin(View view) {
		// An existing account keeps the name it was launched with, whatever the field now shows.
		if (mRequestNewAccount) {
			mUsername = mUsernameEdit.getText().toString();
		}
		mPassword = mPasswordEdit.getText().toString();
		// If either value is empty, the method returns silently and no dialog opens.
		if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)) {
			return;
		}
		showOauth();
	}

	/*
	 * onClick listener for the register button
	 */
	public void handleRegister(View view) {
		Log.v(TAG, "handleRegister");
		showRegistration();
	}

	/*
	 * onClick listener for forgotPasswordButton button
	 */
	public void handleForgotPw(View view) {
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.melratec_forgot_pw_url)));
		startActivity(i);
	}

	private void finishConfirmCredentials(boolean result) {
		Log.i(TAG, "finishConfirmCredentials()");
		final Account account = new Account(mUsername, Constants.ACCOUNT_TYPE);
		// Resets the stored password to an empty string, then reports only the boolean result to
		// the caller.
		mAccountManager.setPassword(account, "");

		final Intent intent = new Intent();
		intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void finishLogin(AccessGrant accessGrant) {
		Log.i(TAG, "finishLogin()");
		CreateConnectionTask task = new CreateConnectionTask();
		task.createProgressBar(this, "Creating connection...", false);
		// From HONEYCOMB on, plain execute runs tasks one at a time on a shared serial executor.
		// Asking for the thread pool lets this task run alongside any others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessGrant);
		} else {
			task.execute(accessGrant);
		}
	}

	/**
	 * Call back from the oauth web authentication client.
	 * 
	 * @param accessGrant
	 *            the grant obtained from the token exchange.
	 */
	public void onAuthenticationResult(AccessGrant accessGrant) {
		// Success requires an access token that is both non-null and non-empty.
		boolean success = ((accessGrant.getAccessToken() != null) && (accessGrant
				.getAccessToken().length() > 0));
		Log.i(TAG, "onAuthenticationResult(" + success + ")");

		if (success) {
			if (!mConfirmCredentials) {
				finishLogin(accessGrant);
			} else {
				finishConfirmCredentials(success);
			}
		} else {
			Log.e(TAG, "onAuthenticationResult: failed to authenticate");
			if (mRequestNewAccount) {
			}
		}
	}

	/**
	 * Call back from the oauth web authentication client.
	 */
	public void onAuthenticationCancel() {
		// Cancelling only writes a log entry. It changes no state and returns no result.
		Log.i(TAG, "onAuthenticationCancel()");
	}

	/**
	 * Show progress for loading oauth authentication website
	 */
	private void showProgress() {
		showDialog(PROGRESS_DIALOG_ID);
	}

	/**
	 * Show website for oauth authentication
	 */
	private void showOauth() {
		showDialog(OAUTH_DIALOG_ID);
	}

	private void showRegistration() {
		showDialog(REGISTRATION_DIALOG_ID);
	}

	/**
	 * Hide progress for oauth authentication
	 */
	private void hideProgress() {
		// The null check makes repeated calls harmless. removeDialog makes the next showProgress
		// build a fresh dialog.
		if (mProgressDialog != null) {
			removeDialog(PROGRESS_DIALOG_ID);
			mProgressDialog = null;
		}
	}

	/**
	 * Hide dialog for oauth authentication
	 */
	private void hideOauth() {
		Log.v(TAG, "hideOauth mOauthDiaglog:" + mOauthDialog);

		// This is reached from cancel, from error redirects and after the token exchange. The null
		// check makes repeats harmless, and removing both web dialogs makes the next show of
		// either rebuild it.
		if (mOauthDialog != null) {
			mOauthDialog.dismiss();
			removeDialog(OAUTH_DIALOG_ID);
			removeDialog(REGISTRATION_DIALOG_ID);
			mOauthDialog = null;
		}
	}

	/**
	 * A WebViewClient that watches the oauth authorize flow for the
	 * authorization code and exchanges it for an access token.
	 */
	private class OAuthWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "OAuthWebViewClient.onPageStarted(" + view + "," + url
					+ "," + favicon + ")");

			// Every page start is checked, so the callback redirect is caught as soon as its load
			// begins.
			Uri uri = Uri.parse(url);
			String code = createCodeFromUriQuery(uri.getQuery());

			if (code != null) {
				// Stopping the load keeps the web view from loading the callback URL itself. The
				// token exchange then runs on a background thread.
				view.stopLoading();
				ExchangeForTokenTask task = new ExchangeForTokenTask();
				task.createProgressBar(AuthenticatorActivity.this, "Obtaining Token...", false);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
				} else {
					task.execute(code);
				}
			}

			// Show the error returned by the server, if any
			if (uri.getQueryParameter("error") != null) {
				// The description is preferred over the bare error code, and any plus signs become
				// spaces. For example, User+denied is shown as User denied.
				String errorReason = uri.getQueryParameter("error_description");
				if (errorReason == null) {
					errorReason = uri.getQueryParameter("error");
				}
				errorReason = errorReason.replace("+", " ");
				Toast.makeText(getApplicationContext(), errorReason,
						Toast.LENGTH_LONG).show();
				hideOauth();
			}
		}

		private String createCodeFromUriQuery(String uriQuery) {
			// A code is found only when it is the first query parameter. For example,
			// code=abc&state=x yields abc, while state=x&code=abc yields null.
			if (uriQuery != null && uriQuery.startsWith("code=")) {
				String[] params = uriQuery.split("&");
				String[] codeParts = params[0].split("=");
				return codeParts[1];
			} else {
				return null;
			}
		}
	}

	private class ExchangeForTokenTask extends AbstractProgressBarTask<String, AccessGrant> {

		@Override
		protected AccessGrant doInBackground(String... params) {
			AccessGrant accessGrant = null;
			// With a null code, or a failed exchange, no grant comes back. onPostExecute then
			// skips the callback but still closes the dialog.
			if (params[0] != null) {
				OAuth2Operations oauth = connectionFactory
						.getOAuthOperations();
				try {
					// The redirect URI sent here is the same callback string resource used in
					// getAuthorizeUrl. OAuth2 requires it to match the one from the authorize
					// request.
					accessGrant = oauth.exchangeForAccess(params[0],
							getString(R.string.melratec_oauth_callback_url),
							null);
				} catch (Exception e) {
					Log.e(TAG, "Token exchange failed", e);
				}
			}
			return accessGrant;
		}

		@Override
		protected void onPostExecute(AccessGrant result) {
			super.onPostExecute(result);
			if (result != null) {
				// onAuthenticationResult starts CreateConnectionTask before hideOauth runs, and
				// closing the dialog does not affect that task.
				onAuthenticationResult(result);
			} else {
				Toast.makeText(getApplicationContext(), "Unable to log in",
						Toast.LENGTH_LONG).show();
			}
			hideOauth();
		}
	}

	private class RegistrationWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "RegistrationWebViewClient.onPageStarted(" + view + ","
					+ url + "," + favicon + ")");
			Uri uri = Uri.parse(url);
			// This works like the code check, but it reads a leading username= parameter. For
			// example, username=ann&x=1 yields ann.
			String username = createUsernameFromUriQuery(uri.getQuery());
			Log.d(TAG, "username:" + username);
			if (username != null) {
				view.stopLoading();
				// mUsername is set directly, so the next handleLogin uses this name even for an
				// existing-account login, which does not reread the field.
				mUsername = username;
				mUsernameEdit.setText(mUsername);
				mPasswordEdit.requestFocus();
				Toast.makeText(
						getApplicationContext(),
						"Welcome to MelraTec " + username
								+ "!  Log in to continue.", Toast.LENGTH_LONG)
						.show();
				hideOauth();
			}

			// Show the error returned by the server, if any
			if (uri.getQueryParameter("error") != null) {
				String errorReason = uri.getQueryParameter("error_description");
				if (errorReason == null) {
					errorReason = uri.getQueryParameter("error");
				}
				errorReason = errorReason.replace("+", " ");
				Toast.makeText(getApplicationContext(), errorReason,
						Toast.LENGTH_LONG).show();
				hideOauth();
			}
		}

		/**
		 * @return The username from a query string of the following form:
		 *         <code>username=name&amp;...</code>
		 */
		private String createUsernameFromUriQuery(String uriQuery) {
			if (uriQuery != null && uriQuery.startsWith("username=")) {
				String[] params = uriQuery.split("&");
				String[] usernameParts = params[0].split("=");
				return usernameParts[1];
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the authorize url where the user inputs their login information.
	 */
	private String getAuthorizeUrl() {
		String callback = getString(R.string.melratec_oauth_callback_url);
		String scope = getString(R.string.melratec_scope);
		// The URL asks for an authorization-code grant. Its redirect URI and scope come from
		// string resources.
		OAuth2Parameters params = new OAuth2Parameters();
		params.setRedirectUri(callback);
		params.setScope(scope);
		return connectionFactory.getOAuthOperations().buildAuthorizeUrl(
				GrantType.AUTHORIZATION_CODE, params);
	}

	private String getBasicAuthHeader(String username, String password) {
		String header = username + ":" + password;
		// For example, ann and pw give the string ann:pw, which is encoded as Basic YW5uOnB3.
		byte[] encodedAuthorization = Base64.encodeBase64(header.getBytes());
		return "Basic " + new String(encodedAuthorization);
	}

	/**
	 * Returns the registration url where the user can register their
	 * credentials.
	 */
	private String getRegistrationUrl() {
		return getString(R.string.melratec_registration_url);
	}

	private class CreateConnectionTask extends AbstractProgressBarTask<AccessGrant, ConnectionData> {
		
		@Override
		protected ConnectionData doInBackground(AccessGrant... params) {
			try {
				// Builds the connection from the grant. Any exception is logged and turned into a
				// null result.
				Connection<MelraTecApi> connection = connectionFactory
						.createConnection(params[0]);
				return connection.createData();
			} catch (Exception e) {
				Log.e(TAG, "Creating the connection failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ConnectionData connectionData) {
			super.onPostExecute(connectionData);
			// A failed connection stores no account, and the login screen stays.
			if (connectionData == null) {
				Toast.makeText(getApplicationContext(), "Unable to log in",
						Toast.LENGTH_LONG).show();
				return;
			}
			
			Account account = new Account(mUsername, Constants.ACCOUNT_TYPE);
			
			// A new account is added with an empty password and no extra user data. For an
			// existing account, the password is reset to empty instead.
			if (mRequestNewAccount) {
				mAccountManager.addAccountExplicitly(account, "", null);
			} else {
				mAccountManager.setPassword(account, "");
			}
			
			// Provider id, provider user id, refresh token and expiry time, stored as a string,
			// are kept as user data. The access token is stored as the auth token of
			// AUTHTOKEN_TYPE.
			mAccountManager.setUserData(account, Constants.PROVIDER_ID, connectionData
					.getProviderId());
			mAccountManager.setUserData(account, Constants.PROVIDER_USER_ID,
					connectionData.getProviderUserId());
			mAccountManager.setUserData(account, Constants.REFRESH_TOKEN, connectionData
					.getRefreshToken());
			mAccountManager.setUserData(account, Constants.EXPIRE_TIME,
					String.valueOf(connectionData.getExpireTime()));
			mAccountManager.setAuthToken(account, Constants.AUTHTOKEN_TYPE,
					connectionData.getAccessToken()); // access token

			final Intent intent = new Intent();
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUsername);
			intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
					Constants.ACCOUNT_TYPE);
			intent.putExtra(AccountManager.KEY_AUTHTOKEN,
					connectionData.getAccessToken());
			Log.d(TAG, "intent: " + intent.getExtras().toString());
			// AccountAuthenticatorActivity passes this bundle to the waiting authenticator
			// response when the activity finishes. The same extras also go back to the caller
			// through setResult.
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
