/*
 * Backs a WheelView with a fixed array. The item count is the array length, and each row is a
 * centred, black, single-line TextView showing String.valueOf of its element. Positions outside
 * the array get no view of their own.
 */
package com.gardadex.city;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one centred text row per element.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A TextView handed back for reuse is restyled and refilled instead of rebuilt. WheelView
		// always passes null, so there a new view is made for every row.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(16);
		text.setTextColor(Color.BLACK);
		text.setSingleLine();
		text.setText(String.valueOf(items[index]));
		return text;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returning null makes WheelView fill the padding rows before the first item and after the
		// last with a blank View.
		return null;
	}
}
