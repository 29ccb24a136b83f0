package com.melratec.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melratec.android.R;
import com.melratec.android.activities.SplashActivity;
import com.melratec.android.activities.authenticator.AuthenticatorActivity;
import com.melratec.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here: starts the stub services and the launcher, SplashActivity, under
 * Robolectric, and signs in on the login screen as a user would (-Dapp.username and
 * -Dapp.password, demo/demo by default). The README's start runs {@link #start()}; the tests
 * sign in through {@link #signIn}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Intent next = signIn(System.getProperty("app.username", "demo"), System.getProperty("app.password", "demo"));
		System.out.println("Signed in; the app opened " + next.getComponent().getShortClassName());
	}

	/**
	 * Starts SplashActivity with no account on the device, signs in on the login screen it opens,
	 * and returns the intent of the screen the splash screen opens next.
	 */
	public static Intent signIn(String username, String password) throws Exception {
		StubServer.shared();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent login = nextStarted(splash);
		AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(username);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.btnLogin).performClick();
		// The login page is never shown: Host fetches its URL once and passes any redirect to the
		// WebViewClient, where a device would show the page and wait for the user.
		Host.playPage(Host.dialogWebView(R.id.webview));
		Host.waitFor(activity::isFinishing);
		return nextStarted(splash);
	}

	/** Waits for the activity to start another one, and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
