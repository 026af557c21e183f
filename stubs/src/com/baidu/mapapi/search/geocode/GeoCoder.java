// Stand-in for the Baidu map SDK's GeoCoder (com.baidu.mapapi.search.geocode), written from this app's
// calls (MapActivity): the lookups go to android.location.Geocoder; results reach the listener on
// the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Answers both lookups with Android's Geocoder, built once per SDKInitializer context with the
 * China locale and asked for one match. Each reply or error fills a result, marking
 * RESULT_NOT_FOUND or NETWORK_ERROR, and posts it to the main thread, where it is dropped once
 * destroy has cleared the listener. Both calls return true before any answer.
 */
public class GeoCoder {

	private static Geocoder host;
	private static Context hostContext;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Stand-in only: the android Geocoder that answers, made for SDKInitializer's context. */
	public static synchronized Geocoder getHostGeocoder() {
		Context context = SDKInitializer.getContext();
		if (host == null || hostContext != context) {
			host = new Geocoder(context, Locale.CHINA);
			hostContext = context;
		}
		return host;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult();
		result.address = option.address;
		getHostGeocoder().getFromLocationName(option.address != null ? option.address : option.city, 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						if (addresses.isEmpty()) {
							result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
						} else {
							result.location = new LatLng(addresses.get(0).getLatitude(),
									addresses.get(0).getLongitude());
						}
						deliver(result);
					}

					@Override
					public void onError(String message) {
						result.error = SearchResult.ERRORNO.NETWORK_ERROR;
						deliver(result);
					}
				});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		getHostGeocoder().getFromLocation(option.location.latitude, option.location.longitude, 1,
				new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						if (addresses.isEmpty()) {
							result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
						} else {
							Address a = addresses.get(0);
							ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
							c.province = text(a.getAdminArea());
							c.city = text(a.getLocality());
							c.district = text(a.getSubLocality());
							result.addressDetail = c;
							result.address = text(a.getAddressLine(0));
						}
						deliver(result);
					}

					@Override
					public void onError(String message) {
						result.error = SearchResult.ERRORNO.NETWORK_ERROR;
						deliver(result);
					}
				});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private void deliver(final SearchResult result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (result instanceof GeoCodeResult) {
					listener.onGetGeoCodeResult((GeoCodeResult) result);
				} else {
					listener.onGetReverseGeoCodeResult((ReverseGeoCodeResult) result);
				}
			}
		});
	}

	/** Parts the host leaves out are empty, not null. */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
