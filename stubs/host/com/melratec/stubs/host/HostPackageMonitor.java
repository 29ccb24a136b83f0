package com.melratec.stubs.host;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host emulation of the platform's package monitor, which the share menu's chooser model
 * registers to hear of installed apps: no app is installed or removed here, so registering
 * watches nothing (Robolectric's package manager has no such callback).
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class HostPackageMonitor {

	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}

	/**
	 * The platform throws IllegalStateException when the monitor was never registered; this never
	 * throws.
	 */
	@Implementation
	protected void unregister() {
	}
}
