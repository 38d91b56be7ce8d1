/*
 * Constants shared across the app: screen size filled in by GApp.onCreate, folders under external
 * storage, and the key names used for stored preferences. The static block runs on first access to
 * the class and creates all four folders. mkdirs reports failure through its return value, which
 * is ignored, and anything thrown is only printed. So later code cannot assume the folders exist.
 */
package com.galnero.tickets;

import android.os.Environment;

import java.io.File;

/**
 * 常量参数
 */
public class Global {
	public final static  boolean DEBUG_TOAST=false;

	/**
	 * Zero until GApp.onCreate runs; afterwards screenWidth holds the shorter side and
	 * screenHeight the longer.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Not final, but the three folder paths below copy its value when the class loads, so
	 * reassigning it later does not move them.
	 */
	public static String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dadabus.tickets";
	public static String LOG_DIR = APP_DIR + "/log";
	public static String DATA_CACHE_DIR = APP_DIR + "/cacheData";
	public static final String PHOTO_PATH = APP_DIR + "/photo";

	/**
	 * Name of the preferences file; the PREF_KEY_ values below are keys for stored entries.
	 */
	public static final String PREFERENCES_FILE_SYSTEM = "system";
	public static final String PREF_KEY_LINE = "pref_key_line";
	public static final String PREF_KEY_TOGETHER_LINE_ID ="pref_key_together_line_id";  // 拼吧所需要的lineId;
	public static final String PREF_KEY_ALL_LINE = "pref_key_all_line";
	public static final String PREF_KEY_TOKEN="pref_key_token";//http info and token
	public static final String PREF_KEY_NONCE="pref_key_nonce";//http info and token
	public static final String PREF_KEY_CURRENT_CITY_CODE = "pref.key.current.city.code";//当前城市
	public static final String PREF_KEY_LINE_ON_AND_OFF_SITE_JSON = "pref.line.on.and.off.site.json"; //上下车点信息
	public static final String PREF_KEY_GPS_CITY_CODE = "pref.key.gps.city.code";   // 最后一次的定位城市
	public static final String PREF_KEY_SELECTED_TAB = "pref_key_selected_tab"; //选定的tab
	public static final String PREF_KEY_NEW_VERSION_CACHE_KEY="pref_key_new_version_cache_key";//新的版本的cachekey
	public static final String PREF_KEY_LAST_KNOW_LAT = "pref.last.know.lat";
	public static final String PREF_KEY_LAST_KNOW_LNG = "pref.last.know.lng";
	public static final String PREF_KEY_LAST_KNOW_TIME = "pref.last.know.time";
	public static final String PREF_KEY_DRIVER_VERSION = "pref_key_driver_version";  // 司机版本key
	public static final String PREF_KEY_LAST_ID = "pref_key_last_id";
	public static final String PREF_KEY_MOBILE_NUMBER = "pref_key_mobile_number";  // 用户手机号

	static {
		try {
			// mkdirs also creates missing parents and returns false, rather than throwing, when a
			// folder already exists.
			new File(APP_DIR).mkdirs();
			new File(LOG_DIR).mkdirs();
			new File(DATA_CACHE_DIR).mkdirs();
			new File(PHOTO_PATH).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
