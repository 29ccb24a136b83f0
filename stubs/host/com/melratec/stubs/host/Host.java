package com.melratec.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowWebView;

/**
 * What the device does around the app, for Robolectric: running the main looper while the app's
 * background work finishes, and playing the pages a WebView loads (Robolectric's WebView loads
 * nothing): fetching the loaded URL with its headers, or posting a form on it as a user would,
 * and handing each redirect to the WebViewClient as the start of a new page.
 */
public class Host {
	private static final long WAIT_MILLIS = 30000;

	/** Runs what the main looper holds. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for the app");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown that holds a view with the id, or null. */
	public static android.app.Dialog dialogWith(int id) {
		android.app.Dialog found = null;
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(id) != null) {
				found = dialog;
			}
		}
		return found;
	}

	/** The web view of the last dialog shown that holds one. */
	public static WebView dialogWebView(int id) {
		android.app.Dialog dialog = dialogWith(id);
		return dialog == null ? null : (WebView) dialog.findViewById(id);
	}

	/** Loads the WebView's last URL, with its headers, and follows it as the WebView would. */
	public static void playPage(WebView view) throws IOException {
		ShadowWebView web = shadowOf(view);
		HttpURLConnection connection = open(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders());
		follow(view, connection);
	}

	/** Posts a form to the page the WebView shows, as a user filling it in would. */
	public static void submitForm(WebView view, String action, Map<String, String> fields) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=')
					.append(java.net.URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
		}
		HttpURLConnection connection = open(new URL(new URL(shadowOf(view).getLastLoadedUrl()), action).toString(), null);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		follow(view, connection);
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (headers != null) {
			headers.forEach(connection::setRequestProperty);
		}
		return connection;
	}

	private static void follow(WebView view, HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		// Only a redirect reaches the WebViewClient, and only as onPageStarted; the response body
		// is dropped, whereas a real WebView renders the page and also reports onPageFinished.
		if (status / 100 == 3 && location != null) {
			shadowOf(view).getWebViewClient().onPageStarted(view, location, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
