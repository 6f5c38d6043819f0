/*
 * Wraps the cloud-storage SDK's upload calls for activities and passes their asynchronous results
 * on to registered listeners. Callers start a request through create, update, retry, resume,
 * suspend, stop or getList. Each request sends a RequestId ordinal and the shared result handler
 * to ServiceInterface. The handler maps the returned message's what and arg2 back to an
 * UploadMethod, and notifyListener then turns the SDK data into StorageEntry objects and calls the
 * matching listener method. Suspend, stop and the three list requests keep the object returned by
 * the SDK in a field while pending, so a second request of the same kind is refused until its
 * result message has been handled.
 */
package jp.co.gartelor.takami.databox;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.StatusListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sample.cloudstorageservice.StorageEntry;

/**
 * Only one instance exists, created when the class is initialized; the private constructor leaves
 * getInstance as the only way in, so listeners, pending requests and the file size are shared by
 * every caller.
 */
final public class UploadManager {
	/**
	 * Every callback receives the SDK result code from msg.arg1 unchanged; any StorageEntry or
	 * list argument is built anew for each listener.
	 */
	public interface UploadListener {
		public void onUploadNew(int resultCode, StorageEntry se);
		public void onUploadUpdate(int resultCode, StorageEntry se);
		/**
		 * resultIndexes is msg.obj passed through as is, so every listener sees the same array
		 * object.
		 */
		public void onUploadRetryItems(int resultCode, boolean[] resultIndexes);
		public void onUploadResume(int resultCode);
		public void onUploadSuspend(int resultCode);
		public void onUploadStop(int resultCode, boolean[] resultIndexes);
		public void onUploadListAll(int resultCode, List<StorageEntry> list);
		public void onUploadListNormal(int resultCode, List<StorageEntry> list);
		public void onUploadListFailed(int resultCode, List<StorageEntry> list);
	}
	/** UploadManagerインスタンス */
	private static UploadManager sInstance = new UploadManager();
	/** リスナー */
	private final List<WeakReference<UploadListener>> mListener = new ArrayList<WeakReference<UploadListener>>();
	/** ストレージ操作ハンドラ(アップロード部) */
	private final CloudStorageSdkUploadResultHandler mUploadHandler = new CloudStorageSdkUploadResultHandler();
	
	/** 全ステータスリストリクエスト */
	private Object mRequestUploadAllList = null;
	/** 正常ステータスリストリクエスト */
	private Object mRequestUploadNormalList = null;
	/** 失敗ステータスリストリクエスト */
	private Object mRequestUploadFailedList = null;
	/** ストレージリストリクエスト(アップロード停止) */
	private Object mRequestUploadStop = null;
	/** ストレージリストリクエスト(アップロード一時停止) */
	private Object mRequestUploadSuspend = null;
	/** アップロードファイルサイズ */
	private long mUploadedFileSize = 0L;
	
	/* リクエスト中に設定できるメソッド一覧 */
	public enum UploadMethod {
		/**
		 * Names the kind of result a message carries; only SUSPEND, STOP and the three LIST values
		 * have a pending-request field, so isExecute and cancel act on those five alone.
		 */
		NEW,
		UPDATE,
		RETRY_ITEMS,
		RESUME,
		SUSPEND,
		STOP,
		LIST_ALL,
		LIST_NORMAL,
		LIST_FAILED,
	}
	
	/**
	 * コンストラクタ
	 */
	private UploadManager() {
	}
	
	/**
	 * インスタンスを返す
	 * @return インスタンス
	 */
	public static UploadManager getInstance() {
		// Because the instance is created eagerly, its handler is created at class initialization
		// too; Handler's no-argument constructor binds it to that thread's Looper, so all results
		// are delivered on that thread.
		return sInstance;
	}
	
	/**
	 * リスナーを追加する
	 * @param uploadListener リスナー
	 */
	public void addLisener(UploadListener uploadListener) {
		// Collected references are gathered here and removed only after the loop, because removing
		// from mListener inside the for-each would throw ConcurrentModificationException.
		List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();
		boolean contain = false;
		for (WeakReference<UploadListener> refUploadListener : mListener) {
			UploadListener listener = refUploadListener.get();
			if (listener == null) {
				removeList.add(refUploadListener);
				continue;
			}
			// Matching is by identity, so registering the same object twice keeps one entry; only
			// a weak reference is held, and the caller must keep the listener reachable to keep
			// getting callbacks.
			if (listener == uploadListener) {
				contain = true;
			}
		}
		if (!contain) {
			mListener.add(new WeakReference<UploadListener>(uploadListener));
		}
		for (WeakReference<UploadListener> ref : removeList) {
			mListener.remove(ref);
		}
		removeList.clear();
	}
	
