// Stand-in for the Baidu map demo's DrivingRouteOverlay (com.baidu.mapapi.overlayutil), written from
// this app's calls (RoutePlanActivity): start and end markers of a driving route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {

	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine routeLine) {
		this.routeLine = routeLine;
	}

	/** Icon of the start marker; null draws none. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** Icon of the end marker; null draws none. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/**
	 * Gives only the start and end markers; the Baidu demo's overlay also draws the route line.
	 */
	@Override
	public List<MarkerOptions> getOverlayOptions() {
		List<MarkerOptions> options = new ArrayList<MarkerOptions>();
		if (routeLine == null || routeLine.getAllStep().isEmpty()) {
			return options;
		}
		List<DrivingRouteLine.DrivingStep> steps = routeLine.getAllStep();
		List<LatLng> first = steps.get(0).getWayPoints();
		List<LatLng> last = steps.get(steps.size() - 1).getWayPoints();
		options.add(new MarkerOptions().position(first.get(0)).icon(getStartMarker()).title("起点"));
		options.add(new MarkerOptions().position(last.get(last.size() - 1)).icon(getTerminalMarker()).title("终点"));
		return options;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
