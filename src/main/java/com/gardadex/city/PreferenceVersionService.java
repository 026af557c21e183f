package com.gardadex.city;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the reserve server list (comma separated) that the version check hands over.
 */
public class PreferenceVersionService {
	private Context context;

	public PreferenceVersionService(Context context) {
		this.context = context;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("version", Context.MODE_PRIVATE);
	}

	public void saveServerList(String list) {
		// commit() writes synchronously, so the value is stored before this returns.
		preferences().edit().putString("list", list).commit();
	}

	/** "list": the saved server list, "" when none. */
	public Map<String, String> getPreferences() {
		Map<String, String> map = new HashMap<String, String>();
		// A missing key gives "", so readers of "list" never get null.
		map.put("list", preferences().getString("list", ""));
		return map;
	}
}
