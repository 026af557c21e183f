// Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), written from this app's calls:
// it names the drawable a marker shows; MapView draws it.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
