/*
 * Reads the "taskSuccess" and "taskResponse" Bundle keys, as put by SaveDataTask and
 * SaveImageTask. It calls onTaskCompleted with the text and the whole Bundle, or onTaskFailed with
 * the text; subclasses implement both.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class ReturnHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// メッセージを形式に従って取り出し、それに則して各メドッドを呼び出す
		Boolean taskSuccess = msg.getData().getBoolean("taskSuccess");
		String taskReturn = msg.getData().get("taskResponse").toString();
		
		// getBoolean returns false for a missing key, so a message without "taskSuccess" goes to
		// onTaskFailed.
		if (taskSuccess) {
			this.onTaskCompleted(taskReturn, msg.getData());
		}
		else {
			this.onTaskFailed(taskReturn);
		}
	}
	
	// 各クラスにこのメドッドが実装されているように保証するもの
	public abstract void onTaskCompleted(String taskReturn, Bundle data);
	public abstract void onTaskFailed(String message);
}
