package jp.co.gartelor.takami.databox;

import android.content.Intent;
import android.os.Message;

/**
 * Implemented by the fragment so the SDK handler and activity results can reach it without a
 * strong reference.
 */
public interface CloudStorageReceiver {

	/**
	 * クラウドの認可処理完了後に呼ばれる
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	void onActivityResultByCloud(int requestCode, int resultCode, Intent data);

	/**
	 * クラウドの処理を行い目的のタスクが完了した場合に呼ばれる
	 *
	 * @param msg
	 */
	void onCloudStorageSdkResult(Message msg);
}
