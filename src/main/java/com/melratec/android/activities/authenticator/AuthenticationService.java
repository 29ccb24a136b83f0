/*
 * Creates one Authenticator when the service starts and hands its binder to every client that
 * binds, so the account framework always talks to that single instance.
 */
package com.melratec.android.activities.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the account authenticator for the system's AccountManager.
 */
public class AuthenticationService extends Service {

	private Authenticator authenticator;

	@Override
	public void onCreate() {
		// Android runs onCreate before any onBind, so the authenticator is always set when onBind
		// reads it.
		authenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
