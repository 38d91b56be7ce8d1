/*
 * Thin wrappers over android.util.Log that all do nothing unless LOGON is true. The overloads
 * without a style log at info level, and the style constants choose the level in the
 * three-argument form.
 */
package com.galnero.tickets.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * false turns every show call into a no-op (GApp sets it).
	 */
	public static boolean LOGON = true;

	public static final int DEBUG = 111;
	public static final int ERROR = 112;
	public static final int INFO = 113;
	public static final int VERBOSE = 114;
	public static final int WARN = 115;

	public static void show(Class c, String Message) {
		if (LOGON) {
			Log.i(c.getSimpleName(), Message);
		}
	}

	public static void show(String Message) {
		// Messages without a tag are logged under the tag "test".
		show("test", Message);
	}

	public static void show(String Tag, String Message) {
		if (LOGON)
			Log.i(Tag, Message);
	}

	public static void show(String Tag, String Message, int Style) {
		if (LOGON) {
			switch (Style) {

			case DEBUG:
				Log.d(Tag, Message);
				break;
			case ERROR:
				Log.e(Tag, Message);
				break;
			case INFO:
				Log.i(Tag, Message);
				break;
			case VERBOSE:
				Log.v(Tag, Message);
				break;
			case WARN:
				Log.w(Tag, Message);
				break;
			// A style other than the five constants falls back to info.
			default:
				Log.i(Tag, Message);
				break;
			}
		}
	}
}
