/*
 * Binds a list of product maps to list rows. Each map supplies kodeproduk, keterangan, harga and
 * status, and getView copies them into the four TextViews of a new or recycled row.
 */
package com.quasarix.otoreport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per product: code, description, price and Open/Close.
 */
public class PriceAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy, and list index i is row i.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public PriceAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflates a row only when the ListView offers none to reuse. attachToRoot is false
		// because the ListView adds the row itself.
		if (vi == null)
			vi = inflater.inflate(R.layout.list_row_price, parent, false);
		HashMap<String, String> price = data.get(position);
		((TextView) vi.findViewById(R.id.kodeproduk)).setText(price.get("kodeproduk"));
		((TextView) vi.findViewById(R.id.keterangan)).setText(price.get("keterangan"));
		((TextView) vi.findViewById(R.id.harga)).setText(price.get("harga"));
		((TextView) vi.findViewById(R.id.status)).setText(price.get("status"));
		return vi;
	}
}
