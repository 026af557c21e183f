// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), written from this app's calls:
// a plain view (no map tiles) that draws the markers' icons, places the info window, pans on a
// drag and turns a tap into a marker click or a map click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private static final int DEFAULT_ICON_SIZE = 48;

	private final BaiduMap map;
	private View infoView;
	private float lastX;
	private float lastY;
	private boolean dragged;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		setWillNotDraw(false);
		if (getBackground() == null) {
			setBackgroundColor(0xFFEDE9E0);
		}
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No zoom buttons are drawn here. */
	public void showZoomControls(boolean show) {
	}

	/**
	 * onResume and onPause do nothing in this stub, while the real MapView resumes and pauses its
	 * map rendering in them.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * onDestroy here only clears the markers and info window; the real MapView also releases its
	 * map resources.
	 */
	public void onDestroy() {
		map.clear();
	}

	void setInfoView(View view) {
		if (infoView != null) {
			removeView(infoView);
		}
		infoView = view;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (infoView != null && window != null) {
			Point p = map.getProjection().toScreenLocation(window.position);
			int w = infoView.getMeasuredWidth();
			int h = infoView.getMeasuredHeight();
			int x = p.x - w / 2;
			int y = p.y + window.yOffset - h;
			infoView.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		for (Marker marker : map.getMarkers()) {
			if (marker.icon != null) {
				Drawable d = getContext().getDrawable(marker.icon.resId);
				d.setBounds(iconRect(marker, projection, d));
				d.draw(canvas);
			}
		}
	}

	/**
	 * This stub only pans on a one-finger drag and clicks on a tap, with no pinch zoom, unlike the
	 * real MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.dispatchTouch(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = false;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - lastX;
			float dy = event.getY() - lastY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
				// The map follows the finger: the new centre is the point now dx, dy from it.
				dragged = true;
				Point centre = new Point((int) (getWidth() / 2 - dx), (int) (getHeight() / 2 - dy));
				map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
						.target(map.getProjection().fromScreenLocation(centre)).build()));
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				tap((int) event.getX(), (int) event.getY());
			}
			break;
		}
		return true;
	}

	private void tap(int x, int y) {
		Projection projection = map.getProjection();
		for (int i = map.getMarkers().size() - 1; i >= 0; i--) {
			Marker marker = map.getMarkers().get(i);
			Drawable d = marker.icon == null ? null : getContext().getDrawable(marker.icon.resId);
			if (iconRect(marker, projection, d).contains(x, y)) {
				map.performMarkerClick(marker);
				return;
			}
		}
		map.performMapClick(projection.fromScreenLocation(new Point(x, y)));
	}

	/** A marker's icon stands centred on top of its point. */
	private Rect iconRect(Marker marker, Projection projection, Drawable d) {
		Point p = projection.toScreenLocation(marker.getPosition());
		int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
		int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
		return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
	}
}
