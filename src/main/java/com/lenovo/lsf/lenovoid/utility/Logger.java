/*
 * Passes each message to android.util.Log at debug, warning, error or info level. Every method
 * prefixes the message with "", so a null message is logged as the text "null" rather than passed
 * to Log as null.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/**
 * The SDK's log calls, passed to android.util.Log.
 */
public final class Logger {
	private static final String TAG = "LenovoID";

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, "" + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, "" + msg, tr);
	}

	/**
	 * Only this method uses the class's fixed TAG; all the others take the caller's tag.
	 */
	public static void info(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, "" + msg);
	}

	public static void info(String tag, String msg, Throwable tr) {
		Log.i(tag, "" + msg, tr);
	}
}
