/*
 * Every operation method ignores its data arguments and records only the handler, a message code
 * and the reference or id, then starts this thread, whose run posts one Message back with the
 * connect-error result. The caller therefore learns the outcome later through the handler and
 * never from the return value, which only says whether a reply was scheduled.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

/**
 * Stand-in for the SDK's link to the cloud-storage service. The first commit holds no part of that
 * service's protocol (no host, path, parameter or reply format), so this plain stand-in answers every
 * operation as an unreachable service would: once, from its own thread, with
 * {@link Const#RET_CONNECT_ERROR} to the given Handler, the operation's message code as what, the
 * given reference or request id as arg2, and no payload.
 */
public class CloudStorageOps extends Thread {

	/**
	 * Set by answer before start and read by run on the new thread; start makes these writes
	 * visible to that thread.
	 */
	private Handler handler;
	private int what;
	private int reference;

	public final void cancel() {
		// Only sets the thread's interrupt flag, and run never reads it.
		interrupt();
	}

	public boolean change(Context context, Handler handler, int reference, StorageData file, String name) {
		return answer(handler, Const.MSG_CLOUD_CHANGE_NAME, reference);
	}

	public boolean copy(Context context, Handler handler, int reference, StorageData[] files, StorageData folder) {
		return answer(handler, Const.MSG_CLOUD_COPY, reference);
	}

	public boolean createFolder(Context context, Handler handler, int reference, StorageData parent, String name) {
		return answer(handler, Const.MSG_CLOUD_CREATE_FOLDER, reference);
	}

	public boolean delete(Context context, Handler handler, int reference, StorageData[] files) {
		return answer(handler, Const.MSG_CLOUD_DELETE, reference);
	}

	public boolean getCapacity(Context context, Handler handler, int reference) {
		return answer(handler, Const.MSG_CLOUD_GET_CAPACITY, reference);
	}

	public boolean move(Context context, Handler handler, int reference, StorageData[] files, StorageData folder) {
		return answer(handler, Const.MSG_CLOUD_MOVE, reference);
	}

	public boolean startTransfer(Context context, Handler handler, int id, int listMode, StorageData folder,
			int pageSize, int cachedCode, int replyWhat) {
		// The reply code here is the caller's replyWhat, not a fixed constant, so the caller
		// chooses where the answer is routed.
		return answer(handler, replyWhat, id);
	}

	public boolean startPrepare(Context context, Handler handler, int id, StorageData[] files) {
		return answer(handler, Const.MSG_CLOUD_GET_INFO_FILES, id);
	}

	public boolean startBatchItem(Context context, Handler handler, int id, StorageData file) {
		return answer(handler, Const.MSG_CLOUD_DOWNLOAD, id);
	}

	public boolean startUpload(Context context, Handler handler, int id, StorageData source, StorageData folder) {
		return answer(handler, Const.MSG_CLOUD_UPLOAD_CREATE, id);
	}

	public boolean startDownload(Context context, Handler handler, int id, StorageData source) {
		return answer(handler, Const.MSG_CLOUD_UPLOAD_CHANGE, id);
	}

	public boolean startDownloadTo(Context context, Handler handler, int id, String searchKey, StorageData folder) {
		return answer(handler, Const.MSG_CLOUD_SEARCH, id);
	}

	public boolean startCheck(Context context, Handler handler, int id, int slot, StorageData file) {
		return answer(handler, Const.CODE_253, id);
	}

	public boolean startAfter(Context context, Handler handler, int id, CloudStorageOps running) {
		return answer(handler, Const.CODE_2000, id);
	}

	public boolean startQueued(Context context, Handler handler, int id, StorageData source, StorageData destination,
			int type) {
		return answer(handler, Const.CODE_2001, id);
	}

	private boolean answer(Handler handler, int what, int reference) {
		// A null handler returns false and starts no thread, since the reply would have nowhere to
		// go.
		if (handler == null) {
			return false;
		}
		this.handler = handler;
		this.what = what;
		this.reference = reference;
		// A Thread can start only once, so each instance carries a single operation; a second call
		// on the same object throws IllegalThreadStateException.
		start();
		return true;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = what;
		// arg1 carries the result code and arg2 the reference, so one handler can match each reply
		// to its request; obj stays null.
		message.arg1 = Const.RET_CONNECT_ERROR;
		message.arg2 = reference;
		handler.sendMessage(message);
	}
}
