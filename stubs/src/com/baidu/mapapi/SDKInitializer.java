// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), written from this app's calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** Stand-in only: the context the search services (GeoCoder) work with. */
	public static Context getContext() {
		return context;
	}
}
