// Stand-in for the Baidu map SDK's RoutePlanSearch (com.baidu.mapapi.search.route), written from this app's
// calls (RoutePlanActivity). With no road data, a driving route is one step straight from start to end:
// its real great-circle length and compass direction. The result reaches the listener on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class RoutePlanSearch {

	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (option.from == null || option.to == null || option.from.location == null
				|| option.to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			LatLng from = option.from.location;
			LatLng to = option.to.location;
			int distance = (int) Math.round(DistanceUtil.getDistance(from, to));
			String length = distance < 1000 ? distance + "米"
					: String.format(Locale.CHINA, "%.1f公里", distance / 1000.0);
			DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(distance,
					Arrays.asList(from, to), "从起点向" + direction(from, to) + "方向行驶" + length + "，到达终点");
			result.routeLines.add(new DrivingRouteLine(Collections.singletonList(step), distance));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	/** Initial bearing from one point to the other, as one of eight compass words. */
	private static String direction(LatLng from, LatLng to) {
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		return DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
	}
}
