/*
 * Passes databox debug messages straight to MyLog.d; the private constructor means the class is
 * never instantiated.
 */
package jp.co.gartelor.takami.databox;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

/**
 * Debug log of the databox package.
 */
public class DebugLogger {

	private DebugLogger() {
	}

	public static void d(String tag, String msg) {
		MyLog.d(tag, msg);
	}
}
