/*
 * Static helpers that send every message to android.util.Log under the one tag
 * CloudStorageService, at debug, info, warning or error level; the methods that also take an
 * exception log its stack trace as well.
 */
package unnamed;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
public class Logger {

	private static final String TAG = "CloudStorageService";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void warnException(String message, Exception e) {
		Log.w(TAG, message, e);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}

	public static void errorException(String message, Exception e) {
		Log.e(TAG, message, e);
	}

	public static void exception(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
}
