package com.gardadex.utils;

import com.google.gson.Gson;

public class JsonUtils {

	/**
	 * Gson returns null for null or empty input.
	 */
	public static <T> T fromJson(String msg, Class<T> clazz) {
		return new Gson().fromJson(msg, clazz);
	}
}
