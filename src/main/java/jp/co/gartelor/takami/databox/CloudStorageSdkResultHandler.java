/*
 * Delivers SDK result messages on the creating thread's looper to a receiver held only through a
 * weak reference, so pending messages do not keep a discarded fragment reachable.
 */
package jp.co.gartelor.takami.databox;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * データボックス処理完了後に呼び出される
 */
public class CloudStorageSdkResultHandler extends Handler {

	private final WeakReference<CloudStorageReceiver> mFragment;

	CloudStorageSdkResultHandler(CloudStorageReceiver fragment) {
		mFragment = new WeakReference<>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		CloudStorageReceiver fragment = mFragment.get();
		// Messages that arrive after the receiver has been collected are dropped.
		if (fragment != null) {
			fragment.onCloudStorageSdkResult(msg);
		}
	}
}
