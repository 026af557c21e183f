// Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map), written from this app's calls:
// a view shown above a point of the map (MapView places it).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	public View getView() {
		return view;
	}
}
