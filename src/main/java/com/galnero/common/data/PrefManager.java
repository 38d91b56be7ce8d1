/*
 * Keeps one static SharedPreferences, opened by init from the application context, and reads and
 * writes string settings in it. The get and set methods fail with a NullPointerException until
 * init has run.
 */
package com.galnero.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnero.tickets.Global;

/**
 * The app-wide settings, in the SharedPreferences file Global.PREFERENCES_FILE_SYSTEM.
 * init must run first (GApp.onCreate).
 */
public class PrefManager {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(Global.PREFERENCES_FILE_SYSTEM,
				Context.MODE_PRIVATE);
	}

	public static String getPrefString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
