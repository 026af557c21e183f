// Stand-in for the Baidu map SDK's RouteStep (com.baidu.mapapi.search.core), written from this app's calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {

	private final int distance;
	private final List<LatLng> wayPoints;

	protected RouteStep(int distance, List<LatLng> wayPoints) {
		this.distance = distance;
		this.wayPoints = wayPoints;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
