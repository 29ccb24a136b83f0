package com.melratec.stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host emulation of an Activity's managed dialogs as the platform runs them: showDialog(id,
 * args) builds the dialog once through onCreateDialog(id, args) and prepares it through
 * onPrepareDialog(id, dialog, args) before each showing (Robolectric's own shadow calls only the
 * one-argument forms); removeDialog forgets it, so the next showing builds it anew.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
	@RealObject
	private Activity activity;
	/**
	 * The platform saves managed dialogs in onSaveInstanceState and restores them when the
	 * activity is recreated; this map lives only in the shadow and is never saved.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = (Dialog) call("onCreateDialog", new Class<?>[] { int.class, Bundle.class }, id, args);
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		call("onPrepareDialog", new Class<?>[] { int.class, Dialog.class, Bundle.class }, id, dialog, args);
		dialog.show();
		return true;
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
		}
		dialog.dismiss();
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = dialogs.remove(id);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method method = Activity.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(activity, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
