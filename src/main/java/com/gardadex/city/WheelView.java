/*
 * Keeps one index, currentItem, and rebuilds its rows from the adapter whenever that index, the
 * adapter, the row count or the adapter's data change. Every gesture ends in setCurrentItem, which
 * clamps the index, redraws, then notifies listeners in the order they were added. The view's
 * height is fixed at visibleItems rows of the dimension-resource row height.
 */
package com.gardadex.city;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gardadex.chinaexpress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows visibleItems rows of its adapter around the current item (the middle row).
 * Dragging moves one item per row height, a fling several, a tap on a row picks it; each change of
 * the current item is reported to the changing listeners.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	private float scrolled;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private GestureDetector gestureDetector;
	/**
	 * Registered on the current adapter, so a data change redraws the rows around the current
	 * item.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.views_wheel_item_height);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each gesture starts with no partial row left over from the one before.
				scrolled = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 上滑一行高度，当前项加一
				scrolled += distanceY;
				// The cast truncates toward zero, so only whole rows move and the rest is kept.
				// With itemHeight 40, scrolled 95 gives rows 2 and leaves 15, and scrolled -50
				// gives rows -1 and leaves -10.
				int rows = (int) (scrolled / itemHeight);
				if (rows != 0) {
					scrolled -= rows * itemHeight;
					setCurrentItem(currentItem + rows);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// An upward fling has a negative velocityY, so it moves forward. With itemHeight
				// 40, velocityY -2000 gives round(2000 / 400) = +5 items.
				setCurrentItem(currentItem + Math.round(-velocityY / (itemHeight * 10f)));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tapped row's index minus the middle row's index is the step. With 5 rows of
				// 40 px, a tap at y 130 is row 3, and 3 - 2 moves one item forward.
				setCurrentItem(currentItem + (int) (e.getY() / itemHeight) - visibleItems / 2);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to index (kept inside the items) and tells the changing listeners when it changed.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, count - 1 is -1 and the index clamps to 0.
		index = Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		showItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void showItems() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// Pulls currentItem back after the data shrank; the listeners are not told of this change.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// With 5 rows and current item 0, the window runs from -2 to 2, so the first two rows are
		// padding rows.
		for (int i = currentItem - visibleItems / 2; i < currentItem - visibleItems / 2 + visibleItems; i++) {
			View item = null;
			if (i >= 0 && i < adapter.getItemsCount()) {
				item = adapter.getItem(i, null, this);
			} else {
				item = adapter.getEmptyItem(null, this);
			}
			if (item == null) {
				item = new View(getContext());
			}
			// 中间一行是当前项
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * visibleItems, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops parents such as scroll views from taking over a drag on the wheel.
		getParent().requestDisallowInterceptTouchEvent(true);
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