	/**
	 * リスナーを削除する
	 * @param uploadListener リスナー
	 */
	public void removeLisener(UploadListener uploadListener) {
		// Every entry referring to this listener is dropped, together with any entry whose
		// referent has been collected; removing a listener that was never added only does that
		// pruning.
		List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();
		for (WeakReference<UploadListener> refUploadListener : mListener) {
			UploadListener listener = refUploadListener.get();
			if (listener == null) {
				removeList.add(refUploadListener);
				continue;
			}
			if (listener == uploadListener) {
				removeList.add(refUploadListener);
			}
		}
		for (WeakReference<UploadListener> ref : removeList) {
			mListener.remove(ref);
		}
		removeList.clear();
	}
	
	/**
	 * アップロードされたファイルサイズを取得する
	 * @return ファイルサイズ
	 */
	public long getUploadedFileSize() {
		// Written only in notifyListener, from NEW and UPDATE results and from the ALL and NORMAL
		// list results, so it holds the value from the last such message and is not a running
		// total.
		return mUploadedFileSize;
	}
	
	/**
	 * 特定のアップロードリクエストが実行されているかを返す
	 * @param key 判定対象の種別
	 * @return true 実行されている; false 実行されていない
	 */
	public boolean isExecute(UploadMethod key) {
		// NEW, UPDATE, RETRY_ITEMS and RESUME match no case and always report false, since those
		// requests keep no pending object.
		boolean ret = false;
		switch (key) {
		case SUSPEND:
			if (mRequestUploadSuspend != null) {
				ret = true;
			}
			break;
		case STOP:
			if (mRequestUploadStop != null) {
				ret = true;
			}
			break;
		case LIST_ALL:
			if (mRequestUploadAllList != null) {
				ret = true;
			}
			break;
		case LIST_NORMAL:
			if (mRequestUploadNormalList != null) {
				ret = true;
			}
			break;
		case LIST_FAILED:
			if (mRequestUploadFailedList != null) {
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * リクエストをキャンセルする
	 * @param activity アクティビティ
	 * @param key 種別
	 * @return true リクエストをキャンセルした; false リクエストをキャンセルしていない
	 */
	public boolean cancel(Activity activity, UploadMethod key) {
		boolean ret = false;
		RequestId requestId = null;
		Object object = null;
		// The stored SDK object identifies which request to cancel; the three list kinds share
		// CANCEL_GET_STATUS_LIST and differ only by that object.
		switch (key) {
		case SUSPEND:
			if (mRequestUploadSuspend != null) {
				requestId = RequestId.CANCEL_UPLOAD_SUSPEND;
				object = mRequestUploadSuspend;
				ret = true;
			}
			break;
		case STOP:
			if (mRequestUploadStop != null) {
				requestId = RequestId.CANCEL_UPLOAD_STOP;
				object = mRequestUploadStop;
				ret = true;
			}
			break;
		case LIST_ALL:
			if (mRequestUploadAllList != null) {
				requestId = RequestId.CANCEL_GET_STATUS_LIST;
				object = mRequestUploadAllList;
				ret = true;
			}
			break;
		case LIST_NORMAL:
			if (mRequestUploadNormalList != null) {
				requestId = RequestId.CANCEL_GET_STATUS_LIST;
				object = mRequestUploadNormalList;
				ret = true;
			}
			break;
		case LIST_FAILED:
			if (mRequestUploadFailedList != null) {
				requestId = RequestId.CANCEL_GET_STATUS_LIST;
				object = mRequestUploadFailedList;
				ret = true;
			}
			break;
		}
		// The pending field is not cleared here; it stays set until notifyListener handles a
		// result of that kind, so isExecute still returns true right after cancel. With nothing
		// pending, no SDK call is made and false is returned.
		if (ret) {
			ServiceInterface.cancel(
					activity.getApplicationContext(),
					mUploadHandler,
					requestId.ordinal(),
					object);
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(STG新規)
	 * @param activity アクティビティ
	 * @param seList ストレージリスト
	 * @param dst コピー先のストレージ
	 * @param withConnection ネットワークでの接続チェック
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean create(Activity activity, List<StorageEntry> seList, StorageEntry dst, boolean withConnection) {
		boolean ret = false;
		// An empty list returns false without calling the SDK, and dst is read only when the list
		// is not empty.
		int numOfItems = seList.size();
		if (numOfItems > 0) {
			// Entries keep their list order; for example, three entries give a three-element
			// array. The SDK's return value is not stored, so several create requests may run at
			// once, and cancel cannot reach them.
			StorageData[] arrayUploadDatas = new StorageData[numOfItems];
			int i;
			for (i = 0; i < numOfItems; i++) {
				arrayUploadDatas[i] = seList.get(i).getStorageData();
			}
			ServiceInterface.uploadCreateCloudStorage(
					activity.getApplicationContext(),
					mUploadHandler,
					RequestId.UPLOAD_NEW.ordinal(),
					arrayUploadDatas,
					dst.getStorageData(),
					withConnection);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(STG更新)
	 * @param activity アクティビティ
	 * @param seList ストレージリスト
	 * @param withConnection ネットワークでの接続チェック
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean update(Activity activity, List<StorageEntry> seList, boolean withConnection) {
		boolean ret = false;
		StorageData[] arrayUploadDatas;
		int i;
		// Same path as create but without a destination entry; an empty list sends nothing and
		// returns false.
		int numOfItems = seList.size();
		if (numOfItems > 0) {
			arrayUploadDatas = new StorageData[numOfItems];
			for (i = 0; i < numOfItems; i++) {
				arrayUploadDatas[i] = seList.get(i).getStorageData();
			}
			ServiceInterface.uploadChangeCloudStorage(
					activity.getApplicationContext(),
					mUploadHandler,
					RequestId.UPLOAD_UPDATE.ordinal(),
					arrayUploadDatas,
					withConnection);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(再開)
	 * @param activity アクティビティ
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean resume(Activity activity) {
		// No pending state is kept and true is returned every time, so repeated calls each send a
		// request.
		ServiceInterface.uploadRestartCloudStorage(
				activity.getApplicationContext(),
				mUploadHandler,
				RequestId.UPLOAD_RESUME.ordinal());
		return true;
	}
	
	/**
	 * アップロードリクエスト(再試行)
	 * @param activity アクティビティ
	 * @param seList ストレージリスト
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean retry(Activity activity, List<StorageEntry> seList) {
		boolean ret = false;
		UploadQueueData[] arrayUploadDatas;
		int i;
		// Unlike create and update, this sends each entry's upload-queue data rather than its
		// StorageData.
		int numOfItems = seList.size();
		if (numOfItems > 0) {
			arrayUploadDatas = new UploadQueueData[numOfItems];
			for (i = 0; i < numOfItems; i++) {
				arrayUploadDatas[i] = seList.get(i).getUploadData();
			}
			ServiceInterface.uploadRestartQueueData(
					activity.getApplicationContext(),
					mUploadHandler,
					RequestId.UPLOAD_RETRY_ITEMS.ordinal(),
					arrayUploadDatas);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(一時停止)
	 * @param activity アクティビティ
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean suspend(Activity activity) {
		boolean ret = false;
		// A call made while an earlier suspend is pending sends nothing and returns false.
		if (mRequestUploadSuspend == null) {
			mRequestUploadSuspend = ServiceInterface.uploadStopCloudStorage(
					activity.getApplicationContext(),
					mUploadHandler,
					RequestId.UPLOAD_SUSPEND.ordinal());
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(停止:シングル)
	 * @param activity アクティビティ
	 * @param se 停止対象のストレージ
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean stop(Activity activity, StorageEntry se) {
		boolean ret = false;
		// Shares the mRequestUploadStop slot with the list overload, so a pending stop of either
		// form blocks both.
		if (mRequestUploadStop == null) {
			UploadQueueData[] uploadData = {
					se.getUploadData(),
			};
			mRequestUploadStop = ServiceInterface.uploadEjectCloudStorage(
						activity.getApplicationContext(),
						mUploadHandler,
						RequestId.UPLOAD_STOP.ordinal(),
						uploadData);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリクエスト(停止:複数)
	 * @param activity アクティビティ
	 * @param seList 停止対象のストレージリスト
	 * @return true リクエストが実行されたとき; false リクエストが実行されていないとき
	 */
	public boolean stop(Activity activity, List<StorageEntry> seList) {
		boolean ret = false;
		int i;
		int numOfItem;
		if (mRequestUploadStop == null) {
			// The list size is not checked: an empty list still sends a zero-length array and
			// occupies the stop slot until its result arrives.
			numOfItem = seList.size();
			UploadQueueData[] uploadData = new UploadQueueData[numOfItem];
			for (i = 0; i < numOfItem; i++) {
				uploadData[i] = seList.get(i).getUploadData();
			}
			mRequestUploadStop = ServiceInterface.uploadEjectCloudStorage(
						activity.getApplicationContext(),
						mUploadHandler,
						RequestId.UPLOAD_STOP.ordinal(),
						uploadData);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * アップロードリストを取得する
	 * @param activity アクティビティ
	 * @param type リクエストを決定するための種別
	 * @return true リクエストが実行された; false リクエストが実行されていない
	 */
	public boolean getList(Activity activity, StatusListType type) {
		boolean ret = false;
		// Each status type has its own slot, so ALL, NORMAL and FAILED requests may be pending at
		// the same time; a type matching none of the three cases returns false.
		switch (type) {
		case UPLOAD_ALL:
			if (mRequestUploadAllList == null) {
				mRequestUploadAllList = ServiceInterface.getUploadList(
						activity.getApplicationContext(),
						mUploadHandler,
						RequestId.GET_UPLOAD_LIST_ALL.ordinal(),
						type.getType());
				ret = true;
			}
			break;
		case UPLOAD_NORMAL:
			if (mRequestUploadNormalList == null) {
				mRequestUploadNormalList = ServiceInterface.getUploadList(
						activity.getApplicationContext(),
						mUploadHandler,
						RequestId.GET_UPLOAD_LIST_NORMAL.ordinal(),
						type.getType());
				ret = true;
			}
			break;
		case UPLOAD_FAILED:
			if (mRequestUploadFailedList == null) {
				mRequestUploadFailedList = ServiceInterface.getUploadList(
						activity.getApplicationContext(),
						mUploadHandler,
						RequestId.GET_UPLOAD_LIST_FAILED.ordinal(),
						type.getType());
				ret = true;
			}
			break;
		}
		return ret;
	}
	
	/**
	 * リスナーに通知する
	 * @param key 種別
	 * @param msg コールバックによるメッセージ
	 */
	private void notifyListener(UploadMethod key, Message msg) {
		List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();
		StorageData storageData;
		UploadQueueData[] uqds;
		List<StorageEntry> seList;
		boolean isUploading;
		// The pending-request fields for SUSPEND, STOP and the list types are cleared before the
		// listener loop, so they are released even when no live listener is registered.
		switch (key) {
		case SUSPEND:
			mRequestUploadSuspend = null;
			break;
		case STOP:
			mRequestUploadStop = null;
			break;
		case LIST_ALL:
			mRequestUploadAllList = null;
			break;
		case LIST_NORMAL:
			mRequestUploadNormalList = null;
			break;
		case LIST_FAILED:
			mRequestUploadFailedList = null;
			break;
		}
		// Every step below runs once per live listener, so the file size is set and the
		// StorageEntry objects are built inside this loop.
		for (WeakReference<UploadListener> refUploadListener : mListener) {
			UploadListener uploadListener = refUploadListener.get();
			if (uploadListener == null) {
				removeList.add(refUploadListener);
				continue;
			}
			switch (key) {
			case NEW:
				storageData = (StorageData)msg.obj;
				// Result codes -201, -4 and 0 take the size reported by the returned StorageData
				// for StorageType.CURRENT_CLOUD; any other code sets 0. For example, arg1 -4 keeps
				// the reported size and arg1 1 gives 0. With no live listener this never runs and
				// the size is left unchanged.
				switch (msg.arg1) {
				case -201:
				case -4:
				case 0:
					mUploadedFileSize = storageData.getFileSize(StorageType.CURRENT_CLOUD.getType());
					break;
				default:
					mUploadedFileSize = 0;
					break;
				}
				uploadListener.onUploadNew(
						msg.arg1,
						new StorageEntry(storageData));
				break;
			case UPDATE:
				storageData = (StorageData)msg.obj;
				// Same size rule as for NEW: only codes -201, -4 and 0 keep the reported cloud
				// size.
				switch (msg.arg1) {
				case -201:
				case -4:
				case 0:
					mUploadedFileSize = storageData.getFileSize(StorageType.CURRENT_CLOUD.getType());
					break;
				default:
					mUploadedFileSize = 0;
					break;
				}
				uploadListener.onUploadUpdate(
						msg.arg1,
						new StorageEntry(storageData));
				break;
			case RETRY_ITEMS:
				uploadListener.onUploadRetryItems(
						msg.arg1,
						(boolean[])msg.obj);
				break;
			case RESUME:
				uploadListener.onUploadResume(msg.arg1);
				break;
			case SUSPEND:
				mRequestUploadSuspend = null;
				uploadListener.onUploadSuspend(msg.arg1);
				break;
			case STOP:
				mRequestUploadStop = null;
				uploadListener.onUploadStop(
						msg.arg1,
						(boolean[])msg.obj);
				break;
			case LIST_ALL:
			case LIST_NORMAL:
			case LIST_FAILED:
				// Entries keep the SDK's order; isUploading becomes true as soon as any entry has
				// STATUS_UPLOAD_EXECUTE.
				uqds = (UploadQueueData[])msg.obj;
				seList = new ArrayList<StorageEntry>();
				isUploading = false;
				for (UploadQueueData uqd : uqds) {
					// 2: アップロード中
					if (uqd.getStatus() == Const.STATUS_UPLOAD_EXECUTE) {
						isUploading = true;
					}
					seList.add(
							new StorageEntry(uqd));
				}
				switch (key) {
				case LIST_ALL:
					mRequestUploadAllList = null;
					// For example, if no entry in an ALL list is executing, the size resets to 0,
					// and one executing entry keeps the last value. NORMAL follows the same rule.
					if (!isUploading) {
						mUploadedFileSize = 0l;
					}
					uploadListener.onUploadListAll(
							msg.arg1,
							seList);
					break;
				case LIST_NORMAL:
					mRequestUploadNormalList = null;
					if (!isUploading) {
						mUploadedFileSize = 0l;
					}
					uploadListener.onUploadListNormal(
							msg.arg1,
							seList);
					break;
				case LIST_FAILED:
					// A FAILED list never changes the uploaded file size, whatever the entry
					// statuses.
					mRequestUploadFailedList = null;
					uploadListener.onUploadListFailed(
							msg.arg1,
							seList);
					break;
				}
				break;
			}
		}
		// Dead references found during the notification are pruned only now, for the same reason
		// as in addLisener.
		for (WeakReference<UploadListener> uploadListener : removeList) {
			mListener.remove(uploadListener);
		}
		removeList.clear();
	}
	
	/**
	 * ハンドラ (アップロード側)
	 */
	private static class CloudStorageSdkUploadResultHandler extends Handler {
		
		/**
		 * コンストラクタ
		 */
		CloudStorageSdkUploadResultHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			UploadMethod key = null;
			// Both what and arg2 must match; arg2 carries the RequestId ordinal sent with the
			// request, and it alone separates the three list kinds that share
			// MSG_CLOUD_GET_UPLOAD_LIST. A message whose arg2 is any other ordinal, such as a
			// CANCEL_ id, leaves key null and is ignored.
			if (msg.what == Const.MSG_CLOUD_UPLOAD_CREATE && msg.arg2 == RequestId.UPLOAD_NEW.ordinal()) {
				key = UploadMethod.NEW;
			} else if (msg.what == Const.MSG_CLOUD_UPLOAD_CHANGE && msg.arg2 == RequestId.UPLOAD_UPDATE.ordinal()) {
				key = UploadMethod.UPDATE;
			} else if (msg.what == Const.MSG_CLOUD_UPLOAD_RESTART_QUEUE && msg.arg2 == RequestId.UPLOAD_RETRY_ITEMS.ordinal()) {
				key = UploadMethod.RETRY_ITEMS;
			} else if (msg.what == Const.MSG_CLOUD_UPLOAD_RESTART && msg.arg2 == RequestId.UPLOAD_RESUME.ordinal()) {
				key = UploadMethod.RESUME;
			} else if (msg.what == Const.MSG_CLOUD_UPLOAD_STOP && msg.arg2 == RequestId.UPLOAD_SUSPEND.ordinal()) {
				key = UploadMethod.SUSPEND;
			} else if (msg.what == Const.MSG_CLOUD_UPLOAD_EJECT && msg.arg2 == RequestId.UPLOAD_STOP.ordinal()) {
				key = UploadMethod.STOP;
			} else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST && msg.arg2 == RequestId.GET_UPLOAD_LIST_ALL.ordinal()) {
				key = UploadMethod.LIST_ALL;
			} else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST && msg.arg2 == RequestId.GET_UPLOAD_LIST_NORMAL.ordinal()) {
				key = UploadMethod.LIST_NORMAL;
			} else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST && msg.arg2 == RequestId.GET_UPLOAD_LIST_FAILED.ordinal()) {
				key = UploadMethod.LIST_FAILED;
			}
			if (key != null) {
				// The handler is a static nested class, so it reaches the manager through
				// getInstance rather than through an outer-instance reference.
				getInstance().notifyListener(key, msg);
			}
		}
		
	}
	
}
