// Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map), written from this app's calls.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions {

	LatLng position;
	BitmapDescriptor icon;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
