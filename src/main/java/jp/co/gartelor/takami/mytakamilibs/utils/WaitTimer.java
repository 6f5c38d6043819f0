/*
 * Logs the calling thread's CPU time, not wall-clock time, elapsed since start; call start and
 * show on the same thread.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.os.SystemClock;

public class WaitTimer {

	static long time;
	
	private WaitTimer(){}

	
	static String TAG = "waitTimer";
	
	/**
	 * 処理計測スタート
	 */
	public static void start(){
		time = SystemClock.currentThreadTimeMillis();
	}

	
	/**
	 * 処理計測_終点表示
	 */
	public static void show(){
		MyLog.i(TAG, "time="+(SystemClock.currentThreadTimeMillis() - time));
		
	}
	
}
