/*
 * Covers signing in, registration and the forgotten-password link against the shared stub server.
 * Most tests either sign in whole through AppHost.signIn, or open AuthenticatorActivity, type
 * credentials and play the web page that the login button opens in a dialog. Tests that change
 * tokenLifetime on the shared server set it back to 3600 in finally, because every later test uses
 * the same server. Outcomes are read from the next started activity, toasts, the AccountManager
 * and the app's connection repository.
 */
package com.melratec.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.melratec.android.activities.HistoryListActivity;
import com.melratec.android.activities.SplashActivity;
import com.melratec.android.activities.authenticator.AuthenticatorActivity;
import com.melratec.stubs.host.AppHost;
import com.melratec.stubs.host.Host;
import com.melratec.stubs.server.StubServer;
import com.selranex.leaguenet.social.oauth.api.MelraTecApi;
import com.selranex.leaguenet.social.oauth.api.impl.MelraTecTemplate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 3: signing in on the first start and later, registering, and the forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	/**
	 * Account manager for the test application, used to count and read accounts.
	 */
	private final AccountManager accounts = AccountManager.get(app);

	@Test
	public void firstStartSignsInAndOpensHistory() throws Exception {
		// signIn returns the intent the flow ends on.
		Intent next = AppHost.signIn("demo", "demo");

		assertEquals(HistoryListActivity.class.getName(), next.getComponent().getClassName());
		// Sign-in added an account of the app's type, named after the user.
		Account account = accounts.getAccountsByType("com.melratec.android")[0];
		assertEquals("demo", account.name);
		MelraTecApi api = app.getConnectionRepository().findPrimaryConnection(MelraTecApi.class).getApi();
		// The stored connection's API answers for the same user.
		assertEquals("demo", api.userOperations().getUserProfile().getUsername());
	}

	@Test
	public void emptyFieldsDoNothingAndAWrongPasswordShowsTheServiceError() throws Exception {
		StubServer.shared();
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("demo");
		// With an empty password, no web dialog opens.
		login.findViewById(R.id.btnLogin).performClick();
		assertNull(Host.dialogWebView(R.id.webview));

		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// Plays the page with the wrong password; the service error reaches a toast and no account
		// is created.
		Host.playPage(Host.dialogWebView(R.id.webview));
		assertEquals("Bad username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals(0, accounts.getAccounts().length);

		// A code the service does not know, then a token the service refuses: no account either.
		((EditText) login.findViewById(R.id.login_password)).setText("demo");
		login.findViewById(R.id.btnLogin).performClick();
		WebView web = Host.dialogWebView(R.id.webview);
		// Feeds a callback URL with a code the server never issued straight to the page client, as
		// the web view would on a redirect.
		shadowOf(web).getWebViewClient().onPageStarted(web, Fixtures.CALLBACK + "?code=unknown", null);
		Host.waitFor(() -> "Unable to log in".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the last toast so the next wait cannot match the earlier message.
		ShadowToast.reset();
		login.findViewById(R.id.btnLogin).performClick();
		// Lifetime -1 is set after the click but before the page plays, so the token issued then
		// is refused.
		StubServer.shared().league.tokenLifetime = -1;
		try {
			Host.playPage(Host.dialogWebView(R.id.webview));
			Host.waitFor(() -> "Unable to log in".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so that a failed wait does not leave later tests with refused
			// tokens.
			StubServer.shared().league.tokenLifetime = 3600;
		}
		assertFalse(login.isFinishing());
		assertEquals(0, accounts.getAccounts().length);
	}

	@Test
	public void cancellingTheFirstSignInClosesTheSplashScreen() throws Exception {
		StubServer.shared();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen starts the authenticator, and finishing it without signing in counts
		// as cancelling.
		Robolectric.buildActivity(AuthenticatorActivity.class, AppHost.nextStarted(splash)).setup().get().finish();
		Host.waitFor(splash::isFinishing);
		// Nothing more is started after cancelling.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void laterStartsUseTheStoredTokenAndRefreshAnExpiredOne() throws Exception {
		// Tokens issued during this sign-in last 1 second.
		StubServer.shared().league.tokenLifetime = 1;
		try {
			AppHost.signIn("demo", "demo");
		} finally {
			StubServer.shared().league.tokenLifetime = 3600;
		}
		String first = app.getConnectionRepository().findPrimaryConnection(MelraTecApi.class).createData().getAccessToken();
		// 1.5 seconds outlasts the 1-second lifetime, so the stored token has expired by the next
		// start.
		Thread.sleep(1500);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen refreshes the expired token and still goes on to history.
		assertEquals(HistoryListActivity.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
		String refreshed = app.getConnectionRepository().findPrimaryConnection(MelraTecApi.class).createData().getAccessToken();
		assertNotEquals(first, refreshed);
		// The refreshed token is a different one, and the server accepts it.
		assertEquals("demo", new MelraTecTemplate(refreshed).userOperations().getUserProfile().getUsername());
	}

	@Test
	public void anInvalidatedTokenSendsTheUserToSignInAgainUnderTheSameName() throws Exception {
		AppHost.signIn("demo", "demo");
		HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
		// Invalidating sends the user from history to the splash screen.
		app.invalidateAuthTokens(history);
		Intent splashIntent = shadowOf(history).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		Intent loginIntent = AppHost.nextStarted(splash);
		// The stored account name travels in the login intent and fills the username field.
		assertEquals("demo", loginIntent.getStringExtra(AuthenticatorActivity.PARAM_USERNAME));
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, loginIntent).setup().get();
		assertEquals("demo", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		((EditText) login.findViewById(R.id.login_password)).setText("demo");
		login.findViewById(R.id.btnLogin).performClick();
		Host.playPage(Host.dialogWebView(R.id.webview));
		Host.waitFor(login::isFinishing);

		assertEquals(HistoryListActivity.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
		// Signing in again under the same name keeps a single account.
		assertEquals(1, accounts.getAccounts().length);
	}

	@Test
	public void registrationFillsTheUsernameEachTimeAndForgotPasswordOpensTheBrowser() throws Exception {
		StubServer.shared();
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class).setup().get();
		// register runs three times: on a fresh form, after cancelling the registration dialog,
		// and after a failed sign-in; each time the new name must be filled in.
		register(login);
		login.findViewById(R.id.link_to_register).performClick();
		// Cancelling leaves the form as it was, and idling lets the cancel finish.
		Host.dialogWith(R.id.webview).cancel();
		Host.idle();
		register(login);
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		Host.playPage(Host.dialogWebView(R.id.webview));
		register(login);

		login.findViewById(R.id.link_to_forgot_pw).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser intent's URL is fetched directly and must answer 200.
		assertEquals(200, ((HttpURLConnection) new URL(browser.getDataString()).openConnection()).getResponseCode());
	}

	/** Opens the registration link and registers a new user: the dialog closes, the name is filled in. */
	private void register(AuthenticatorActivity login) throws Exception {
		login.findViewById(R.id.link_to_register).performClick();
		// Insertion order keeps the form fields in the order given.
		Map<String, String> form = new LinkedHashMap<>();
		String username = Fixtures.unique("newcomer");
		form.put("username", username);
		form.put("password", "pw");
		// Posts the form to /register as the page in the dialog would.
		Host.submitForm(Host.dialogWebView(R.id.webview), "/register", form);
		assertFalse(Host.dialogWith(R.id.webview).isShowing());
		assertEquals(username, ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		// Getting a token for the new name shows the server stored the user.
		assertNotNull(Fixtures.token(username, "pw"));
	}
}
