/*
 * Holds one horizontal LinearLayout as the scroll view's single child. It refills that row with
 * every adapter view whenever an adapter is set or reports a change or an invalidation, and it
 * recycles no views.
 */
package com.gardadex.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Row of an adapter's items side by side, scrolled sideways; rebuilt when the adapter's data
 * change.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private ListAdapter adapter;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter first keeps its later changes from refilling this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRow();
	}

	private void fillRow() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		// Each rebuild asks for every view with a null convertView, so all are created anew and
		// the cost grows with the item count.
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
