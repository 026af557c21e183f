/*
 * Adds a header above and a footer below the list found among its inflated children, then handles
 * the touches itself. The intercept step takes over a vertical move once the list sits at its top
 * or end. The touch step resizes the header or updates the footer hint while the finger moves, and
 * on release decides whether to start a refresh. A busy flag, set when a refresh starts and
 * cleared only by completeRefresh, allows one refresh at a time and switches off touch handling
 * meanwhile.
 */
package com.gardadex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.chinaexpress.R;

/**
 * Vertical container around one list or grid (its child in the layout). Pulling down at the top
 * of the list and letting go calls OnHeaderRefreshListener; pulling up at the end (or tapping
 * the footer) calls OnFooterRefreshListener.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Finger movement is divided by this, so the header grows at 1/1.8 of the drag.
	 */
	private static final float PULL_RATIO = 1.8f;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private AdapterView<?> adapterView;
	private PullHeader header;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private int pullHeight;
	private float lastY;
	/** 0 没有拉动, 1 拉出头部, -1 拉出底部 */
	private int pulling;
	private boolean busy;

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(VERTICAL);
		pullHeight = getResources().getDimensionPixelSize(R.dimen.views_pull_height);
		for (int i = 0; i < getChildCount(); i++) {
			// If several children are AdapterViews, the last one is the one watched.
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
				// 列表占满头部和底部之间的空间
				adapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		header = new PullHeader(this);
		// The header goes in at index 0 and the footer after all children, which puts the list
		// between them.
		addView(header.view, 0);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint.setText(R.string.views_pull_up_hint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footerRefreshing();
			}
		});
		addView(footer);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * 头部刷新：下拉松开时调用
	 */
	public void headerRefreshing() {
		// Returns while busy, so a second pull or a footer tap during a refresh does nothing.
		if (busy) {
			return;
		}
		busy = true;
		header.showRefreshing();
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/**
	 * 底部加载：上拉松开或点击底部时调用
	 */
	public void footerRefreshing() {
		if (busy) {
			return;
		}
		busy = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		footerProgress.setVisibility(View.VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	/**
	 * Ends the pull in progress, header or footer (callers end either one with either name).
	 */
	public void completeRefresh() {
		busy = false;
		pulling = 0;
		header.setHeight(0, false);
		header.hideProgress();
		footerHint.setText(R.string.views_pull_up_hint);
		footerProgress.setVisibility(View.GONE);
	}

	public void completeLoadMore() {
		completeRefresh();
	}

	private void checkPull(float deltaY) {
		// A positive delta means the finger moved down. With no list or an empty one, the view
		// counts as both at its top and at its end.
		if (deltaY > 0 && atTop()) {
			pulling = 1;
		} else if (deltaY < 0 && atBottom()) {
			pulling = -1;
		}
	}

	private boolean atTop() {
		return adapterView == null || adapterView.getChildCount() == 0
				|| (adapterView.getFirstVisiblePosition() == 0
				&& adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop());
	}

	private boolean atBottom() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// At the end means the last item is on screen and its bottom lies within the list's bottom
		// padding.
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
				&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (busy) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Uses the screen-relative Y, so the start point stays fixed while the header changes
			// size inside this view.
			lastY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkPull(ev.getRawY() - lastY);
			// Once a pull has begun, the rest of the gesture goes to onTouchEvent instead of the
			// list.
			return pulling != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (busy) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The direction is decided once and kept until completeRefresh resets it.
			if (pulling == 0) {
				checkPull(ev.getRawY() - lastY);
			}
			// A 180 px downward drag gives pulled 100, so the header becomes 100 px tall.
			int pulled = (int) ((ev.getRawY() - lastY) / PULL_RATIO);
			if (pulling == 1 && pulled > 0) {
				header.setHeight(pulled, false);
			} else if (pulling == -1 && pulled < 0) {
				footerHint.setText(-pulled > pullHeight / 2 ? R.string.xlistview_footer_hint_ready
						: R.string.views_pull_up_hint);
			}
			return true;
		default:
			// Any other action, up or cancel alike, ends the pull here.
			int distance = (int) ((ev.getRawY() - lastY) / PULL_RATIO);
			// Saved first, because completeRefresh resets pulling to 0.
			int direction = pulling;
			completeRefresh();
			// With pullHeight 60, a release after a 120 px downward drag gives distance 66 and
			// refreshes the header. A 54 px upward drag gives -30, which is not beyond 30, so the
			// footer stays idle.
			if (direction == 1 && distance > pullHeight) {
				headerRefreshing();
			} else if (direction == -1 && -distance > pullHeight / 2) {
				footerRefreshing();
			}
			return true;
		}
	}
}
