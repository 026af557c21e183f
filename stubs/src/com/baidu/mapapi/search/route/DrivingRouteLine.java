// Stand-in for the Baidu map SDK's DrivingRouteLine (com.baidu.mapapi.search.route), written from this app's calls.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * A route line whose driving steps each add an instruction text to their distance and points.
 */
public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {

	DrivingRouteLine(List<DrivingStep> steps, int distance) {
		super(steps, distance);
	}

	public static class DrivingStep extends RouteStep {

		private final String instructions;

		DrivingStep(int distance, List<LatLng> wayPoints, String instructions) {
			super(distance, wayPoints);
			this.instructions = instructions;
		}

		public String getInstructions() {
			return instructions;
		}
	}
}
