/*
 * Replaces the process-wide default uncaught-exception handler with one that logs each uncaught
 * throwable's stack trace through MyLog and then passes it on to the handler that was the default
 * before.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionTrace implements Thread.UncaughtExceptionHandler {

	Thread.UncaughtExceptionHandler mDefaluthandler;

	private ExceptionTrace(final Context context) {
		// The earlier handler is captured before the replacement, so it still runs after logging.
		mDefaluthandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	static public void startTrace(Context context) {
		Thread.getDefaultUncaughtExceptionHandler();
		new ExceptionTrace(context);
	}

	@Override
	public void uncaughtException(Thread th, Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		MyLog.d("stack", sw.toString());
		MemoryCheck.getMemoryInfo();
		mDefaluthandler.uncaughtException(th, t);
	}

}
