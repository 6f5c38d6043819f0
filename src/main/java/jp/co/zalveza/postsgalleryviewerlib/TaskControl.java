/*
 * Keeps a process-wide list of thumbnail URLs whose fetch has started and not yet ended. It is
 * shared through static methods by the list adapter (startTask) and ThumbnailGetTask (endTask),
 * and getTaskState reports whether the count is within the limit.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import java.util.LinkedList;
import java.util.List;

public class TaskControl {
	// サムネイル取得タスクの数を管理します。

	private static final int MAX_SIZE = 50;
	private static List<String> taskControl = new LinkedList<String>();

	public static void endTask(String key) {
		// Only the first matching entry is removed, so a URL started twice needs two endTask
		// calls.
		if (taskControl.contains(key)) {
			taskControl.remove(taskControl.indexOf(key));			
		}
	}
	
	public static void startTask(String key) {
		taskControl.add(key);
	}
	
	public static boolean getTaskState() {
		// タスクの実行許可が下りればtrueが返る
		boolean state = true;
		// Returns true for up to 50 entries; at 51 entries it returns false.
		if (taskControl.size() > MAX_SIZE) {
			state = false;
		}
		return state;
	}
	
	public static void clearTask() {
		taskControl.clear();
	}
}
