/*
 * Estimates the frame rate from how often showCount is called, once per frame.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

/**
 * フレームレートを計測
 */
public class FPSConunt {

	private FPSConunt() {
	}

	static float fps = -1;

	private static long start;

	private static int count;

	private static String TAG = "FPSCount";

	/**
	 * フレームレートを計測
	 */
	public static void showCount() {
		if (start == 0) {
			start = System.currentTimeMillis();
		}
		count++;

		if (count >= 60) {
			count = 0;
			long t = System.currentTimeMillis();
			// This is the average over 60 calls: 60 calls in 1200 ms give 1000 / 20 = 50 fps.
			fps = 1000.0f / ((t - start) / 60.0f);
			MyLog.d(TAG, "fps:" + fps);
			start = t;

		}

	}
}
