/*
 * Typed get and set wrappers around one private SharedPreferences file named scooter, used for
 * values such as app_id, key_token and the saved scooter address. Getters return the given default
 * when the key is absent.
 */
package com.zalvavex.scooter.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，保存在一个 SharedPreferences 文件里
 */
public class PreferenceUtil {
	private static final String NAME = "scooter";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		// apply updates the in-memory copy at once and writes the file in the background, so a get
		// right after a set already sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}
}
