// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), written from this app's calls:
// status, markers, info window and listeners kept in plain objects; MapView shows them.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	// Beijing at zoom 12 until the app sets a status.
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMapTouchListener mapTouchListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	/** The stand-in draws one plain map: the type and the traffic layer change nothing. */
	public void setMapType(int mapType) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	/** Fields the update leaves unset (target null, zoom NaN) keep their current value. */
	public void setMapStatus(MapStatusUpdate update) {
		MapStatus s = update.status;
		status = new MapStatus(s.target != null ? s.target : status.target,
				Float.isNaN(s.zoom) ? status.zoom : s.zoom);
		mapView.requestLayout();
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	/** Stand-in only: the markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		mapView.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		mapView.setInfoView(window.getView());
	}

	public void hideInfoWindow() {
		infoWindow = null;
		mapView.setInfoView(null);
	}

	/** Stand-in only: the info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Stand-in only: a tap on the marker, as MapView delivers it. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Stand-in only: a tap on the map away from markers, as MapView delivers it. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	void dispatchTouch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
	}
}
