/*
 * Inflates the shared pull header and drives it through its inner content view. That view's layout
 * height is the visible pull distance, and the hint text and progress bar show the state.
 * pullHeight, read from a dimension resource, is the distance beyond which the hint says that
 * letting go refreshes.
 */
package com.gardadex.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardadex.chinaexpress.R;

/** The pull-down header (xlistview_header) shared by XListView, Pull2RefreshListView and PullToRefreshView. */
public class PullHeader {
	public final View view;
	public final int pullHeight;
	private final View content;
	private final TextView hint;
	private final ProgressBar progress;

	public PullHeader(ViewGroup parent) {
		pullHeight = parent.getResources().getDimensionPixelSize(R.dimen.views_pull_height);
		// Inflated against the parent for its layout params but not attached; the owner adds view
		// itself.
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xlistview_header, parent, false);
		content = view.findViewById(R.id.xlistview_header_content);
		hint = (TextView) view.findViewById(R.id.xlistview_header_hint_textview);
		progress = (ProgressBar) view.findViewById(R.id.xlistview_header_progressbar);
	}

	public int getHeight() {
		return content.getLayoutParams().height;
	}

	/** While not refreshing, the hint says whether letting go now refreshes. */
	public void setHeight(int height, boolean refreshing) {
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		lp.height = Math.max(0, height);
		content.setLayoutParams(lp);
		if (!refreshing) {
			// Only a height strictly beyond pullHeight counts as ready. With pullHeight 60, a
			// height of 75 shows the ready hint and 60 still shows the normal one.
			hint.setText(lp.height > pullHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	public void showRefreshing() {
		setHeight(pullHeight, true);
		hint.setText(R.string.xlistview_header_hint_loading);
		progress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		progress.setVisibility(View.GONE);
	}
}
