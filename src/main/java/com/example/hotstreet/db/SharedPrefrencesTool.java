/*
 * Reads and writes string values in one private preferences file named "hotstreet", fetched again
 * on each call. getString returns an empty string for a missing key, which callers test against
 * "".
 */
package com.example.hotstreet.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences）
 */
public class SharedPrefrencesTool {

	private static final String NAME = "hotstreet";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取，没有时返回""
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
