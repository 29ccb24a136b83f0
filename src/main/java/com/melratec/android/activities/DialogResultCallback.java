package com.melratec.android.activities;

/**
 * Receives the value that a dialog fragment returns.
 * @param <Result>
 */
public interface DialogResultCallback<Result> {
	/**
	 * ColorPickerFragment calls this only when a colour is clicked, passing its tag.
	 */
	void onPositiveDialogResult(Result result);
}
