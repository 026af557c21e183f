// Stand-in for the Baidu map SDK's RouteLine (com.baidu.mapapi.search.core), written from this app's calls.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T extends RouteStep> {

	private final List<T> steps;
	private final int distance;

	protected RouteLine(List<T> steps, int distance) {
		this.steps = steps;
		this.distance = distance;
	}

	public List<T> getAllStep() {
		return steps;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}
}
