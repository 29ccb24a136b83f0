/*
 * Shows a dialog holding a grid of 125 colour buttons and hands the chosen colour, as a "#rrggbb"
 * string, to dialogResultCallback. onCreateView builds 25 horizontal rows with five buttons each,
 * one row per red and green pair, with blue changing along the row. A click dismisses the dialog
 * and then calls the callback, so the callback must be assigned before any button is clicked.
 * onStart widens the dialog window to full width.
 */
package com.melratec.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.melratec.android.R;

public class ColorPickerFragment extends DialogFragment {

	private static final String TAG = ColorPickerFragment.class.getSimpleName();

	DialogResultCallback<String> dialogResultCallback;

	public static ColorPickerFragment newInstance() {
		return new ColorPickerFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ViewGroup dialogView = (ViewGroup) inflater.inflate(
				R.layout.dialog_color_picker, container, false);
		getDialog().setTitle(R.string.color_picker_title);
        getDialog().setCancelable(true);
        // One weighted params object is shared, so rows split the dialog's height equally and
        // buttons split each row's width.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, 1f);
		OnClickListener ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				dialogResultCallback.onPositiveDialogResult((String)v.getTag());
			}
		};
		// Each step is one hex digit written twice, so the channels are 00, 33, 88, cc and ff. For
		// example, r=12, g=0, b=15 gives "#cc00ff".
		int[] colorSteps = new int[] {0,3,8,12,15};
		for (int r : colorSteps) {
			String R = Integer.toHexString(r);
			String RR = R + R;
			for (int g : colorSteps) {
				String G = Integer.toHexString(g);
				String GG = G + G;
				// A new row starts for each red and green pair, and the innermost loop fills it
				// with five blue variants.
				LinearLayout layout = new LinearLayout(getActivity());
				layout.setLayoutParams(params);
				dialogView.addView(layout);
				for (int b : colorSteps) {
					String B = Integer.toHexString(b);
					String BB = B + B;

					

					Log.d(TAG, "#" +RR+GG+BB);
					Button button = new Button(getActivity());
					button.setBackgroundColor(Color.parseColor("#"+RR+GG+BB));
					// The tag is the exact string that the click listener passes to the callback.
					button.setTag(("#" +RR+GG+BB).toLowerCase());
					button.setLayoutParams(params);
					button.setOnClickListener(ocl);
					layout.addView(button);
				}
			}
		}
		return dialogView;
	}

	@Override
	public void onStart() {
		super.onStart();
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		Window window = getDialog().getWindow();
		// The current attributes are copied first, so only width and height change.
		lp.copyFrom(window.getAttributes());
		// This makes the dialog take up the full width
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
	}


}
