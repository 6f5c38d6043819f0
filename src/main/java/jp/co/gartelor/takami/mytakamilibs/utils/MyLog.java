/*
 * Static wrappers over android.util.Log at debug and info level; the one-argument forms log under
 * the tag held in TAG.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.util.Log;

/**
 * ログ出力
 */
public class MyLog {

	static String TAG = "MyLog";

	private MyLog(){}

	public static void d(String msg){
		d(TAG, msg);
	}

	public static void d(String tag, String msg){
		Log.d(tag, msg);
	}

	public static void i(String msg){
		i(TAG, msg);
	}

	public static void i(String tag, String msg){
		Log.i(tag, msg);
	}
}
