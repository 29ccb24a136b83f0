/*
 * Runs the three-step OAuth 1.0a sign-in in order. RequestTokenTask fetches a request token for
 * the callback URL and loads Twitter's authorize page. The web view client catches the redirect to
 * the callback and passes its verifier to AccessTokenTask. That task trades the stored request
 * token and the verifier for an access token, builds the connection, and adds it to the repository
 * or updates the stored one. The requestToken field is the state the two tasks share, and any
 * failure in either task ends in fail.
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

import com.selranex.leaguenet.web.social.twitter4j.TwitterConnectionFactory;
import com.melratec.android.MainApplication;
import com.melratec.android.R;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.oauth1.AuthorizedRequestToken;
import org.springframework.social.oauth1.OAuth1Operations;
import org.springframework.social.oauth1.OAuth1Parameters;
import org.springframework.social.oauth1.OAuthToken;

import twitter4j.Twitter;

/**
 * Signs in to Twitter in a web view (OAuth 1.0a) and stores the connection in the app's connection
 * repository. Leaving before the callback stores nothing.
 */
public class TwitterWebOAuthActivity extends Activity implements AsyncActivity {

	private static final String TAG = TwitterWebOAuthActivity.class.getSimpleName();

	private ProgressDialog progressDialog;
	private TwitterConnectionFactory connectionFactory;
	/**
	 * Set by RequestTokenTask in the background and read by AccessTokenTask; the exchange must use
	 * the same token that Twitter's page authorized.
	 */
	private OAuthToken requestToken;
	private String callbackUrl;
	/**
	 * Kept so RequestTokenTask can load the authorize URL once it has one.
	 */
	private WebView webView;

	@Override
	public MainApplication getApplicationContext() {
		return (MainApplication) super.getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_oauth);
		setTitle(R.string.title_activity_setup_twitter);
		connectionFactory = getApplicationContext().getTwitterConnectionFactory();
		callbackUrl = getString(R.string.twitter_oauth_callback_url);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new TwitterOAuthWebViewClient());
		// The request token needs a network call, so the authorize page is loaded only after this
		// task completes.
		new RequestTokenTask().execute();
	}

	public void showLoadingProgressDialog() {
		showProgressDialog("Loading. Please wait...");
	}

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

	/**
	 * Shared failure ending for both tasks; setResult is never called on this path, so the caller
	 * gets RESULT_CANCELED.
	 */
	private void fail(Exception e) {
		Log.e(TAG, "Twitter sign-in failed", e);
		Toast.makeText(this, "Unable to connect to Twitter", Toast.LENGTH_LONG).show();
		finish();
	}

	private class TwitterOAuthWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The prefix match catches the callback with whatever query Twitter appends, so that
			// page is never loaded.
			if (url.startsWith(callbackUrl)) {
				view.stopLoading();
				// Twitter appends oauth_verifier to the callback only when the user authorizes;
				// without it the sign-in ends with nothing stored.
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					new AccessTokenTask().execute(verifier);
				} else {
					// Access was denied: nothing is stored.
					finish();
				}
			}
		}
	}

	/**
	 * Fetches a request token and loads Twitter's authorize page for it.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, String> {
		/**
		 * doInBackground can only return the URL, so a failure is kept here for onPostExecute,
		 * which runs on the main thread after the background step.
		 */
		private Exception error;

		@Override
		protected void onPreExecute() {
			showLoadingProgressDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				OAuth1Operations oauth = connectionFactory.getOAuthOperations();
				// Passing the callback URL here is what makes Twitter redirect there after
				// authorization, which the web view client catches.
				requestToken = oauth.fetchRequestToken(callbackUrl, null);
				// OAuth1Parameters.NONE adds no extra query parameters to the authorize URL.
				return oauth.buildAuthorizeUrl(requestToken.getValue(), OAuth1Parameters.NONE);
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authorizeUrl) {
			dismissProgressDialog();
			// The error is tested rather than the URL, because on failure the URL is null and must
			// not be loaded.
			if (error != null) {
				fail(error);
			} else {
				webView.loadUrl(authorizeUrl);
			}
		}
	}

	/**
	 * Exchanges the authorized request token for an access token and stores the connection.
	 */
	private class AccessTokenTask extends AsyncTask<String, Void, Exception> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("Connecting to Twitter...");
		}

		@Override
		protected Exception doInBackground(String... verifier) {
			try {
				// The request token together with the verifier forms the authorized token; the
				// exchange needs both.
				OAuthToken accessToken = connectionFactory.getOAuthOperations().exchangeForAccessToken(
						new AuthorizedRequestToken(requestToken, verifier[0]), null);
				Connection<Twitter> connection = connectionFactory.createConnection(accessToken);
				// A stored connection for the same Twitter user makes the add fail, and the stored
				// one is updated with the new tokens instead.
				try {
					getApplicationContext().getConnectionRepository().addConnection(connection);
				} catch (DuplicateConnectionException e) {
					getApplicationContext().getConnectionRepository().updateConnection(connection);
				}
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			dismissProgressDialog();
			if (error != null) {
				fail(error);
			} else {
				// Only this path sets RESULT_OK before finishing.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
