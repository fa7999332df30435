/*
 * Lets ArrayAdapter build and recycle each TextView, then replaces its text with the item's name,
 * both in the closed spinner and in its drop-down.
 */
package com.quasarix.otoreport.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each ItemObj by its name.
 */
public class SpinnerAdapter extends ArrayAdapter<ItemObj> {

	public SpinnerAdapter(Context context, int resource, ItemObj[] items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only when the constructor's resource is a layout whose root is a
		// TextView.
		TextView label = (TextView) super.getView(position, convertView, parent);
		label.setText(getItem(position).getName());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(getItem(position).getName());
		return label;
	}
}
