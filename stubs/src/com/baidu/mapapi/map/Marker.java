// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), written from this app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker {

	private final LatLng position;
	private final String title;
	final BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
