/*
 * Returns the scheduling priority of the calling thread, looked up by its thread id.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

public class GetThredId {

	private GetThredId() {

	}

	/**
	 * 現在のスレッドの優先度を取得する
	 * 
	 * @return スレッドの優先度
	 */
	public static int getThredId() {

		return android.os.Process.getThreadPriority(android.os.Process.myTid());

	}

}
