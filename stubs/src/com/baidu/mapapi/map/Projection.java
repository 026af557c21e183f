// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map), written from this app's calls:
// Web-Mercator pixels around the map centre (256 px tiles, zoom as in MapStatus).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	public LatLng fromScreenLocation(Point point) {
		double size = worldSize();
		double x = worldX(status.target) + point.x - width / 2.0;
		double y = worldY(status.target) + point.y - height / 2.0;
		double lng = x / size * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lng);
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(worldX(latLng) - worldX(status.target) + width / 2.0),
				(int) Math.round(worldY(latLng) - worldY(status.target) + height / 2.0));
	}

	private double worldSize() {
		return 256 * Math.pow(2, status.zoom);
	}

	private double worldX(LatLng p) {
		return (p.longitude + 180) / 360 * worldSize();
	}

	private double worldY(LatLng p) {
		double lat = Math.toRadians(p.latitude);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}
}
