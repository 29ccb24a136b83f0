/*
 * Supplies spinner rows for a list of objects, filling the android.R.id.text1 view with text the
 * subclass returns for each position. The closed spinner uses simple_spinner_item and the open
 * list uses simple_spinner_dropdown_item. Both getView and getDropDownView reuse a given row and
 * its SimpleHolder tag, and inflate a new row and holder only when none is passed in.
 */
package com.melratec.android.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter that shows its items in the TextView with ID
 * android.R.id.text1, taking the text for the view and for the dropdown view
 * from the subclass.
 * 
 * @param <T>
 */
public abstract class AbstractObjectArrayAdapter<T> extends ArrayAdapter<T> {
	Activity activity;

	public AbstractObjectArrayAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.simple_spinner_item,
				android.R.id.text1, objects);
		// The cast throws ClassCastException unless the context is an Activity, whose layout
		// inflater builds every row.
		activity = (Activity) context;
	}

	protected abstract String getViewText(int position);

	protected abstract String getDropDownViewText(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SimpleHolder holder;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(android.R.layout.simple_spinner_item,
					parent, false);

			holder = new SimpleHolder();
			// Storing the holder as the tag lets a recycled row skip findViewById, so the lookup
			// runs once per inflated row.
			row.setTag(holder);
			holder.text1 = (TextView) row.findViewById(android.R.id.text1);
		} else {
			// This assumes the recycled row was made here, because a row with another tag would
			// fail the cast.
			holder = (SimpleHolder) row.getTag();
		}

		holder.text1.setText(getViewText(position));

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SimpleHolder holder;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
					parent, false);

			holder = new SimpleHolder();
			row.setTag(holder);
			holder.text1 = (TextView) row.findViewById(android.R.id.text1);
		} else {
			holder = (SimpleHolder) row.getTag();
		}

		// The dropdown text comes from its own abstract method, so it can differ from the closed
		// spinner's text for the same position.
		holder.text1.setText(getDropDownViewText(position));

		return row;
	}
	
	class SimpleHolder {
		TextView text1;
	}
	

}
