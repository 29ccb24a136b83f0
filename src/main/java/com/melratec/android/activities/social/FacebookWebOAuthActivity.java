/*
 * Runs the Facebook implicit-grant sign-in. onCreate builds the authorize URL from the app's
 * connection factory, using the callback URL and scope from resources, and loads it in a web view.
 * The web view client watches every page start; when a page begins with the callback URL it stops
 * the load, reads the token from the fragment and hands it to CreateConnectionTask. That task
 * builds the connection off the main thread and adds it to the repository, or updates the stored
 * one, then finishes the activity with or without RESULT_OK. One progress dialog is created on
 * first use and reused for every message.
 */
package com.melratec.android.activities.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melratec.android.MainApplication;
import com.melratec.android.R;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Signs in to Facebook in a web view (OAuth 2, the token handed back in the callback's fragment)
 * and stores the connection in the app's connection repository. Leaving before the callback
 * stores nothing.
 */
public class FacebookWebOAuthActivity extends Activity implements AsyncActivity {

	private static final String TAG = FacebookWebOAuthActivity.class.getSimpleName();

	private ProgressDialog progressDialog;
	private FacebookConnectionFactory connectionFactory;
	/**
	 * The redirect URI sent to Facebook; any page load that starts with it is caught instead of
	 * shown.
	 */
	private String callbackUrl;

	@Override
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_oauth);
		setTitle(R.string.title_activity_setup_facebook);
		connectionFactory = getApplicationContext().getFacebookConnectionFactory();
		callbackUrl = getString(R.string.facebook_oauth_callback_url);

		OAuth2Parameters params = new OAuth2Parameters();
		params.setRedirectUri(callbackUrl);
		params.setScope(getString(R.string.facebook_scope));
		// Asks Facebook for the touch-screen layout of its login page.
		params.add("display", "touch");
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new FacebookOAuthWebViewClient());
		// With IMPLICIT_GRANT the token comes back in the redirect itself, so there is no separate
		// step that trades a code for a token.
		webView.loadUrl(connectionFactory.getOAuthOperations().buildAuthorizeUrl(GrantType.IMPLICIT_GRANT, params));
	}

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards, so later calls only change the
	 * message and show it again.
	 */
	public void showProgressDialog(CharSequence message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private class FacebookOAuthWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked on page start so the callback page is never actually loaded; the prefix
			// match accepts any query or fragment after the callback URL.
			if (url.startsWith(callbackUrl)) {
				view.stopLoading();
				// The token comes back in the fragment: "#access_token=...&expires_in=5183999".
				Uri fragment = Uri.parse("?" + Uri.parse(url).getFragment());
				// Parsing "?" plus the fragment turns it into a query string:
				// "#access_token=abc&expires_in=60" becomes "?access_token=abc&expires_in=60",
				// which gives "abc" and "60".
				String accessToken = fragment.getQueryParameter("access_token");
				// A callback with no fragment becomes "?null", which holds no access_token, so it
				// also lands in the else branch and finishes.
				if (accessToken != null) {
					String expiresIn = fragment.getQueryParameter("expires_in");
					// An implicit grant carries no scope and no refresh token, so both are null;
					// expires_in, when present, is the token's lifetime in seconds.
					new CreateConnectionTask().execute(new AccessGrant(accessToken, null, null,
							expiresIn != null ? Integer.valueOf(expiresIn) : null));
				} else {
					// Access was denied: nothing is stored.
					finish();
				}
			}
		}
	}

	private class CreateConnectionTask extends AsyncTask<AccessGrant, Void, Exception> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("Connecting to Facebook...");
		}

		@Override
		protected Exception doInBackground(AccessGrant... grant) {
			try {
				Connection<Facebook> connection = connectionFactory.createConnection(grant[0]);
				try {
					// Adding fails with DuplicateConnectionException when a connection for the
					// same Facebook user is already stored; updating it then replaces the stored
					// tokens, so signing in again refreshes instead of failing.
					getApplicationContext().getConnectionRepository().addConnection(connection);
				} catch (DuplicateConnectionException e) {
					getApplicationContext().getConnectionRepository().updateConnection(connection);
				}
				// The exception is returned rather than thrown, so onPostExecute, which runs on
				// the main thread, can log it and show the toast.
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			dismissProgressDialog();
			if (error != null) {
				Log.e(TAG, "Facebook sign-in failed", error);
				Toast.makeText(FacebookWebOAuthActivity.this, "Unable to connect to Facebook", Toast.LENGTH_LONG).show();
			} else {
				// Only success sets RESULT_OK; every other ending, including denial and failure,
				// leaves the default RESULT_CANCELED.
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
