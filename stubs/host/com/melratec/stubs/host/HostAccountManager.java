/*
 * When activity is null the platform returns the authenticator's intent in the result; here the
 * intent is always started from the activity, and the callback and handler are never used.
 */
package com.melratec.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Host emulation of Android's AccountManager for the app's account type, as the platform does it:
 * addAccount, and getAuthToken for an account without a token, bind the app's authenticator
 * service, start the activity it hands back, and the future gives the result that activity
 * returns through its AccountAuthenticatorResponse (blocking the caller until then, as on a
 * device). Robolectric's own ShadowAccountManager does the rest.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {
	private static final long WAIT_SECONDS = 60;

	@Implementation
	@Override
	protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		AuthenticatorFuture future = new AuthenticatorFuture(activity);
		future.run(authenticator -> authenticator.addAccount(future.response, accountType, authTokenType, requiredFeatures,
				options == null ? new Bundle() : options));
		return future;
	}

	@Implementation
	@Override
	protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
			Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
		if (peekAuthToken(account, authTokenType) != null) {
			return super.getAuthToken(account, authTokenType, options, activity, callback, handler);
		}
		AuthenticatorFuture future = new AuthenticatorFuture(activity);
		// The platform saves a token the authenticator returns, so peekAuthToken finds it later;
		// this stub stores nothing.
		future.run(authenticator -> authenticator.getAuthToken(future.response, account, authTokenType, options));
		return future;
	}

	interface Call {
		void on(IAccountAuthenticator authenticator) throws RemoteException;
	}

	/**
	 * Waits for the authenticator's result; an intent in it is started from the given activity.
	 */
	static class AuthenticatorFuture implements AccountManagerFuture<Bundle> {
		private final CountDownLatch done = new CountDownLatch(1);
		private final Activity activity;
		private volatile Bundle result;
		private volatile String error;
		private volatile int errorCode;

		final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle bundle) {
				Intent intent = bundle == null ? null : bundle.getParcelable(AccountManager.KEY_INTENT);
				if (intent != null) {
					new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(intent));
				} else {
					result = bundle;
					done.countDown();
				}
			}

			public void onRequestContinued() {
			}

			public void onError(int code, String message) {
				error = code + ": " + message;
				errorCode = code;
				done.countDown();
			}
		};

		AuthenticatorFuture(Activity activity) {
			this.activity = activity;
		}

		/** Binds the app's authenticator service on the main thread, as the platform does. */
		void run(Call call) {
			new Handler(Looper.getMainLooper()).post(() -> bindAndCall(call));
		}

		private void bindAndCall(Call call) {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
			Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
			ResolveInfo service = app.getPackageManager().queryIntentServices(bind, 0).get(0);
			try {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(service.serviceInfo.name);
				IBinder binder = Robolectric.buildService(type, bind).create().get().onBind(bind);
				call.on(IAccountAuthenticator.Stub.asInterface(binder));
			} catch (ClassNotFoundException | RemoteException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The platform throws IllegalStateException when this runs on the main thread; this stub
		 * does not check.
		 */
		public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
			try {
				if (!done.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
					throw new OperationCanceledException("No result from the authenticator");
				}
			} catch (InterruptedException e) {
				throw new OperationCanceledException(e);
			}
			if (errorCode == AccountManager.ERROR_CODE_CANCELED) {
				throw new OperationCanceledException(error);
			}
			if (error != null) {
				throw new AuthenticatorException(error);
			}
			if (result == null) {
				throw new OperationCanceledException();
			}
			return result;
		}

		/**
		 * The timeout is ignored and the wait is always WAIT_SECONDS, unlike the platform, which
		 * waits only as long as asked.
		 */
		public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
			return getResult();
		}

		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		public boolean isCancelled() {
			return false;
		}

		public boolean isDone() {
			return done.getCount() == 0;
		}
	}
}
