/*
 * Runs cloud storage transfers and a saved upload/download queue on one background looper. Each
 * public entry method builds an UploadTask, registers it in requests under a fresh id and posts it
 * to RequestHandler with what equal to the task's state. The handler starts a CloudStorageOps or
 * StorageTransferThread worker, and that worker's replies reach ResultHandler with the request id
 * in arg2. Each result method returns whether the request stays registered, and removing the last
 * request quits the looper. Queue items live in pendingQueue and failedQueue, are loaded by
 * prepareQueue, saved together by canStart after changes, and started from the pending head by
 * processCurrent. Replies to callers use the task's mode as what and the caller's what as arg2.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;
import com.ixvano.android.sdk.cloudstorageservice.UserAgentParam;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UploadQueueManager {
	/**
	 * Compared in setUserAgent; a code equal to this value is refused with -1 and nothing is
	 * stored.
	 */
	private static String placeholderApCode;

	private static final int MSG_INIT = 0;
	private static final int MSG_ACTION = 1;
	private static final int MSG_QUERY = 2;

	private static final int MSG_UPLOAD_START = 50;
	private static final int MSG_DOWNLOAD_START = 51;
	private static final int MSG_LIST_DIR = 52;
	private static final int MSG_DOWNLOAD_FILES = 53;
	private static final int MSG_ENQUEUE_SET = 54;
	private static final int MSG_CHECK_STATUS = 55;
	private static final int MSG_GET_INFO = 56;
	private static final int MSG_SYNC_DATA = 57;
	private static final int MSG_REMOVE_TASK = 58;
	private static final int MSG_GET_CHILDREN = 59;
	private static final int MSG_FIND_INFO = 60;
	private static final int MSG_DOWNLOAD_FOLDER = 61;

	public static final int RESULT_INVALID = -1;

	/**
	 * Shared by both handlers. addRequest creates it with a new HandlerThread when it is null, and
	 * removeRequest quits and clears it once the last request leaves, so a post needs a registered
	 * request behind it.
	 */
	private static volatile Looper looper;

	/**
	 * Only nextRequestId changes it, so ids count up from 1.
	 */
	private static int requestCounter;

	/**
	 * Target for worker replies. ResultHandler.handleMessage reads the request id from arg2 to
	 * find the UploadTask.
	 */
	public static volatile ResultHandler workHandler;

	/**
	 * Receives the UploadTask objects posted by the public entry methods, with what equal to the
	 * task's state.
	 */
	private static volatile RequestHandler controlHandler;

	/**
	 * Live requests, searched by the id stored through setTotal. findRequest, removeRequest,
	 * addRequest and findOtherRequest all synchronize on the class to reach it.
	 */
	public static List<UploadTask> requests;

	/**
	 * Items that are waiting or in progress. The head is the item processCurrent starts and the
	 * result handlers finish. Each item's priority field holds the id of its owning request, or 0
	 * when it was loaded unclaimed.
	 */
	public static LinkedList<UploadQueueData> pendingQueue;

	/**
	 * Items with status 4, kept apart from the pending items but saved with them; handleEnqueue
	 * moves them back.
	 */
	public static LinkedList<UploadQueueData> failedQueue;

	/**
	 * Status that finishOrRetry writes into an item. processCurrent copies the head's status here
	 * before marking it 2, processNextUpload and handleSelected set 3, and clearQueue resets it to
	 * 1.
	 */
	public static int queueState;

	/**
	 * Set together with wake lock 2 by startRunning and cleared with it by stopRunning.
	 */
	public static boolean running;

	/**
	 * True once prepareQueue has read the stored queue. clearQueue resets it, so the next
	 * prepareQueue reads storage again.
	 */
	public static boolean queueLoaded;

	/**
	 * True once a claiming prepareQueue call has given the loaded, unowned items to a request.
	 */
	public static boolean partialSync;

	public static String uploadPath;

	/**
	 * Set together with apCode by setUserAgent, and only when all of its checks pass.
	 */
	public static UserAgentParam userAgentParam;

	public static String apCode;

	static {
		// Starts queueState at 1, the same value clearQueue restores.
		try {
			placeholderApCode = new String(WorkFolder.startsWith(2419, "cdefghij"));
			requests = new LinkedList<>();
			pendingQueue = new LinkedList<>();
			failedQueue = new LinkedList<>();
			queueState = 1;
			uploadPath = new String("");
			userAgentParam = null;
			apCode = new String("");
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Queues files for upload to destination and returns the new request id boxed, or null when
	 * handler is null. handleSync runs the request with state 53, and replies reach handler with
	 * what 203 and arg2 equal to the caller's what. autoStart decides whether the queue head
	 * starts at once.
	 */
	public static Object uploadFiles(Context context, Handler handler, int what, StorageData[] files,
			StorageData destination, boolean autoStart) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(Const.substring("", 2601));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setFiles(files);
				task.setCurrent(destination);
				task.setResumable(autoStart);
				task.setTotal(id);
				task.setState(53);
				task.setMode(203);
				// addRequest must come before the post, because it creates controlHandler and the
				// looper when none exist.
				addRequest(task);
				Message message = new Message();
				message.what = 53;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Upload items (type 1) match on type, source path and destination path. All other types match
	 * on type and source fid only.
	 */
	public static boolean isSameItem(UploadQueueData item, UploadQueueData other) {
		int type = item.getType();
		String sourcePath = item.getSourcePath();
		String destinationPath = item.getDestinationPath();
		String sourceFid = item.getSourceFid();
		return type == 1
				? type == other.getType() && sourcePath.equals(other.getSourcePath())
						&& destinationPath.equals(other.getDestinationPath())
				: type == other.getType() && sourceFid.equals(other.getSourceFid());
	}

	/**
	 * Takes the head off the pending queue. Without save the item is returned as it is. With save
	 * both queues are persisted afterwards, and null is returned when that fails, although the
	 * item has already left the queue.
	 */
	public static UploadQueueData pollTask(boolean save) {
		try {
			UploadQueueData data = pendingQueue.poll();
			if (!save) {
				return data;
			}
			if (canStart()) {
				return data;
			}
			return null;
		} catch (ApiException ignored) {
			return null;
		}
	}

	/**
	 * Replaces target's contents with source's items in the same order. Both lists then hold the
	 * same item objects, which is how enqueueFiles takes and restores its backups.
	 */
	public static void copyQueue(LinkedList<UploadQueueData> source, LinkedList<UploadQueueData> target) {
		try {
			target.clear();
			for (int i = 0; i < source.size(); i++) {
				target.add(source.get(i));
			}
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Starts a request with state 50 and mode 200. handleMove fetches statuses for data, and
	 * onCodesResult, onTransferResult, onCheckResult, onSyncListResult and onResumeCheckResult all
	 * require state 50. listMode must be 1 or 2, and runningFlag makes retryWithCodes force code
	 * -99.
	 */
	public static Object transfer(Context context, Handler handler, int what, int listMode, boolean runningFlag,
			StorageData data, int errorCount) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(Const.substring("", -66));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setLimit(listMode);
				task.setRunning(runningFlag);
				task.setCurrent(data);
				task.setErrorCount(errorCount);
				task.setTotal(id);
				task.setState(50);
				task.setMode(200);
				addRequest(task);
				Message message = new Message();
				message.what = 50;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	// Persists both queues; false when nothing could be saved.
	public static boolean canStart() {
		boolean saved = false;
		try {
			// collectTasks(1) puts pending items first and failed ones after them, so one save
			// covers both queues.
			UploadQueueData[] items = collectTasks(1);
			if (items == null) {
				Logger.error(Const.substring("", 539));
			} else {
				saved = StorageTransferThread.saveUploadQueue(items);
			}
		} catch (ApiException ignored) {
		}
		return saved;
	}

	/**
	 * Pairs with stopRunning. Wake lock 2 is held while a queue item is active and is separate
	 * from lock 3, which the batch flow uses.
	 */
	public static void startRunning() {
		try {
			StorageManager.acquireWakeLock(2);
			running = true;
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Null and a value equal to Const.s2 are ignored, so the previous path stays.
	 */
	public static void setUploadPath(Context context, String path) {
		if (path != null && !path.equals(Const.s2)) {
			UploadQueueManager.uploadPath = path;
		}
	}

	/**
	 * Linear scan with isSameItem that stops at the first match; an empty list gives false.
	 */
	public static boolean containsTask(LinkedList<UploadQueueData> list, UploadQueueData data) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			found = isSameItem(list.get(i), data);
			if (found) {
				break;
			}
		}
		return found;
	}

	/**
	 * Example: the first call returns 1 and the third returns 3. The id is stored in the task
	 * through setTotal, and workers reply with it in arg2.
	 */
	private static int nextRequestId() {
		int id = 0;
		try {
			requestCounter++;
			id = requestCounter;
		} catch (ApiException ignored) {
		}
		return id;
	}

	// Loads the stored queue on first use; returns the number of items assigned
	// to the request or a negative error code.
	public static int prepareQueue(UploadTask task, boolean claim) {
		int count = 0;
		// The queue is already loaded. Only the first claiming call after a non-claiming load does
		// any work: it gives every pending item whose priority is still 0 to this request and
		// counts them. Example: fetchInfo loads three pending items with priority 0, then
		// handleSync with id 7 sets all three to 7 and gets 3; later calls get 0.
		if (queueLoaded) {
			if (!partialSync && claim) {
				partialSync = true;
				UploadQueueData[] items = collectTasks(2);
				if (items == null) {
					Logger.error(WorkFolder.startsWith(-30, ""));
				} else {
					for (int i = 0; i < items.length; i++) {
						if (items[i].getPriority() == 0) {
							count++;
							items[i].setPriority(task.getTotal());
						}
					}
				}
			}
		} else {
			// First use. A null result yields -8. Failed items (status 4) go to failedQueue. All
			// other items join pendingQueue, owned by this request when claiming and by nobody
			// (priority 0) otherwise.
			UploadQueueData[] items = StorageTransferThread.loadUploadQueue();
			queueLoaded = true;
			partialSync = claim;
			if (items == null) {
				Logger.error(WorkFolder.startsWith(697, ""));
				count = -8;
			} else if (items.length != 0) {
				// A head item loaded with status 2 or 5 has no worker behind it. It is reset to 3
				// in memory only, without saving, so processCurrent no longer skips it.
				if (isStopped(items[0])) {
					setTaskStatus(items[0], 3, false);
				}
				for (int i = 0; i < items.length; i++) {
					if (items[i].getStatus() == 4) {
						failedQueue.add(items[i]);
					} else {
						if (claim) {
							items[i].setPriority(task.getTotal());
						} else {
							items[i].setPriority(0);
						}
						pendingQueue.add(items[i]);
					}
					// Rebuilds the source and destination StorageData from the item's stored
					// fields, for failed and pending items alike.
					buildStorageData(items[i]);
				}
				// With claim set, this is the number of items the request now owns. Callers treat
				// 0 as owning nothing and drop the request in that case.
				count = pendingQueue.size();
			}
		}
		return count;
	}

	/**
	 * processCurrent sets status 2 as the item starts, and handleSelected sets 5 while a stop is
	 * under way. A null item gives false.
	 */
	public static boolean isStopped(UploadQueueData data) {
		boolean stopped = false;
		if (data != null) {
			try {
				int status = data.getStatus();
				if (status == 2 || status == 5) {
					stopped = true;
				}
			} catch (ApiException ignored) {
			}
		}
		return stopped;
	}

	/**
	 * Second step for the pending head, run after onUploadStepResult gets 0 or -5. It refreshes
	 * the size from local storage 4, using 0 when that file is marked deleted. It then either
	 * drops the item because its request is paused (-22), or reports -3 and starts the upload
	 * (type 1) or download through CloudStorageOps under the owner id.
	 */
	public static void processNextUpload() {
		try {
			UploadQueueData data = peekTask();
			int owner = data.getPriority();
			int what = data.getOrder();
			int progress = data.getRetryCount();
			int type = data.getType();
			StorageData source = data.getSourceData();
			StorageData destination = data.getDestinationData();
			if (source != null) {
				if (source.isDelete(4)) {
					data.setSourceSize(0L);
				} else {
					data.setSourceSize(source.getFileSize(4));
				}
			} else {
				Logger.warn(WorkFolder.startsWith(161, ""));
			}
			UploadTask task = findRequest(owner);
			// With no owning request there is nobody to report to. The item is finished with
			// queueState and saved, and running stops.
			if (task == null) {
				Logger.error(WorkFolder.startsWith(1593, ""));
				finishTask(data, true);
			} else {
				Context context = task.getContext();
				Handler handler = task.getHandler();
				// A pause set by cancelCurrent or handleDelete is used up here: it is cleared,
				// reported as -22, and the item is finished.
				if (task.isPaused()) {
					task.setPaused(false);
					sendResult(handler, what, -22, progress, source);
					finishTask(data, true);
				} else {
					sendResult(handler, what, -3, progress, source);
					CloudStorageOps ops = new CloudStorageOps();
					// Type 1 items need the destination; other types use only the source.
					if (type == 1 ? !ops.startUpload(context, workHandler, owner, source, destination)
							: !ops.startDownload(context, workHandler, owner, source)) {
						Logger.error(WorkFolder.startsWith(2135, ""));
						finishTask(peekTask(), true);
						sendResult(handler, what, -2, progress, source);
					} else {
						task.setWorker(ops);
						// finishTask writes this value into the item if the transfer is later
						// abandoned.
						queueState = 3;
					}
				}
			}
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Mirrors the mapping in enqueueFiles. Storage 4 is the local side, with size, path and the
	 * folder flag kept in isEnabled. Type 1 adds a destination on storage 1 with its folder flag
	 * kept in isAutoRetry. Other types add storage 1 to the source itself, with cloud path, fid
	 * and the revision kept in getProgress.
	 */
	public static void buildStorageData(UploadQueueData data) {
		StorageData source = new StorageData();
		source.addStorage(4);
		source.setFileSize(4, data.getSourceSize());
		source.setPath(4, data.getSourcePath());
		source.setFolder(4, data.isEnabled());
		if (data.getType() == 1) {
			StorageData destination = new StorageData();
			destination.addStorage(1);
			destination.setPath(1, data.getDestinationPath());
			destination.setFolder(1, data.isAutoRetry());
			data.setDestinationData(destination);
		} else {
			source.addStorage(1);
			source.setPath(1, data.getSourceCloudPath());
			source.setFid(1, data.getSourceFid());
			source.setRevision(1, data.getProgress());
		}
		data.setSourceData(source);
	}

	/**
	 * One step of a batch request. It takes files[offset], checks it, and starts either one
	 * CloudStorageOps batch item or a state check first. Returns true when a worker was started
	 * and the request must stay; false after it has reported, so the caller removes the request.
	 * onBatchNextResult calls it again after each good item, which is how the batch walks the
	 * array.
	 */
	public static boolean processRequest(UploadTask task) {
		boolean result = true;
		Context context = task.getContext();
		Handler handler = task.getHandler();
		int progress = task.getProgress();
		int id = task.getTotal();
		int what = task.getMode();
		StorageData[] files = task.getFiles();
		int offset = task.getOffset();
		// Running past the end is the normal finish: wake lock 3 is released and no reply is sent
		// here.
		if (files.length <= offset) {
			stopQueue();
			result = false;
		} else {
			StorageData data = files[offset];
			if (data == null) {
				Logger.error(WorkFolder.startsWith(105, ""));
				stopQueue();
				sendResult(handler, what, -2, progress, null);
				result = false;
			} else if (task.isPaused()) {
				stopQueue();
				sendResult(handler, what, -5, progress, data);
				result = false;
			} else {
				task.setCurrent(data);
				// isEnabled holds startBatch's option; when set, the state check is skipped
				// entirely.
				if (!task.isEnabled()) {
					// How checkState(1) results are handled: 1 and 3 continue, 2 stops with -30, 0
					// and -1 need a remote check, and anything else gives -2.
					int state = data.checkState(1);
					if (state != 1) {
						if (state != 0 && state != -1) {
							if (state == 2) {
								sendResult(handler, what, -30, progress, data);
								return false;
							}
							if (state != 3) {
								Logger.error(WorkFolder.startsWith(-53, "") + state);
								sendResult(handler, what, -2, progress, data);
								return false;
							}
						} else if (PreferenceManager.getDefaultSharedPreferences(context)
								.getBoolean(PrefKeys.KEY_CHECK_STATE, true)) {
							CloudStorageOps ops = new CloudStorageOps();
							if (!ops.startCheck(context, workHandler, id, 1, data)) {
								Logger.error(WorkFolder.startsWith(-61, ""));
								sendResult(handler, what, -2, progress, data);
								return false;
							}
							task.setWorker(ops);
							// The offset is not advanced here; onStateCheckResult advances it once
							// the check answers.
							return result;
						}
					}
				}
				// Wake lock 3 covers the batch while items run. stopQueue releases it on the error
				// paths and in the final batch result handlers.
				holdQueue();
				// A file that is already queued as a download item in either queue is not
				// processed again by the batch.
				boolean inPending = hasSourceFid(pendingQueue, data);
				boolean inFailed = hasSourceFid(failedQueue, data);
				if (!inPending && !inFailed) {
					sendResult(handler, what, -3, progress, data);
					CloudStorageOps ops = new CloudStorageOps();
					if (!ops.startBatchItem(context, workHandler, id, data)) {
						Logger.error(Const.substring("", 14));
						stopQueue();
						sendResult(handler, what, -2, progress, data);
						result = false;
					} else {
						task.setWorker(ops);
						task.setOffset(offset + 1);
					}
				} else {
					// already queued elsewhere: skip to the next entry
					sendResult(handler, what, -20, progress, data);
					task.setOffset(offset + 1);
					// Recurses once for each skipped file. Example: with files A, B and C, where A
					// and B are already queued, -20 is reported twice and C starts at offset 2,
					// leaving the offset at 3.
					result = processRequest(task);
				}
			}
		}
		return result;
	}

	/**
	 * Linear search by the id stored with setTotal. Returns null for an unknown id or one already
	 * removed.
	 */
	public static synchronized UploadTask findRequest(int id) {
		Iterator<UploadTask> iterator = requests.iterator();
		while (iterator.hasNext()) {
			UploadTask task = iterator.next();
			if (id == task.getTotal()) {
				return task;
			}
		}
		return null;
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Sends failed items back to the pending queue through handleEnqueue (state 55). The items are
	 * matched against failedQueue with isSameItem.
	 */
	public static Object retryItems(Context context, Handler handler, int what, UploadQueueData[] items) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(99, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setQueue(items);
				task.setTotal(id);
				task.setState(55);
				task.setMode(219);
				addRequest(task);
				Message message = new Message();
				message.what = 55;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Removes the first request with this id; an unknown id is only logged. When the list becomes
	 * empty the looper is quit and cleared, so the next addRequest starts a fresh thread and
	 * replaces both handlers.
	 */
	public static synchronized void removeRequest(int id) {
		int size = requests.size();
		int index;
		for (index = 0; index < size; index++) {
			if (id == requests.get(index).getTotal()) {
				requests.remove(index);
				break;
			}
		}
		if (index >= size) {
			// A second removal of the same id also lands here, which clearQueue can cause when one
			// request's items are not next to each other.
			Logger.warn(WorkFolder.startsWith(106, "") + id);
		} else if (requests.size() == 0) {
			looper.quit();
			looper = null;
		}
	}

	/**
	 * Asks the control thread to stop the request whose id is passed as target; handleDelete casts
	 * it to Integer. No id is drawn from nextRequestId and nothing is returned. RequestHandler
	 * removes this helper request right after handleDelete.
	 */
	public static void requestCancel(Context context, Handler handler, int what, Object target) {
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(63, ""));
			} else {
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setTag(target);
				task.setState(1);
				task.setMode(1);
				addRequest(task);
				Message message = new Message();
				message.what = 1;
				message.obj = task;
				controlHandler.sendMessage(message);
			}
		} catch (ApiException ignored) {
		}
	}

	public static void holdQueue() {
		try {
			StorageManager.acquireWakeLock(3);
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Example: with items [a, b, c] and data matching b, the loop stops at 1. With no match it
	 * ends at 3, which becomes -1.
	 */
	public static int indexOfTask(UploadQueueData[] items, UploadQueueData data) {
		int index = 0;
		try {
			for (; index < items.length && !isSameItem(items[index], data); index++) {
			}
			if (index == items.length) {
				index = -1;
			}
		} catch (ApiException ignored) {
			index = 0;
		}
		return index;
	}

	/**
	 * Synchronized, so two callers cannot both create a thread. Both handlers share the one
	 * looper, so control messages and worker results are handled one at a time on the same thread.
	 */
	private static synchronized void addRequest(UploadTask task) {
		// A null task only makes sure the looper exists.
		if (task != null) {
			requests.add(task);
		}
		if (looper == null) {
			HandlerThread thread = new HandlerThread(WorkFolder.startsWith(93, ""));
			thread.start();
			looper = thread.getLooper();
			controlHandler = new RequestHandler(looper);
			workHandler = new ResultHandler(looper);
		}
	}

	/**
	 * Returns -2 when param, its uniqueId or applicationVersion, or code is null. Returns -1 when
	 * code equals placeholderApCode, and 0 after storing both values.
	 */
	public static int setUserAgent(UserAgentParam param, String code) {
		int result = -2;
		if (param != null) {
			try {
				if (param.uniqueId != null && param.applicationVersion != null && code != null) {
					if (code.equals(placeholderApCode)) {
						result = -1;
					} else {
						UploadQueueManager.userAgentParam = param;
						UploadQueueManager.apCode = code;
						result = 0;
					}
				}
			} catch (ApiException ignored) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * fetchInfo checks kind, which must be 1, 2 or 3 as in collectTasks. The reply carries the
	 * item array with arg1 0, and the request is removed straight after.
	 */
	public static Object getQueueItems(Context context, Handler handler, int what, int kind) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(2, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setLimit(kind);
				task.setTotal(id);
				task.setState(59);
				task.setMode(207);
				addRequest(task);
				Message message = new Message();
				message.what = 59;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Like uploadFiles but without a destination: handleSyncAll (state 54) queues type 2 items
	 * that match by cloud fid, and replies use what 204.
	 */
	public static Object downloadFiles(Context context, Handler handler, int what, StorageData[] files,
			boolean autoStart) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(-12, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setFiles(files);
				task.setResumable(autoStart);
				task.setTotal(id);
				task.setState(54);
				task.setMode(204);
				addRequest(task);
				Message message = new Message();
				message.what = 54;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	// Starts the item at the head of the pending queue.
	public static void processCurrent(boolean resetCancel) {
		try {
			UploadQueueData data = peekTask();
			// Nothing is left, so wake lock 2 and the running flag are dropped.
			if (data == null) {
				stopRunning();
			} else {
				// Clears the per-run markers left by the previous result handling, including any
				// removal request parked on the item.
				data.setSelected(false);
				data.setRunning(false);
				data.setCancelled(false);
				data.setTask(null);
				// Skips a head whose running flag is set (checkCompleted marks it selected) or
				// whose status is already 2 or 5.
				if (!checkCompleted() && !isStopped(data)) {
					// Kept so that finishTask can put the item back to this status if the start
					// fails. Example: a waiting item (1) that fails to start returns to 1.
					queueState = data.getStatus();
					int owner = data.getPriority();
					int what = data.getOrder();
					int progress = data.getRetryCount();
					StorageData source = data.getSourceData();
					UploadTask task = findRequest(owner);
					if (task == null) {
						Logger.error(WorkFolder.startsWith(5, ""));
						stopRunning();
					} else {
						// handleSync, handleSyncAll, handleEnqueue and handleDrain pass true, so
						// an old pause left by cancelCurrent does not block a fresh start. Result
						// handlers pass false.
						if (resetCancel) {
							task.setPaused(false);
						}
						Handler handler = task.getHandler();
						task.setCurrent(source);
						task.setQueueItem(data);
						startRunning();
						// Status 2 is saved before the worker starts, so a later load sees the
						// item as stopped and resets it to 3.
						if (!setTaskStatus(data, 2, true)) {
							Logger.error(Const.substring("", 7));
							finishTask(data, true);
							sendResult(handler, what, -9, progress, source);
						} else {
							StorageTransferThread thread = new StorageTransferThread();
							// The worker replies under the owner id, so the owning request, not a
							// new one, receives the result.
							if (!thread.startUpdateFiles(workHandler, owner, new StorageData[] { source })) {
								Logger.error(WorkFolder.startsWith(105, ""));
								finishTask(data, true);
								sendResult(handler, what, -2, progress, source);
							} else {
								task.setWorker(thread);
							}
						}
					}
				}
			}
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Starts state 51 for files. handleCreateFolder fetches data infos, and onCreateFolderResult,
	 * onPrepareResult and the state-51 branch of onFinalizeResult carry the work on.
	 */
	public static Object createFolders(Context context, Handler handler, int what, StorageData[] files) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(Const.substring("", 3));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setFiles(files);
				task.setTotal(id);
				task.setState(51);
				task.setMode(201);
				addRequest(task);
				Message message = new Message();
				message.what = 51;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Removes the selected items from both queues through handleSelected (state 57). The reply's
	 * obj is a boolean array parallel to items, true where an item was removed.
	 */
	public static Object removeItems(Context context, Handler handler, int what, UploadQueueData[] items) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(121, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setQueue(items);
				task.setTotal(id);
				task.setState(57);
				task.setMode(206);
				addRequest(task);
				Message message = new Message();
				message.what = 57;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Stops running and writes queueState into data, saving when save is set. Returns false only
	 * for a null item.
	 */
	public static boolean finishTask(UploadQueueData data, boolean save) {
		boolean result = false;
		try {
			result = finishOrRetry(data, save, true);
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Only type 2 items are compared, by the fid on storage 1. A file without a fid is logged and
	 * counts as not found.
	 */
	public static boolean hasSourceFid(LinkedList<UploadQueueData> list, StorageData data) {
		boolean found = false;
		String fid = data.getFid(1);
		if (fid != null) {
			for (int i = 0; i < list.size(); i++) {
				UploadQueueData item = list.get(i);
				if (item.getType() == 2 && fid.equals(item.getSourceFid())) {
					return true;
				}
			}
			return found;
		}
		Logger.error(WorkFolder.startsWith(161, ""));
		return found;
	}

	/**
	 * The reply's obj is Boolean true while any batch request (state 52) is registered.
	 */
	public static Object requestStatus(Context context, Handler handler, int what) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(-30, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setState(2);
				task.setMode(2);
				addRequest(task);
				Message message = new Message();
				message.what = 2;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * The head item moves to the end of failedQueue with status 4 and the given reason. The status
	 * change is not saved on its own, because the single save below covers both queues. Returns
	 * whether that save worked.
	 */
	public static boolean moveHeadToFailed(int reason) {
		boolean saved = false;
		try {
			UploadQueueData data = pollTask(false);
			setTaskStatus(data, 4, false);
			data.setReason(reason);
			failedQueue.add(data);
			if (canStart()) {
				saved = true;
			}
		} catch (ApiException ignored) {
		}
		return saved;
	}

	/**
	 * handleDrain (state 56) loads the stored queue, claims unowned items for this request and
	 * starts the head.
	 */
	public static Object resumeQueue(Context context, Handler handler, int what) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(-9, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setTotal(id);
				task.setState(56);
				task.setMode(205);
				addRequest(task);
				Message message = new Message();
				message.what = 56;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	// Removes the given items from the list and marks each removed one in flags.
	public static boolean filterTasks(LinkedList<UploadQueueData> list, UploadQueueData[] items, boolean[] flags,
			boolean save) {
		boolean result = false;
		// Every flag is cleared first, so a flag ends up true only where items[i] was removed in
		// this call; null items stay false.
		for (int i = 0; i < flags.length; i++) {
			flags[i] = false;
		}
		// An empty list succeeds without saving.
		if (list.size() <= 0) {
			result = true;
		} else {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && removeTask(list, items[i])) {
					flags[i] = true;
				}
			}
			// Without save the result is true; with save it is the outcome of persisting both
			// queues.
			if (!save || canStart()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * cancelCurrent (state 58) stops the worker of the head item when that item is at status 2,
	 * and pauses the request that owns it.
	 */
	public static Object requestCancelCurrent(Context context, Handler handler, int what) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(5, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setTotal(id);
				task.setState(58);
				task.setMode(220);
				addRequest(task);
				Message message = new Message();
				message.what = 58;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	public static void stopQueue() {
		try {
			StorageManager.releaseWakeLock(3);
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Null data gives false and nothing is saved. Without save the change stays in memory and true
	 * is returned.
	 */
	public static boolean setTaskStatus(UploadQueueData data, int status, boolean save) {
		boolean result = false;
		if (data != null) {
			data.setStatus(status);
			if (!save || canStart()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * An empty queue returns true without saving.
	 */
	public static boolean removeHead(boolean save) {
		boolean result = true;
		if (pendingQueue.size() != 0) {
			pendingQueue.remove(0);
			if (save && !canStart()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Drops every request that owns a pending item, then empties both queues. It also resets the
	 * load flags, so the next prepareQueue reads storage again.
	 */
	public static void clearQueue() {
		try {
			failedQueue.clear();
			Iterator<UploadQueueData> iterator = pendingQueue.iterator();
			int previous = 0;
			while (iterator.hasNext()) {
				// Only a change of owner triggers a removal. Example: owners 4, 4, 7 remove 4 and
				// 7 once each, while 4, 7, 4 removes 4 twice and the second call only logs.
				// previous starts at 0, so unclaimed items at the front remove nothing.
				int owner = iterator.next().getPriority();
				if (owner != previous) {
					removeRequest(owner);
				}
				previous = owner;
			}
			pendingQueue.clear();
			queueState = 1;
			queueLoaded = false;
			partialSync = false;
		} catch (ApiException ignored) {
		}
	}

	// Adds one queue item per file; the queues are restored if saving fails.
	public static boolean enqueueFiles(UploadTask task, int type, int what) {
		boolean saved;
		try {
			StorageData[] files = task.getFiles();
			StorageData destination = task.getCurrent();
			int progress = task.getProgress();
			int id = task.getTotal();
			String path;
			boolean folder;
			// Upload items take the destination's path and folder flag; downloads have no
			// destination.
			if (type == 1) {
				path = destination.getPath(1);
				folder = destination.isFolder(1);
			} else {
				path = null;
				folder = false;
			}
			// The lists are copied but the item objects are shared.
			LinkedList<UploadQueueData> pendingBackup = new LinkedList<>();
			LinkedList<UploadQueueData> failedBackup = new LinkedList<>();
			copyQueue(pendingQueue, pendingBackup);
			copyQueue(failedQueue, failedBackup);
			for (int i = 0; i < files.length; i++) {
				UploadQueueData item = new UploadQueueData();
				item.setSourceName(files[i].getFileName(4));
				item.setSourceSize(files[i].getFileSize(4));
				item.setSourcePath(files[i].getPath(4));
				// Order holds the request's mode and retry count the caller's what. Later replies
				// about this item therefore reach the caller with the same what/arg2 pair as the
				// request's own replies.
				item.setRetryCount(progress);
				// removeTask, clearQueue and tryPromote all group items by this owning request id.
				item.setPriority(id);
				item.setOrder(what);
				item.setStatus(1);
				item.setReason(0);
				item.setType(type);
				item.setEnabled(files[i].isFolder(4));
				item.setSourceData(files[i]);
				item.setSelected(false);
				item.setRunning(false);
				item.setCancelled(false);
				item.setTask(null);
				if (type == 1) {
					item.setDestinationPath(path);
					item.setAutoRetry(folder);
					item.setDestinationData(destination);
				} else {
					item.setSourceCloudPath(files[i].getPath(1));
					item.setSourceFid(files[i].getFid(1));
					item.setProgress(files[i].getRevision(1));
				}
				// A file that is already pending is skipped. Otherwise any matching failed entry
				// is dropped first, so retrying a failed file moves it rather than duplicating it.
				if (!containsTask(pendingQueue, item)) {
					removeTask(failedQueue, item);
					pendingQueue.offer(item);
				}
			}
			saved = canStart();
			// If the save fails, both queues get their old contents back, which also undoes the
			// additions in memory.
			if (!saved) {
				copyQueue(pendingBackup, pendingQueue);
				copyQueue(failedBackup, failedQueue);
			}
		} catch (ApiException ignored) {
			saved = false;
		}
		return saved;
	}

	/**
	 * A null handler is only logged.
	 */
	public static void sendResult(Handler handler, int what, int arg1, int arg2, Object obj) {
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(5, ""));
			} else {
				Message message = new Message();
				message.what = what;
				message.arg1 = arg1;
				message.arg2 = arg2;
				message.obj = obj;
				handler.sendMessage(message);
			}
		} catch (ApiException ignored) {
		}
	}

	/**
	 * True only when the head exists and its running flag is set, and then the head is also marked
	 * selected. An empty queue and a head that is not running both give false.
	 */
	public static boolean checkCompleted() {
		boolean done = true;
		boolean result = false;
		UploadQueueData data = peekTask();
		if (data != null) {
			if (data.isRunning()) {
				data.setSelected(true);
			} else {
				done = false;
			}
			result = done;
		}
		return result;
	}

	public static void stopRunning() {
		try {
			StorageManager.releaseWakeLock(2);
			running = false;
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Hands the head item to the removal request that handleSelected parked on it. The task is
	 * reposted with what 57 so handleSelected runs again for it, and the link is cleared so the
	 * handover happens once.
	 */
	public static void sendDone(UploadQueueData data) {
		try {
			Message message = new Message();
			message.what = 57;
			message.obj = data.getTask();
			controlHandler.sendMessage(message);
			data.setTask(null);
		} catch (ApiException ignored) {
		}
	}

	/**
	 * Returns null when StorageTransferThread throws ApiException.
	 */
	public static InputStream openInputStream(StorageData data) {
		InputStream stream = null;
		try {
			stream = StorageTransferThread.openInputStream(data);
		} catch (ApiException ignored) {
		}
		return stream;
	}

	/**
	 * Starts a batch (state 52); replies use what 202. batchType must be 1 or 4, and only one
	 * batch may be registered at a time. A set option skips the per-file state check in
	 * processRequest.
	 */
	public static Object startBatch(Context context, Handler handler, int what, int batchType, StorageData[] files,
			boolean option) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(4, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setLimit(batchType);
				task.setFiles(files);
				task.setTotal(id);
				task.setState(52);
				task.setMode(202);
				task.setEnabled(option);
				addRequest(task);
				Message message = new Message();
				message.what = 52;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * With stop false, the running flag and wake lock 2 stay as they are; onRemoveResult relies on
	 * this for a 2001 result.
	 */
	public static boolean finishOrRetry(UploadQueueData data, boolean save, boolean stop) {
		boolean result = false;
		try {
			if (stop) {
				stopRunning();
			}
			if (data != null) {
				setTaskStatus(data, UploadQueueManager.queueState, save);
				result = true;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Same task as transfer but with state 61: handleRequest starts the transfer at once through
	 * retryTransfer instead of fetching statuses first.
	 */
	public static Object transferDirect(Context context, Handler handler, int what, int listMode,
			boolean runningFlag, StorageData data, int errorCount) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(78, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setLimit(listMode);
				task.setRunning(runningFlag);
				task.setCurrent(data);
				task.setErrorCount(errorCount);
				task.setTotal(id);
				task.setState(61);
				task.setMode(200);
				addRequest(task);
				Message message = new Message();
				message.what = 61;
				message.obj = task;
				controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	public static UploadQueueData peekTask() {
		UploadQueueData data = null;
		try {
			data = pendingQueue.peek();
		} catch (ApiException ignored) {
		}
		return data;
	}

	/**
	 * With exclude null, any request in that state matches; queryStatus uses it that way.
	 */
	public static synchronized UploadTask findOtherRequest(int state, UploadTask exclude) {
		try {
			Iterator<UploadTask> iterator = requests.iterator();
			while (iterator.hasNext()) {
				UploadTask task = iterator.next();
				if (task != exclude && state == task.getState()) {
					return task;
				}
			}
		} catch (ApiException ignored) {
			return null;
		}
		return null;
	}

	// Removes the matching item; drops its request when no other item of it is left.
	public static boolean removeTask(LinkedList<UploadQueueData> list, UploadQueueData data) {
		boolean removed = false;
		try {
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (isSameItem(list.get(i), data)) {
						UploadQueueData item = list.remove(i);
						// Failed items (status 4) are removed without touching any request. For
						// other items, the request is removed when no item left in this same list
						// has its id. Example: with two pending items of request 5, removing one
						// keeps request 5 and removing the second drops it.
						if (item != null && item.getStatus() != 4) {
							int owner = item.getPriority();
							boolean shared = false;
							Iterator<UploadQueueData> iterator = list.iterator();
							while (iterator.hasNext()) {
								if (iterator.next().getPriority() == owner) {
									shared = true;
									break;
								}
							}
							if (!shared) {
								removeRequest(item.getPriority());
							}
							return true;
						}
						return true;
					}
				}
				return false;
			}
		} catch (ApiException ignored) {
		}
		return removed;
	}

	/**
	 * Returns null when StorageTransferThread throws ApiException.
	 */
	public static OutputStream openOutputStream(StorageData data) {
		OutputStream stream = null;
		try {
			stream = StorageTransferThread.openOutputStream(data);
		} catch (ApiException ignored) {
		}
		return stream;
	}

	// True when the next item belongs to the same request as the given one.
	public static boolean tryPromote(UploadQueueData data) {
		boolean sameOwner = false;
		try {
			UploadQueueData head = peekTask();
			if (head == null) {
				sameOwner = false;
			} else {
				UploadQueueData next;
				// When called with a non-head item, that item is compared with the head; when
				// called with the head, the head is compared with the second item.
				if (head != data) {
					next = head;
				} else {
					// A head with nothing behind it gives false, and callers then let its request
					// go.
					if (pendingQueue.size() <= 1) {
						return false;
					}
					next = pendingQueue.get(1);
					if (next == null) {
						Logger.warn(WorkFolder.startsWith(41, ""));
						return false;
					}
					data = head;
				}
				if (data.getPriority() == next.getPriority()) {
					sameOwner = true;
				} else {
					// The owners differ. A pause on the current request is passed on to the next
					// item's request, so a cancel stops the following item too; false is returned
					// either way. Example: head owned by 3 (paused), next owned by 8, so request 8
					// becomes paused.
					UploadTask task = findRequest(data.getPriority());
					if (task == null) {
						Logger.warn(Const.substring("", -76));
						sameOwner = false;
					} else if (!task.isPaused()) {
						sameOwner = false;
					} else {
						UploadTask nextTask = findRequest(next.getPriority());
						if (nextTask == null) {
							Logger.warn(WorkFolder.startsWith(28, ""));
							sameOwner = false;
						} else {
							nextTask.setPaused(true);
							sameOwner = false;
						}
					}
				}
			}
		} catch (ApiException ignored) {
		}
		return sameOwner;
	}

	/**
	 * handleDownload (state 60) starts CloudStorageOps.startDownloadTo with path; replies use what
	 * 211.
	 */
	public static Object downloadFile(Context context, Handler handler, int what, String path, StorageData data) {
		Integer result = null;
		try {
			if (handler == null) {
				Logger.error(WorkFolder.startsWith(69, ""));
			} else {
				int id = nextRequestId();
				UploadTask task = new UploadTask();
				task.setContext(context);
				task.setHandler(handler);
				task.setProgress(what);
				task.setCurrent(data);
				task.setPath(path);
				task.setTotal(id);
				task.setState(60);
				task.setMode(211);
				addRequest(task);
				Message message = new Message();
				message.what = 60;
				message.obj = task;
				UploadQueueManager.controlHandler.sendMessage(message);
				result = id;
			}
		} catch (ApiException ignored) {
		}
		return result;
	}

	/**
	 * Shared by onSyncListResult and onResumeCheckResult. With limit 2, only folders are reported
	 * (with arg1 from getAttempts) and root info is fetched next. Otherwise all files go to
	 * startReturnTargets with 1009, the what handled by onListResult. Returns true when a worker
	 * started.
	 */
	public static boolean handleSyncResult(Message message, UploadTask task) {
		Handler handler = task.getHandler();
		int progress = task.getProgress();
		int what = task.getMode();
		int id = task.getTotal();
		StorageData[] files = (StorageData[]) message.obj;
		boolean keep;
		if (files == null) {
			Logger.error(Const.substring("", 4));
			sendResult(handler, what, -2, progress, null);
			keep = false;
		} else {
			StorageTransferThread thread = new StorageTransferThread();
			boolean started;
			if (task.getLimit() == 2) {
				// folders only
				ArrayList<StorageData> list = new ArrayList<>(files.length);
				for (StorageData data : files) {
					if (data.isFolder(1)) {
						list.add(data);
					}
				}
				StorageData[] folders = list.toArray(new StorageData[list.size()]);
				if (folders.length > 0) {
					sendResult(handler, what, task.getAttempts(), progress, folders);
				}
				started = thread.startGetRootInfo(workHandler, id);
			} else {
				started = thread.startReturnTargets(workHandler, id, files, 1009);
			}
			if (!started) {
				Logger.error(WorkFolder.startsWith(2397, ""));
				sendResult(handler, what, -2, progress, null);
				keep = false;
			} else {
				task.setWorker(thread);
				keep = true;
			}
		}
		return keep;
	}

	// kind: 1 = pending and failed, 2 = pending only, 3 = failed only
	public static UploadQueueData[] collectTasks(int kind) {
		int pendingSize = pendingQueue.size();
		int failedSize = failedQueue.size();
		int length;
		if (kind == 1) {
			length = pendingSize + failedSize;
		} else if (kind == 2) {
			length = pendingSize;
		} else {
			if (kind != 3) {
				Logger.error(WorkFolder.startsWith(1085, ""));
				return null;
			}
			length = failedSize;
		}
		// Example: 2 pending and 3 failed items give 5 slots for kind 1, with pending items at 0–1
		// and failed ones at 2–4. Kind 3 gives only the 3 failed items.
		UploadQueueData[] items = new UploadQueueData[length];
		int position = 0;
		if (kind == 1 || kind == 2) {
			for (int i = 0; i < pendingSize; i++) {
				items[position++] = pendingQueue.get(i);
			}
		}
		if (kind == 1 || kind == 3) {
			for (int i = 0; i < failedSize; i++) {
				items[position++] = failedQueue.get(i);
			}
		}
		return items;
	}

	/**
	 * Runs on the shared looper and turns worker replies into caller replies and further worker
	 * steps. Each on… method returns keep: true when a new worker was started for the same request
	 * or the request still owns queue items, false to have handleMessage remove it.
	 */
	private static final class ResultHandler extends Handler {

		public ResultHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Handles replies with what 203 or 204 for the pending head. The result code picks a
		 * follow-up: move to failed, remove from pending, run a selection step or run a transfer
		 * step. Afterwards the next head starts unless the item is stopping.
		 */
		private static boolean onSyncTransferResult(Message message, UploadTask task) {
			UploadQueueData data = task.getQueueItem();
			Handler handler = task.getHandler();
			int state = task.getState();
			int id = task.getTotal();
			int what = data.getOrder();
			int progress = data.getRetryCount();
			boolean keep;
			// Only queue requests (states 53–56) own a queue item. For any other state the head is
			// finished and the request kept.
			if (state != 53 && state != 54 && state != 55 && state != 56) {
				Logger.error(WorkFolder.startsWith(91, "") + state);
				UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
				UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
				keep = true;
			} else {
				StorageData result = (StorageData) message.obj;
				if (message.obj == null) {
					result = task.getCurrent();
				}
				if (result == null) {
					Logger.error(WorkFolder.startsWith(89, ""));
					UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
					UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
					keep = true;
				} else if (message.arg1 == -4) {
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, result);
					keep = true;
				} else {
					// For every code except -5, -6 and -16 to -18, keep is true only when
					// tryPromote finds the next item owned by this request. Those five codes keep
					// the request without that check.
					if (message.arg1 != -5 && message.arg1 != -6 && message.arg1 != -16 && message.arg1 != -17
							&& message.arg1 != -18) {
						keep = UploadQueueManager.tryPromote(data);
					} else {
						keep = true;
					}
					boolean failed = false;
					boolean next = false;
					boolean update = false;
					boolean release = false;
					switch (message.arg1) {
					case -594:
					case -500:
					case -415:
					case -414:
					case -413:
					case -411:
					case -409:
					case -26:
					case -14:
					case -8:
					case -2:
					case -1:
						// These codes send the item to failedQueue. selected stays true, so after
						// the move the caller gets the code and the next head starts.
						data.setSelected(true);
						failed = true;
						break;
					case -201:
					// Success. A local path under WorkFolder.getUploadPath() needs a transfer
					// step, an updated result needs a selection step, and anything else simply
					// leaves the pending queue.
					case 0: {
						data.setSelected(true);
						String path = result.getPath(4);
						if (path != null && path.startsWith(WorkFolder.getUploadPath())) {
							release = true;
							break;
						}
						if (result.isUpdated()) {
							update = true;
							break;
						}
						next = true;
						break;
					}
					case -18:
					case -17:
					case -16:
						// Not selected: the item stays at the head with status 3, and running
						// stops.
						data.setSelected(false);
						break;
					case -6:
						// The item is removed from pending unless a stop (status 5) is under way
						// for it.
						data.setSelected(true);
						if (data.getStatus() != 5) {
							next = true;
						}
						break;
					case -5:
						// The pause is cleared and reported as -22, as processNextUpload does; the
						// item stays with status 3.
						data.setSelected(false);
						task.setPaused(false);
						message.arg1 = -22;
						break;
					default:
						// Unknown codes also fail the item. Since it is not selected, running
						// stops after the report.
						data.setSelected(false);
						failed = true;
						break;
					}
					if (failed) {
						data.setRunning(true);
						if (!UploadQueueManager.moveHeadToFailed(message.arg1)) {
							Logger.error(Const.substring("", 79) + keep);
							UploadQueueManager.stopRunning();
							UploadQueueManager.sendResult(handler, what, -9, progress, result);
							return keep;
						}
					}
					// Example: code -2 (selected, failed) moves the item to failedQueue, falls
					// through to the final branch, reports -2 and, because status 4 is not 5,
					// starts the next head.
					if (!data.isSelected()) {
						if (!failed) {
							// A failed item already carries status 4; other items are parked at
							// the head with status 3.
							UploadQueueManager.setTaskStatus(UploadQueueManager.peekTask(), 3, true);
						}
						UploadQueueManager.stopRunning();
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, result);
					} else if (next && !UploadQueueManager.removeHead(true)) {
						UploadQueueManager.stopRunning();
						UploadQueueManager.sendResult(handler, what, -9, progress, result);
					} else if (update) {
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startReturnSelection(UploadQueueManager.workHandler, id, new StorageData[] { result },
								false)) {
							Logger.error(Const.substring("", 4) + keep);
							UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
							UploadQueueManager.sendResult(handler, what, -2, progress, result);
						} else {
							task.setWorker(thread);
							task.setAttempts(message.arg1);
							// onFinalizeResult later reports the code saved in attempts and
							// returns the keep value saved here.
							task.setCancelRequested(keep);
							keep = true;
						}
					} else if (release) {
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startTransferFile(UploadQueueManager.workHandler, id, result)) {
							Logger.error(Const.substring("", 4) + keep);
							UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
							UploadQueueManager.sendResult(handler, what, -2, progress, result);
						} else {
							task.setWorker(thread);
							task.setAttempts(message.arg1);
							task.setCancelRequested(keep);
							keep = true;
						}
					} else {
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, result);
						if (data.getStatus() != 5) {
							UploadQueueManager.processCurrent(false);
						}
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 2002, the value retryTransfer passes when transferDirect starts. The
		 * returned files are first stamped with the owner ap code of the current item.
		 */
		private static boolean onDirectTransferResult(Message message, UploadTask task) {
			boolean keep = false;
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int what = task.getMode();
			int id = task.getTotal();
			StorageData[] files = (StorageData[]) message.obj;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i].setOwnerApCode(1, task.getCurrent().getOwnerApCode(1));
				}
			}
			// Code 0 finishes with the files and starts no further step, so the request is
			// removed.
			if (message.arg1 == 0) {
				UploadQueueManager.sendResult(handler, what, 0, progress, files);
				Logger.warn(Const.substring("", 1023));
			} else {
				if (message.arg1 <= 0) {
					// These codes end the request and pass the files through.
					if (message.arg1 == -405 || message.arg1 == -410 || message.arg1 == -453) {
						if (files != null && files.length > 0) {
						}
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, files);
						return keep;
					}
					if (message.arg1 != -404 && message.arg1 != -452) {
						// -416 restarts the transfer with code -99 through retryWithCodes and
						// clears ready.
						if (message.arg1 == -416) {
							keep = retryWithCodes(task, new int[] { -99 });
							task.setReady(false);
							return keep;
						}
						// Any other negative code ends the request with no files.
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
						return keep;
					}
					// -404 and -452 are kept in attempts and then continue like a positive code,
					// using the returned files.
					task.setAttempts(message.arg1);
				}
				if (files == null) {
					Logger.error(Const.substring("", 3));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
				} else {
					StorageTransferThread thread = new StorageTransferThread();
					// With limit 2, only the folders are reported and the request ends here.
					// Otherwise the files go to startReturnTargets with 1011, the what handled by
					// onFolderListResult.
					if (task.getLimit() == 2) {
						ArrayList<StorageData> list = new ArrayList<>(files.length);
						for (StorageData data : files) {
							if (data.isFolder(1)) {
								list.add(data);
							}
						}
						StorageData[] folders = list.toArray(new StorageData[list.size()]);
						if (folders.length > 0) {
							UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, folders);
						}
					} else if (!thread.startReturnTargets(UploadQueueManager.workHandler, id, files, 1011)) {
						Logger.error(Const.substring("", 817));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
					} else {
						task.setWorker(thread);
						keep = true;
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1007 and 1010. For queue states it closes a step started in
		 * onSyncTransferResult; for state 51 it closes the folder creation flow.
		 */
		private static boolean onFinalizeResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (state != 53 && state != 54 && state != 55 && state != 56) {
				if (state == 51) {
					// State 51: a nonzero code ends the request. Code 0 reports the new files with
					// the attempts code and goes on to root info.
					if (message.arg1 != 0) {
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, task.getFiles());
						keep = false;
					} else {
						StorageData[] files = (StorageData[]) message.obj;
						if (files == null) {
							Logger.error(WorkFolder.startsWith(36, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, task.getFiles());
							keep = false;
						} else {
							UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, files);
							StorageTransferThread thread = new StorageTransferThread();
							if (!thread.startGetRootInfo(UploadQueueManager.workHandler, id)) {
								Logger.error(Const.substring("", 1215));
								UploadQueueManager.sendResult(handler, what, -2, progress, null);
								keep = false;
							} else {
								task.setWorker(thread);
								keep = true;
							}
						}
					}
				} else {
					Logger.error(WorkFolder.startsWith(96, "") + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					keep = false;
				}
			} else {
				// keep comes from the value onSyncTransferResult stored with setCancelRequested.
				keep = task.isCancelRequested();
				UploadQueueData data = task.getQueueItem();
				int itemWhat = data.getOrder();
				int itemProgress = data.getRetryCount();
				StorageData current = task.getCurrent();
				// A removal request parked on the item gets it back through sendDone before the
				// item leaves pending.
				if (data.hasTask()) {
					UploadQueueManager.sendDone(data);
				}
				if (!UploadQueueManager.removeHead(true)) {
					UploadQueueManager.stopRunning();
					UploadQueueManager.sendResult(handler, itemWhat, -9, itemProgress, current);
				} else {
					// On success the caller gets the code kept in attempts, and the next head
					// starts unless the item's status is 5.
					UploadQueueManager.sendResult(handler, itemWhat, task.getAttempts(), itemProgress, current);
					if (data.getStatus() != 5) {
						UploadQueueManager.processCurrent(false);
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 2000 and 2001 for the removal request of handleSelected (state 57). It
		 * always returns false, so the removal request ends here. flags is the array the caller
		 * receives, indexed like the caller's items.
		 */
		private static boolean onRemoveResult(Message message, UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				int state = task.getState();
				boolean[] flags = task.getSelection();
				UploadQueueData data = task.getQueueItem();
				UploadQueueData head = UploadQueueManager.peekTask();
				boolean stop;
				// A 2001 result drops the cancelled marker and finishes a head item without
				// stopping running; a 2000 result stops it. Because of this, the failedQueue
				// cleanup below happens only for 2000.
				if (message.what == 2001) {
					data.setCancelled(false);
					stop = false;
				} else {
					stop = true;
				}
				// selected and cancelled are read before the markers are cleared; selected decides
				// at the end whether the next head starts.
				boolean selected = data.isSelected();
				data.setSelected(false);
				boolean cancelled = data.isCancelled();
				data.setRunning(false);
				data.setTask(null);
				boolean isHead = data == head;
				if (state != 57) {
					Logger.error(WorkFolder.startsWith(114, "") + state);
					if (isHead) {
						UploadQueueManager.finishOrRetry(data, true, stop);
					} else {
						UploadQueueManager.stopRunning();
					}
					UploadQueueManager.sendResult(handler, what, -2, progress, flags);
				} else {
					// -100 counts as success.
					if (message.arg1 == -100) {
						message.arg1 = 0;
					}
					// An item that handleSelected marked cancelled is also removed from
					// failedQueue, and the outcome is written to its slot in flags.
					if (cancelled && message.arg1 == 0) {
						boolean[] removed = new boolean[1];
						boolean saved = UploadQueueManager.filterTasks(UploadQueueManager.failedQueue,
								new UploadQueueData[] { data }, removed, true);
						flags[task.getIndex()] = removed[0];
						if (!saved) {
							Logger.error(Const.substring("", 46));
							if (message.what == 2000) {
								UploadQueueManager.stopRunning();
							}
							UploadQueueManager.sendResult(handler, what, -9, progress, message.obj);
							return false;
						}
					}
					int originalCode = message.arg1;
					if (message.arg1 == 0) {
						// Removing the head: its request goes unless the next item belongs to it
						// as well. Then the head leaves pending and is flagged as removed.
						if (data == head) {
							if (!UploadQueueManager.tryPromote(data)) {
								UploadQueueManager.removeRequest(head.getPriority());
							}
							flags[task.getIndex()] = true;
							if (!UploadQueueManager.removeHead(true)) {
								Logger.error(WorkFolder.startsWith(121, ""));
								if (message.what == 2000) {
									UploadQueueManager.stopRunning();
								}
								UploadQueueManager.sendResult(handler, what, -9, progress, flags);
								return false;
							}
						}
					} else if (message.arg1 == -5) {
						// -5: an item left at status 5 is set back to 3 and saved.
						if (data.getStatus() == 5 && !UploadQueueManager.setTaskStatus(data, 3, true)) {
							Logger.error(WorkFolder.startsWith(477, ""));
							if (message.what == 2000) {
								UploadQueueManager.stopRunning();
							}
							UploadQueueManager.sendResult(handler, what, -9, progress, flags);
							return false;
						}
					} else {
						if (message.arg1 != -101) {
							// Any other code ends the request: a head item is finished, otherwise
							// running stops.
							if (isHead) {
								UploadQueueManager.finishOrRetry(data, true, stop);
							} else {
								UploadQueueManager.stopRunning();
							}
							UploadQueueManager.sendResult(handler, what, message.arg1, progress, flags);
							return false;
						}
						// -101 is reported as -5. The item goes from 5 back to 3 for 2001, or to 2
						// for 2000.
						message.arg1 = -5;
						if (data.getStatus() == 5
								&& !UploadQueueManager.setTaskStatus(data, message.what == 2001 ? 3 : 2, true)) {
							Logger.error(WorkFolder.startsWith(11, ""));
							UploadQueueManager.sendResult(handler, what, -9, progress, flags);
							return false;
						}
					}
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, flags);
					// selected, read before the markers were cleared, decides whether the next
					// head starts. Otherwise a 2000 result stops running unless its code was -101.
					if (selected) {
						UploadQueueManager.processCurrent(false);
					} else if (message.what == 2000 && originalCode != -101) {
						UploadQueueManager.stopRunning();
					}
				}
			} catch (ApiException ignored) {
			}
			return false;
		}

		/**
		 * Handles what 101 for the pending head.
		 */
		private static boolean onUploadStepResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (state != 53 && state != 54 && state != 55 && state != 56) {
				Logger.error(Const.substring("", 6) + state + Const.substring("", 93));
				UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, task.getCurrent());
				keep = true;
			} else {
				UploadQueueData data = UploadQueueManager.peekTask();
				// A removal request parked on the item comes first: the item is parked at status
				// 3, marked selected and handed over through sendDone.
				if (data.hasTask()) {
					UploadQueueManager.setTaskStatus(data, 3, true);
					data.setSelected(true);
					UploadQueueManager.sendDone(data);
					keep = true;
				} else {
					int itemWhat = data.getOrder();
					int itemProgress = data.getRetryCount();
					StorageData[] files = (StorageData[]) message.obj;
					if (message.obj == null) {
						files = new StorageData[] { task.getCurrent() };
					}
					// Exactly one file is expected; any other count finishes the head with -2.
					if (files != null && files.length == 1) {
						// 0 and -5 move on to the actual transfer in processNextUpload.
						if (message.arg1 == 0 || message.arg1 == -5) {
							UploadQueueManager.processNextUpload();
							keep = true;
						} else {
							int code = message.arg1;
							// -13 becomes -8 when the local file is marked deleted and -2
							// otherwise, so a deleted local file reports -8.
							if (message.arg1 == -13) {
								code = files[0].isDelete(4) ? -8 : -2;
							}
							keep = UploadQueueManager.tryPromote(UploadQueueManager.peekTask());
							// The stored reason is -8 whatever code is reported. After -13 the
							// next head starts; any other code stops running.
							if (!UploadQueueManager.moveHeadToFailed(-8)) {
								Logger.error(WorkFolder.startsWith(181, "") + keep);
								UploadQueueManager.stopRunning();
								UploadQueueManager.sendResult(handler, itemWhat, -2, itemProgress, files[0]);
							} else {
								UploadQueueManager.sendResult(handler, itemWhat, code, itemProgress, files[0]);
								if (message.arg1 == -13) {
									UploadQueueManager.processCurrent(false);
								} else {
									UploadQueueManager.stopRunning();
								}
							}
						}
					} else {
						Logger.error(Const.substring("", 56));
						UploadQueueManager.finishTask(UploadQueueManager.peekTask(), true);
						UploadQueueManager.sendResult(handler, itemWhat, -2, itemProgress, task.getCurrent());
						keep = true;
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1009. For states 50 and 61 the files are reported and root info is fetched
		 * next; state 60 ends with the files.
		 */
		private static boolean onListResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (message.arg1 != 0) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				keep = false;
			} else {
				StorageData[] files = (StorageData[]) message.obj;
				if (files == null) {
					Logger.error(WorkFolder.startsWith(3, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					keep = false;
				} else if (state != 50 && state != 61) {
					if (state == 60) {
						UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, files);
						keep = false;
					} else {
						Logger.error(Const.substring("", 5) + state);
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					}
				} else {
					// With no code in attempts, the files go out with their count as arg1,
					// followed by an empty array with arg1 0. Example: 3 files give one reply with
					// 3 and then one with 0. When a code is stored, it is sent in place of the
					// count.
					if (task.getAttempts() == 0) {
						if (files.length > 0) {
							UploadQueueManager.sendResult(handler, what, files.length, progress, files);
						}
						UploadQueueManager.sendResult(handler, what, 0, progress, new StorageData[0]);
					} else {
						UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, files);
					}
					StorageTransferThread thread = new StorageTransferThread();
					if (!thread.startGetRootInfo(UploadQueueManager.workHandler, id)) {
						Logger.error(WorkFolder.startsWith(1, ""));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					} else {
						task.setWorker(thread);
						keep = true;
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1011 with the same reporting as onListResult but no further step, so it
		 * returns false.
		 */
		private static boolean onFolderListResult(Message message, UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				int state = task.getState();
				if (message.arg1 != 0) {
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				} else {
					StorageData[] files = (StorageData[]) message.obj;
					if (files == null) {
						Logger.error(Const.substring("", -72));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
					} else if (state == 61) {
						if (task.getAttempts() == 0) {
							if (files.length > 0) {
								UploadQueueManager.sendResult(handler, what, files.length, progress, files);
							}
							UploadQueueManager.sendResult(handler, what, 0, progress, new StorageData[0]);
						} else {
							UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, files);
						}
					} else if (state == 60) {
						UploadQueueManager.sendResult(handler, what, task.getAttempts(), progress, files);
					} else {
						Logger.error(Const.substring("", 99) + state);
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
					}
				}
			} catch (ApiException ignored) {
			}
			return false;
		}

		/**
		 * Handles what 1004 for a batch (state 52). It releases wake lock 3; on success it starts
		 * root info and sends the caller -404 straight away.
		 */
		private static boolean onBatchFinalizeResult(Message message, UploadTask task) {
			boolean keep = false;
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				int state = task.getState();
				if (state != 52) {
					Logger.error(WorkFolder.startsWith(5, "") + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
				} else {
					UploadQueueManager.stopQueue();
					if (message.arg1 != 0) {
						UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
					} else {
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startGetRootInfo(UploadQueueManager.workHandler, id)) {
							Logger.error(Const.substring("", -5));
							UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
						} else {
							task.setWorker(thread);
							UploadQueueManager.sendResult(handler, what, -404, progress, null);
							keep = true;
						}
					}
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		/**
		 * Handles what 1005; returning false removes the request.
		 */
		private static boolean onIgnoredResult(Message message, UploadTask task) {
			return false;
		}

		/**
		 * Handles what 201 for folder creation (state 51). Codes 0 and -13 both continue, with the
		 * code kept in attempts for the final report. The returned files must match the request's
		 * count before startReturnSelection runs.
		 */
		private static boolean onCreateFolderResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (state != 51) {
				Logger.error(WorkFolder.startsWith(-102, "") + state);
				UploadQueueManager.sendResult(handler, what, -2, progress, task.getFiles());
				keep = false;
			} else if (message.arg1 != 0 && message.arg1 != -13) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, task.getFiles());
				keep = false;
			} else {
				task.setAttempts(message.arg1);
				StorageData[] files = (StorageData[]) message.obj;
				if (message.obj == null) {
					files = task.getFiles();
				}
				if (files == null) {
					Logger.error(WorkFolder.startsWith(4, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, task.getFiles());
					keep = false;
				} else if (files.length != task.getFiles().length) {
					Logger.error(WorkFolder.startsWith(27, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, files);
					keep = false;
				} else {
					StorageTransferThread thread = new StorageTransferThread();
					if (!thread.startReturnSelection(UploadQueueManager.workHandler, id, files, true)) {
						Logger.error(WorkFolder.startsWith(24, ""));
						UploadQueueManager.sendResult(handler, what, -2, progress, files);
						keep = false;
					} else {
						task.setWorker(thread);
						keep = true;
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1003 for state 51. On success, unless the request is paused, the returned
		 * files go to CloudStorageOps.startPrepare.
		 */
		private static boolean onPrepareResult(Message message, UploadTask task) {
			boolean keep = false;
			try {
				Context context = task.getContext();
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				int state = task.getState();
				if (state != 51) {
					Logger.error(Const.substring("", 1537) + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					keep = false;
				} else if (message.arg1 != 0) {
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
					keep = false;
				} else {
					StorageData[] files = (StorageData[]) message.obj;
					if (files == null) {
						Logger.error(WorkFolder.startsWith(-18, ""));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					} else if (task.isPaused()) {
						UploadQueueManager.sendResult(handler, what, -5, progress, null);
						keep = false;
					} else {
						CloudStorageOps ops = new CloudStorageOps();
						if (!ops.startPrepare(context, UploadQueueManager.workHandler, id, files)) {
							Logger.error(WorkFolder.startsWith(110, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
							keep = false;
						} else {
							task.setWorker(ops);
							keep = true;
						}
					}
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		/**
		 * Starts the transfer again with codes[0]; only the first element is read. A request
		 * created with runningFlag set always uses -99. ready records whether a real code was
		 * given: codes {3} without runningFlag give ready true, and {-99} gives false. 200 is the
		 * what handled by onTransferResult.
		 */
		private static boolean retryWithCodes(UploadTask task, int[] codes) {
			boolean keep = false;
			try {
				Context context = task.getContext();
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				int listMode = task.getLimit();
				int errorCount = task.getErrorCount();
				StorageData current = task.getCurrent();
				if (task.isPaused()) {
					UploadQueueManager.sendResult(handler, what, -5, progress, null);
					keep = false;
				} else {
					if (task.isRunning()) {
						codes[0] = -99;
					}
					task.setReady(codes[0] != -99);
					CloudStorageOps ops = new CloudStorageOps();
					if (!ops.startTransfer(context, UploadQueueManager.workHandler, id, listMode, current, errorCount,
							codes[0], 200)) {
						Logger.error(Const.substring("", 2109));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					} else {
						task.setWorker(ops);
						keep = true;
					}
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		/**
		 * Handles what 211 for state 60. Codes 0 and -416 continue and are kept in attempts. The
		 * files go to startReturnTargets with 1009, and onListResult's state-60 branch then sends
		 * them with that code.
		 */
		private static boolean onDownloadResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (state != 60) {
				Logger.error(Const.substring("", 38) + state);
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
				keep = false;
			} else if (message.arg1 != 0 && message.arg1 != -416) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				keep = false;
			} else {
				task.setAttempts(message.arg1);
				StorageData[] files = (StorageData[]) message.obj;
				if (files == null) {
					Logger.error(WorkFolder.startsWith(3, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					keep = false;
				} else {
					StorageTransferThread thread = new StorageTransferThread();
					if (!thread.startReturnTargets(UploadQueueManager.workHandler, id, files, 1009)) {
						Logger.error(WorkFolder.startsWith(1271, ""));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					} else {
						task.setWorker(thread);
						keep = true;
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1000 for state 50. The code array must have one entry per file; after
		 * handleMove that means one entry.
		 */
		private static boolean onCodesResult(Message message, UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int what = task.getMode();
			int state = task.getState();
			boolean keep;
			if (state != 50) {
				Logger.error(WorkFolder.startsWith(3, "") + state);
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				keep = false;
			} else if (message.arg1 != 0) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				keep = false;
			} else {
				int[] codes = (int[]) message.obj;
				if (codes == null) {
					Logger.error(WorkFolder.startsWith(5, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					keep = false;
				} else {
					int length = task.getFiles().length;
					if (codes.length != length) {
						Logger.error(WorkFolder.startsWith(95, "") + codes.length + Const.substring("", 2891)
								+ length);
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						keep = false;
					} else {
						keep = retryWithCodes(task, codes);
					}
				}
			}
			return keep;
		}

		/**
		 * Handles what 1006 for state 50. A ready request runs the transfer once more with -99 and
		 * drops ready; otherwise the targets are uploaded. keep starts true, so the request stays
		 * in that branch.
		 */
		private static boolean onCheckResult(Message message, UploadTask task) {
			boolean keep = true;
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			StorageData current = task.getCurrent();
			StorageData[] files = task.getFiles();
			if (state != 50) {
				Logger.error(Const.substring("", 56) + state);
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
				keep = false;
			} else if (message.arg1 != 0) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				keep = false;
			} else if (task.isReady()) {
				keep = retryWithCodes(task, new int[] { -99 });
				task.setReady(false);
			} else {
				StorageTransferThread thread = new StorageTransferThread();
				if (!thread.startUploadTargets(UploadQueueManager.workHandler, id, true, current, files)) {
					Logger.error(Const.substring("", 833));
					UploadQueueManager.sendResult(handler, what, -2, progress, files);
					keep = false;
				} else {
					task.setWorker(thread);
				}
			}
			return keep;
		}

		/**
		 * Handles what 1002 for state 50 through handleSyncResult.
		 */
		private static boolean onSyncListResult(Message message, UploadTask task) {
			boolean keep = false;
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				int state = task.getState();
				if (state != 50) {
					Logger.error(Const.substring("", 1081) + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
				} else if (message.arg1 != 0) {
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
				} else {
					keep = UploadQueueManager.handleSyncResult(message, task);
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		/**
		 * Handles what 1001 for state 50. A ready request lists the children of current; otherwise
		 * handleSyncResult runs.
		 */
		private static boolean onResumeCheckResult(Message message, UploadTask task) {
			boolean keep = false;
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			int listMode = task.getLimit();
			StorageData current = task.getCurrent();
			if (state != 50) {
				Logger.error(WorkFolder.startsWith(6, "") + state);
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
			} else if (message.arg1 != 0) {
				UploadQueueManager.sendResult(handler, what, message.arg1, progress, null);
			} else {
				boolean started;
				StorageTransferThread thread;
				if (task.isReady()) {
					thread = new StorageTransferThread();
					started = thread.startListChildren(UploadQueueManager.workHandler, id, listMode, current);
				} else {
					started = UploadQueueManager.handleSyncResult(message, task);
					thread = null;
				}
				if (!started) {
					Logger.error(WorkFolder.startsWith(855, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
				} else {
					if (thread != null) {
						task.setWorker(thread);
					}
					keep = true;
				}
			}
			return keep;
		}

		/**
		 * Handles what 102 for a batch. It releases wake lock 3 and ends the request, reporting
		 * -11 on success or else the worker's code.
		 */
		private static boolean onBatchStopResult(Message message, UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				int state = task.getState();
				StorageData current = task.getCurrent();
				if (state != 52) {
					Logger.error(Const.substring("", 133) + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, current);
				} else {
					UploadQueueManager.stopQueue();
					if (message.arg1 != 0) {
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, current);
					} else {
						UploadQueueManager.sendResult(handler, what, -11, progress, current);
					}
				}
			} catch (ApiException ignored) {
			}
			return false;
		}

		/**
		 * Handles what 200 for state 50, the what passed by retryWithCodes.
		 */
		private static boolean onTransferResult(Message message, UploadTask task) {
			boolean keep = false;
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int state = task.getState();
			int listMode = task.getLimit();
			StorageData current = task.getCurrent();
			if (state != 50) {
				Logger.error(Const.substring("", 27) + state);
				UploadQueueManager.sendResult(handler, what, -2, progress, message.obj);
			} else if (message.arg1 == 0) {
				if (task.isReady()) {
					StorageTransferThread thread = new StorageTransferThread();
					if (!thread.startListChildren(UploadQueueManager.workHandler, id, listMode, current)) {
						Logger.error(Const.substring("", 3));
						UploadQueueManager.sendResult(handler, what, -2, progress, message.obj);
					} else {
						task.setWorker(thread);
						keep = true;
					}
				} else {
					UploadQueueManager.sendResult(handler, what, 0, progress, message.obj);
					Logger.warn(Const.substring("", 3));
				}
			} else {
				if (message.arg1 <= 0) {
					// These codes end the request and pass the returned data on.
					if (message.arg1 == -405 || message.arg1 == -410 || message.arg1 == -453) {
						StorageData[] files = (StorageData[]) message.obj;
						if (files != null && files.length > 0) {
						}
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, message.obj);
						return keep;
					}
					if (message.arg1 != -404 && message.arg1 != -452) {
						// -25 stores the returned files and fetches hash info.
						if (message.arg1 == -25) {
							task.setFiles((StorageData[]) message.obj);
							StorageTransferThread thread = new StorageTransferThread();
							if (!thread.startGetHashInfo(UploadQueueManager.workHandler, id)) {
								Logger.error(Const.substring("", -17));
								UploadQueueManager.sendResult(handler, what, -2, progress, null);
								return keep;
							}
							task.setWorker(thread);
							return true;
						}
						// -416 restarts with -99, as in onDirectTransferResult.
						if (message.arg1 == -416) {
							keep = retryWithCodes(task, new int[] { -99 });
							task.setReady(false);
							return keep;
						}
						// Any other negative code except -404 and -452 is kept in attempts, and
						// the children of current are listed.
						task.setAttempts(message.arg1);
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startListChildren(UploadQueueManager.workHandler, id, listMode, current)) {
							Logger.error(WorkFolder.startsWith(513, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
							return keep;
						}
						task.setWorker(thread);
						return true;
					}
					task.setAttempts(message.arg1);
				}
				// For -404, -452 and positive codes, the returned files are stamped with the owner
				// ap code and uploaded. ready decides the flag passed to startUploadTargets. An
				// empty array ends the request with -2.
				StorageData[] files = (StorageData[]) message.obj;
				if (files == null) {
					Logger.error(WorkFolder.startsWith(132, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, message.obj);
				} else {
					if (files.length != 0) {
						for (int i = 0; i < files.length; i++) {
							files[i].setOwnerApCode(1, task.getCurrent().getOwnerApCode(1));
						}
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startUploadTargets(UploadQueueManager.workHandler, id, !task.isReady(), current,
								files)) {
							Logger.error(Const.substring("", 25));
							UploadQueueManager.sendResult(handler, what, -2, progress, files);
							return keep;
						}
						task.setWorker(thread);
						return true;
					}
					Logger.error(Const.substring("", 3));
					UploadQueueManager.sendResult(handler, what, -2, progress, files);
				}
			}
			return keep;
		}

		/**
		 * Handles what 202 for a batch item. -4 is passed on and the request kept. 0 renames using
		 * limit, -11 prepares a delete, -404 fetches details of the parent, and any other code
		 * ends the batch with that code.
		 */
		private static boolean onBatchItemResult(Message message, UploadTask task) {
			boolean keep = false;
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				int state = task.getState();
				if (state != 52) {
					Logger.error(Const.substring("", 4) + state);
					UploadQueueManager.stopQueue();
					UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
					keep = false;
				} else {
					StorageData result = (StorageData) message.obj;
					if (message.obj == null) {
						result = task.getCurrent();
					}
					if (result == null) {
						Logger.error(Const.substring("", 3));
						UploadQueueManager.stopQueue();
						UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
						keep = false;
					} else if (message.arg1 == -4) {
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, result);
						keep = true;
					} else {
						StorageTransferThread thread;
						boolean started;
						if (message.arg1 == 0) {
							thread = new StorageTransferThread();
							started = thread.startRenameFile(UploadQueueManager.workHandler, id, task.getLimit(),
									result);
						} else if (message.arg1 == -11) {
							thread = new StorageTransferThread();
							started = thread.startPrepareDelete(UploadQueueManager.workHandler, id,
									new StorageData[] { result });
						} else {
							if (message.arg1 != -404) {
								UploadQueueManager.stopQueue();
								UploadQueueManager.sendResult(handler, what, message.arg1, progress, result);
								return false;
							}
							thread = new StorageTransferThread();
							started = thread.startGetDetails(UploadQueueManager.workHandler, id,
									result.getParentInfo(1));
						}
						if (!started) {
							Logger.error(Const.substring("", 116));
							UploadQueueManager.stopQueue();
							UploadQueueManager.sendResult(handler, what, -2, progress, result);
							keep = false;
						} else {
							task.setWorker(thread);
							keep = true;
						}
					}
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		/**
		 * Handles what 253 for a batch file waiting on its remote state check. -455 and -456 skip
		 * the recheck; -457 and other nonzero codes end the request with that code.
		 */
		private static boolean onStateCheckResult(Message message, UploadTask task) {
			boolean keep = false;
			Context context = task.getContext();
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int offset = task.getOffset();
			StorageData current = task.getCurrent();
			if (current == null) {
				Logger.error(Const.substring("", 735));
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
			} else {
				if (message.arg1 != -455 && message.arg1 != -456) {
					if (message.arg1 == -457) {
						UploadQueueManager.sendResult(handler, what, -457, progress, current);
						return keep;
					}
					if (message.arg1 != 0) {
						if (message.arg1 == -5) {
							UploadQueueManager.sendResult(handler, what, -5, progress, current);
							return keep;
						}
						UploadQueueManager.sendResult(handler, what, message.arg1, progress, current);
						return keep;
					}
					// The state is read again: 1 and 3 continue, 2 gives -30, and 0 or anything
					// else gives -2.
					int checked = current.checkState(1);
					if (checked != 1) {
						if (checked == 2) {
							UploadQueueManager.sendResult(handler, what, -30, progress, current);
							return keep;
						}
						if (checked == 0) {
							Logger.error(WorkFolder.startsWith(3021, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, current);
							return keep;
						}
						if (checked != 3) {
							Logger.error(WorkFolder.startsWith(3, "") + checked);
							UploadQueueManager.sendResult(handler, what, -2, progress, current);
							return keep;
						}
					}
				}
				// Same tail as processRequest. The offset is advanced here because processRequest
				// left it at the checked file.
				UploadQueueManager.holdQueue();
				boolean inPending = UploadQueueManager.hasSourceFid(UploadQueueManager.pendingQueue, current);
				boolean inFailed = UploadQueueManager.hasSourceFid(UploadQueueManager.failedQueue, current);
				if (!inPending && !inFailed) {
					UploadQueueManager.sendResult(handler, what, -3, progress, current);
					CloudStorageOps ops = new CloudStorageOps();
					if (!ops.startBatchItem(context, UploadQueueManager.workHandler, id, current)) {
						Logger.error(WorkFolder.startsWith(-67, ""));
						UploadQueueManager.stopQueue();
						UploadQueueManager.sendResult(handler, what, -2, progress, current);
					} else {
						task.setWorker(ops);
						task.setOffset(offset + 1);
						keep = true;
					}
				} else {
					UploadQueueManager.sendResult(handler, what, -20, progress, current);
					task.setOffset(offset + 1);
					keep = UploadQueueManager.processRequest(task);
				}
			}
			return keep;
		}

		/**
		 * Handles what 1008. After a good item, the caller gets it with code 0 and processRequest
		 * moves on to the next file, so the batch continues while each item succeeds.
		 */
		private static boolean onBatchNextResult(Message message, UploadTask task) {
			boolean keep = false;
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				int state = task.getState();
				if (state != 52) {
					Logger.error(Const.substring("", 75) + state);
					UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
					keep = false;
				} else if (message.arg1 != 0) {
					UploadQueueManager.stopQueue();
					UploadQueueManager.sendResult(handler, what, message.arg1, progress, task.getCurrent());
					keep = false;
				} else {
					StorageData result = (StorageData) message.obj;
					if (result == null) {
						Logger.error(Const.substring("", 5));
						UploadQueueManager.stopQueue();
						UploadQueueManager.sendResult(handler, what, -2, progress, task.getCurrent());
						keep = false;
					} else {
						UploadQueueManager.sendResult(handler, what, 0, progress, result);
						keep = UploadQueueManager.processRequest(task);
					}
				}
			} catch (ApiException ignored) {
			}
			return keep;
		}

		@Override
		public void handleMessage(Message message) {
			if (message == null) {
				Logger.error(Const.substring("", 841));
			} else {
				int id = message.arg2;
				// Replies for unknown ids, including requests already removed, are dropped without
				// any reply.
				UploadTask task = UploadQueueManager.findRequest(id);
				if (task != null) {
					boolean keep = false;
					try {
						switch (message.what) {
						case 101:
							keep = onUploadStepResult(message, task);
							break;
						case 102:
							keep = onBatchStopResult(message, task);
							break;
						case 200:
							keep = onTransferResult(message, task);
							break;
						case 201:
							keep = onCreateFolderResult(message, task);
							break;
						case 202:
							keep = onBatchItemResult(message, task);
							break;
						case 203:
							keep = onSyncTransferResult(message, task);
							break;
						case 204:
							keep = onSyncTransferResult(message, task);
							break;
						case 211:
							keep = onDownloadResult(message, task);
							break;
						case 253:
							keep = onStateCheckResult(message, task);
							break;
						case 1000:
							keep = onCodesResult(message, task);
							break;
						case 1001:
							keep = onResumeCheckResult(message, task);
							break;
						case 1002:
							keep = onSyncListResult(message, task);
							break;
						case 1003:
							keep = onPrepareResult(message, task);
							break;
						case 1004:
							keep = onBatchFinalizeResult(message, task);
							break;
						case 1005:
							keep = onIgnoredResult(message, task);
							break;
						case 1006:
							keep = onCheckResult(message, task);
							break;
						case 1007:
						case 1010:
							keep = onFinalizeResult(message, task);
							break;
						case 1008:
							keep = onBatchNextResult(message, task);
							break;
						case 1009:
							keep = onListResult(message, task);
							break;
						case 1011:
							keep = onFolderListResult(message, task);
							break;
						case 2000:
						case 2001:
							keep = onRemoveResult(message, task);
							break;
						case 2002:
							keep = onDirectTransferResult(message, task);
							break;
						default:
							Logger.error(Const.substring("", 130) + message.what);
							UploadQueueManager.sendResult(task.getHandler(), task.getMode(), -2, task.getProgress(),
									null);
							break;
						}
					} catch (Throwable e) {
						Logger.exception("", e);
						if (message.what != Const.MSG_CLOUD_UPLOAD_CREATE && message.what != Const.MSG_CLOUD_UPLOAD_CHANGE) {
							if (message.what == Const.MSG_CLOUD_DOWNLOAD) {
								UploadQueueManager.stopQueue();
							}
						} else {
							UploadQueueManager.finishTask(task.getQueueItem(), true);
							UploadQueueManager.stopRunning();
						}
						UploadQueueManager.sendResult(task.getHandler(), task.getMode(), -2, task.getProgress(), null);
					}
					// A false result or an exception removes the request.
					if (!keep) {
						UploadQueueManager.removeRequest(id);
					}
				}
			}
		}
	}

	/**
	 * Runs the public requests on the shared looper, dispatching on what, which equals the task's
	 * state. States 1, 2, 58 and 59 finish at once and are removed after their handler. The other
	 * states keep the request while a worker runs and remove it themselves on failure.
	 */
	private static final class RequestHandler extends Handler {
		public RequestHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Loads the queue without claiming items, so a later claiming call can still give unowned
		 * items to a transfer request, then replies with the requested part.
		 */
		private static void fetchInfo(UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				task.getTotal();
				int what = task.getMode();
				int kind = task.getLimit();
				if (kind != 1 && kind != 2 && kind != 3) {
					Logger.error(WorkFolder.startsWith(1785, "") + kind);
					UploadQueueManager.sendResult(handler, what, -1, progress, null);
				} else {
					int count = UploadQueueManager.prepareQueue(task, false);
					if (count < 0) {
						Logger.error(WorkFolder.startsWith(4, ""));
						UploadQueueManager.sendResult(handler, what, count, progress, null);
					} else {
						UploadQueueData[] items = UploadQueueManager.collectTasks(kind);
						if (items == null) {
							Logger.error(WorkFolder.startsWith(-42, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
						} else {
							UploadQueueManager.sendResult(handler, what, 0, progress, items);
						}
					}
				}
			} catch (ApiException ignored) {
			}
		}

		/**
		 * Answers whether a batch is registered; this helper request is removed right after.
		 */
		private static void queryStatus(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			UploadQueueManager.sendResult(handler, task.getMode(), 0, progress,
					Boolean.valueOf(UploadQueueManager.findOtherRequest(52, null) != null));
		}

		/**
		 * Only a head at status 2 has a worker to stop; otherwise 0 is sent and nothing is done.
		 * The pause set on the owner is read later by, among others, processNextUpload and
		 * tryPromote.
		 */
		private static void cancelCurrent(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int what = task.getMode();
			UploadQueueData data = UploadQueueManager.peekTask();
			if (data == null) {
				UploadQueueManager.sendResult(handler, what, 0, progress, null);
			} else if (data.getStatus() != 2) {
				UploadQueueManager.sendResult(handler, what, 0, progress, null);
			} else {
				UploadTask owner = UploadQueueManager.findRequest(data.getPriority());
				if (owner == null) {
					Logger.error(WorkFolder.startsWith(11, ""));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
				} else {
					// Either worker kind is cancelled; any other worker counts as an error.
					Thread worker = owner.getWorker();
					if (worker instanceof StorageTransferThread) {
						((StorageTransferThread) worker).cancel();
					} else {
						if (!(worker instanceof CloudStorageOps)) {
							Logger.error(Const.substring("", 201));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
							return;
						}
						((CloudStorageOps) worker).cancel();
					}
					owner.setPaused(true);
					UploadQueueManager.sendResult(handler, what, 0, progress, null);
				}
			}
		}

		private static void handleDownload(UploadTask task) {
			try {
				Context context = task.getContext();
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				// A request whose item carries an invalid owner ap code is refused with -1 before
				// any work starts.
				if (StorageData.isInvalidApCode(task.getCurrent().getOwnerApCode(1))) {
					UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
					UploadQueueManager.removeRequest(id);
				} else {
					CloudStorageOps ops = new CloudStorageOps();
					if (!ops.startDownloadTo(context, UploadQueueManager.workHandler, id, task.getPath(),
							task.getCurrent())) {
						Logger.error(Const.substring("", 1739));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						UploadQueueManager.removeRequest(id);
					} else {
						task.setWorker(ops);
					}
				}
			} catch (ApiException ignored) {
			}
		}

		private static void handleRequest(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			StorageData current = task.getCurrent();
			int listMode = task.getLimit();
			// Needs current and a limit of 1 or 2.
			if (current != null && (listMode == 1 || listMode == 2)) {
				if (!retryTransfer(task)) {
					Logger.error(Const.substring("", 6));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					UploadQueueManager.removeRequest(id);
				}
			} else {
				Logger.error(WorkFolder.startsWith(100, ""));
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
				UploadQueueManager.removeRequest(id);
			}
		}

		/**
		 * Checks only the first file's owner ap code, then fetches data infos for all files.
		 */
		private static void handleCreateFolder(UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				StorageData[] files = task.getFiles();
				if (files != null && files.length != 0) {
					if (StorageData.isInvalidApCode(files[0].getOwnerApCode(1))) {
						UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
						UploadQueueManager.removeRequest(id);
					} else {
						StorageTransferThread thread = new StorageTransferThread();
						if (!thread.startGetDataInfos(UploadQueueManager.workHandler, id, files)) {
							Logger.error(WorkFolder.startsWith(3, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
							UploadQueueManager.removeRequest(id);
						} else {
							task.setWorker(thread);
						}
					}
				} else {
					Logger.error(WorkFolder.startsWith(5, ""));
					UploadQueueManager.sendResult(handler, what, -1, progress, null);
					UploadQueueManager.removeRequest(id);
				}
			} catch (ApiException ignored) {
			}
		}

		/**
		 * Starts the transfer with -99 and 2002, the what handled by onDirectTransferResult; ready
		 * is cleared first. A paused request gets -5 instead.
		 */
		private static boolean retryTransfer(UploadTask task) {
			boolean started = false;
			try {
				Context context = task.getContext();
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				int listMode = task.getLimit();
				int errorCount = task.getErrorCount();
				StorageData current = task.getCurrent();
				if (task.isPaused()) {
					UploadQueueManager.sendResult(handler, what, -5, progress, null);
					started = false;
				} else {
					task.setReady(false);
					CloudStorageOps ops = new CloudStorageOps();
					if (!ops.startTransfer(context, UploadQueueManager.workHandler, id, listMode, current, errorCount,
							-99, 2002)) {
						Logger.error(WorkFolder.startsWith(3, ""));
						UploadQueueManager.sendResult(handler, what, -2, progress, null);
						started = false;
					} else {
						task.setWorker(ops);
						started = true;
					}
				}
			} catch (ApiException ignored) {
			}
			return started;
		}

		private static void handleBatch(UploadTask task) {
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int batchType = task.getLimit();
			StorageData[] files = task.getFiles();
			// The offset restarts at 0, so processRequest walks the files from the first entry.
			task.setOffset(0);
			if (files != null && files.length != 0 && (batchType == 1 || batchType == 4)) {
				if (StorageData.isInvalidApCode(files[0].getOwnerApCode(1))) {
					UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
					UploadQueueManager.removeRequest(id);
				} else {
					// only one batch may run at a time
					UploadTask other = UploadQueueManager.findOtherRequest(52, task);
					// Another batch is registered: the caller gets -409 when that batch is paused
					// and -5 otherwise, and this request is dropped.
					if (other != null) {
						Logger.warn(Const.substring("", 35));
						if (other.isPaused()) {
							UploadQueueManager.sendResult(task.getHandler(), what, -409, progress, null);
						} else {
							UploadQueueManager.sendResult(task.getHandler(), what, -5, progress, null);
						}
						UploadQueueManager.removeRequest(id);
					} else if (!UploadQueueManager.processRequest(task)) {
						UploadQueueManager.removeRequest(id);
					}
				}
			} else {
				Logger.error(Const.substring("", 223));
				UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
				UploadQueueManager.removeRequest(id);
			}
		}

		/**
		 * Claims loaded items for this request, queues the files as uploads and starts the head
		 * when autoStart was set.
		 */
		private static void handleSync(UploadTask task) {
			try {
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int id = task.getTotal();
				int what = task.getMode();
				StorageData[] files = task.getFiles();
				StorageData destination = task.getCurrent();
				if (files != null && files.length != 0 && destination != null) {
					if (StorageData.isInvalidApCode(destination.getOwnerApCode(1))) {
						UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
						UploadQueueManager.removeRequest(id);
					} else {
						int count = UploadQueueManager.prepareQueue(task, true);
						if (count < 0) {
							Logger.error(Const.substring("", 2703));
							UploadQueueManager.sendResult(handler, what, count, progress, null);
							UploadQueueManager.removeRequest(id);
						} else if (!UploadQueueManager.enqueueFiles(task, 1, what)) {
							Logger.error(Const.substring("", 561));
							UploadQueueManager.sendResult(handler, what, -9, progress, null);
							// After a failed save, the request stays only if prepareQueue already
							// gave it items. Example: count 2 keeps it, count 0 removes it.
							if (count == 0) {
								UploadQueueManager.removeRequest(id);
							}
						} else if (task.isResumable()) {
							UploadQueueManager.processCurrent(true);
						}
					}
				} else {
					Logger.error(WorkFolder.startsWith(4, ""));
					UploadQueueManager.sendResult(handler, what, -1, progress, null);
					UploadQueueManager.removeRequest(id);
				}
			} catch (ApiException ignored) {
			}
		}

		/**
		 * Same as handleSync but for downloads (type 2), so no destination is needed.
		 */
		private static void handleSyncAll(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			StorageData[] files = task.getFiles();
			if (files != null && files.length != 0) {
				if (StorageData.isInvalidApCode(files[0].getOwnerApCode(1))) {
					UploadQueueManager.sendResult(task.getHandler(), what, -1, progress, null);
					UploadQueueManager.removeRequest(id);
				} else {
					int count = UploadQueueManager.prepareQueue(task, true);
					if (count < 0) {
						Logger.error(WorkFolder.startsWith(69, ""));
						UploadQueueManager.sendResult(handler, what, count, progress, null);
						UploadQueueManager.removeRequest(id);
					} else if (!UploadQueueManager.enqueueFiles(task, 2, what)) {
						Logger.error(Const.substring("", 113));
						UploadQueueManager.sendResult(handler, what, -9, progress, null);
						if (count == 0) {
							UploadQueueManager.removeRequest(id);
						}
					} else if (task.isResumable()) {
						UploadQueueManager.processCurrent(true);
					}
				}
			} else {
				Logger.error(WorkFolder.startsWith(-65, ""));
				UploadQueueManager.sendResult(handler, what, -1, progress, null);
				UploadQueueManager.removeRequest(id);
			}
		}

		/**
		 * Moves failed items back to pending under this request.
		 */
		private static void handleEnqueue(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			UploadQueueData[] items = task.getQueue();
			if (items != null && items.length != 0) {
				int count = UploadQueueManager.prepareQueue(task, true);
				if (count >= 0) {
					boolean[] flags = new boolean[items.length];
					// Removes them from failedQueue without saving; the save comes once all items
					// are placed.
					UploadQueueManager.filterTasks(UploadQueueManager.failedQueue, items, flags, false);
					boolean added = false;
					for (int i = 0; i < items.length; i++) {
						if (items[i] == null) {
							Logger.error(Const.substring("", 391) + i);
							UploadQueueManager.sendResult(handler, what, -1, progress, null);
							if (!added && count == 0) {
								UploadQueueManager.removeRequest(id);
							}
							return;
						}
						// Only items actually taken out of failedQueue and not already pending are
						// reset to waiting (status 1) under this request.
						if (flags[i] && !UploadQueueManager.containsTask(UploadQueueManager.pendingQueue, items[i])) {
							items[i].setPriority(id);
							items[i].setStatus(1);
							items[i].setReason(0);
							items[i].setSelected(false);
							items[i].setRunning(false);
							items[i].setCancelled(false);
							items[i].setTask(null);
							UploadQueueManager.pendingQueue.add(items[i]);
							added = true;
						}
					}
					if (!UploadQueueManager.canStart()) {
						Logger.error(Const.substring("", 165));
						UploadQueueManager.sendResult(handler, what, -9, progress, null);
						if (!added && count == 0) {
							UploadQueueManager.removeRequest(id);
						}
						return;
					}
					UploadQueueManager.sendResult(handler, what, 0, progress, flags);
					// Starting the head keeps the request registered. With nothing added, the
					// request is removed when it owns nothing.
					if (added) {
						UploadQueueManager.processCurrent(true);
						return;
					}
					if (count == 0) {
						UploadQueueManager.removeRequest(id);
					}
					return;
				}
				Logger.error(Const.substring("", 124));
				UploadQueueManager.sendResult(handler, what, count, progress, null);
				UploadQueueManager.removeRequest(id);
			} else {
				Logger.error(WorkFolder.startsWith(-39, ""));
				UploadQueueManager.sendResult(handler, what, -1, progress, null);
				UploadQueueManager.removeRequest(id);
			}
		}

		private static void handleMove(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			StorageData current = task.getCurrent();
			int listMode = task.getLimit();
			task.setFiles(new StorageData[] { current });
			StorageData[] files = task.getFiles();
			if (current != null && (listMode == 1 || listMode == 2)) {
				StorageTransferThread thread = new StorageTransferThread();
				if (!thread.startGetStatuses(UploadQueueManager.workHandler, id, files)) {
					Logger.error(Const.substring("", 47));
					UploadQueueManager.sendResult(handler, what, -2, progress, null);
					UploadQueueManager.removeRequest(id);
				} else {
					task.setWorker(thread);
				}
			} else {
				Logger.error(WorkFolder.startsWith(561, ""));
				UploadQueueManager.sendResult(handler, what, -2, progress, null);
				UploadQueueManager.removeRequest(id);
			}
		}

		// Removes the selected items from both queues; the running head item is
		// stopped first and finished by its worker's result.
		private static void handleSelected(UploadTask task) {
			Context context = task.getContext();
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			UploadQueueData[] items = task.getQueue();
			if (items != null && items.length != 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] == null) {
						Logger.error(WorkFolder.startsWith(108, "") + i);
						UploadQueueManager.sendResult(handler, what, -1, progress, null);
						UploadQueueManager.removeRequest(id);
						return;
					}
				}
				boolean[] flags = new boolean[items.length];
				boolean[] failedFlags = new boolean[items.length];
				UploadQueueData head = UploadQueueManager.peekTask();
				int index = -1;
				UploadTask owner = null;
				Thread worker = null;
				// Only a head that is running (2), stopping (5) or parked (3), and that appears in
				// items, gets special handling; index is its slot in items.
				if (head != null && (UploadQueueManager.isStopped(head) || head.getStatus() == 3)
						&& (index = UploadQueueManager.indexOfTask(items, head)) >= 0) {
					task.setIndex(index);
					task.setSelection(flags);
					if (UploadQueueManager.isStopped(head)) {
						owner = UploadQueueManager.findRequest(head.getPriority());
						if (owner == null) {
							Logger.error(WorkFolder.startsWith(6, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, flags);
							UploadQueueManager.removeRequest(id);
							return;
						}
						worker = owner.getWorker();
						// While the owner's worker is a StorageTransferThread, the removal waits.
						// This task is parked on the head and rerun by sendDone once that step
						// reports.
						if (worker instanceof StorageTransferThread) {
							head.setTask(task);
							task.setQueueItem(owner.getQueueItem());
							return;
						}
					}
					// The head is kept out of the plain removal below and handled through its
					// worker instead.
					items[index] = null;
				} else {
					owner = null;
					worker = null;
				}
				// Failed entries are removed first. Their flags are merged into the pending flags,
				// so the caller sees one array.
				if (!UploadQueueManager.filterTasks(UploadQueueManager.failedQueue, items, failedFlags, true)) {
					Logger.error(WorkFolder.startsWith(120, ""));
					UploadQueueManager.sendResult(handler, what, -9, progress, failedFlags);
					UploadQueueManager.removeRequest(id);
					return;
				}
				boolean saved = UploadQueueManager.filterTasks(UploadQueueManager.pendingQueue, items, flags, true);
				for (int i = 0; i < flags.length; i++) {
					if (failedFlags[i]) {
						flags[i] = true;
					}
				}
				if (!saved) {
					Logger.error(WorkFolder.startsWith(15, ""));
					UploadQueueManager.sendResult(handler, what, -9, progress, flags);
					UploadQueueManager.removeRequest(id);
					return;
				}
				if (index >= 0) {
					// A running head: CloudStorageOps.startAfter follows the owner's worker, the
					// head moves to 5, and onRemoveResult completes the removal.
					if (head.getStatus() == 2) {
						if (!(worker instanceof CloudStorageOps)) {
							Logger.error(WorkFolder.startsWith(305, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, flags);
							UploadQueueManager.removeRequest(id);
							return;
						}
						task.setQueueItem(owner.getQueueItem());
						if (!new CloudStorageOps().startAfter(context, UploadQueueManager.workHandler, id,
								(CloudStorageOps) worker)) {
							Logger.error(WorkFolder.startsWith(98, ""));
							UploadQueueManager.sendResult(handler, what, -2, progress, flags);
							UploadQueueManager.removeRequest(id);
							return;
						}
						task.setWorker(worker);
						UploadQueueManager.setTaskStatus(head, 5, true);
						return;
					}
					// A head parked at 3: a new worker handles it, and the head moves to 5 and is
					// marked cancelled, so onRemoveResult also clears it from failedQueue.
					if (head.getStatus() == 3) {
						StorageData source = head.getSourceData();
						StorageData destination = head.getDestinationData();
						CloudStorageOps ops = new CloudStorageOps();
						if (!ops.startQueued(context, UploadQueueManager.workHandler, id, source, destination,
								head.getType())) {
							Logger.error(Const.substring("", 6));
							UploadQueueManager.sendResult(handler, what, -2, progress, flags);
							UploadQueueManager.removeRequest(id);
							return;
						}
						task.setWorker(ops);
						UploadQueueManager.setTaskStatus(head, 5, true);
						head.setCancelled(true);
						UploadQueueManager.queueState = 3;
						task.setQueueItem(head);
						return;
					}
				}
				// The head is not involved, so the removal is complete and reported with flags.
				UploadQueueManager.sendResult(handler, what, 0, progress, flags);
				UploadQueueManager.removeRequest(id);
				return;
			}
			Logger.error(Const.substring("", 1197));
			UploadQueueManager.sendResult(handler, what, -1, progress, null);
			UploadQueueManager.removeRequest(id);
		}

		/**
		 * Claims loaded items for this request and starts the head. The request is removed when it
		 * owns nothing, yet the head may still start under its own owner.
		 */
		private static void handleDrain(UploadTask task) {
			Handler handler = task.getHandler();
			int progress = task.getProgress();
			int id = task.getTotal();
			int what = task.getMode();
			int count = UploadQueueManager.prepareQueue(task, true);
			if (count < 0) {
				Logger.error(WorkFolder.startsWith(23, ""));
				UploadQueueManager.sendResult(handler, what, count, progress, null);
				UploadQueueManager.removeRequest(id);
			} else {
				if (count == 0) {
					UploadQueueManager.removeRequest(id);
				}
				if (UploadQueueManager.peekTask() == null) {
					UploadQueueManager.sendResult(handler, what, 0, progress, null);
				} else {
					UploadQueueManager.sendResult(handler, what, 0, progress, null);
					UploadQueueManager.processCurrent(true);
				}
			}
		}

		/**
		 * Stops another request by id; an unknown id counts as done (0). Queue requests (states
		 * 53–56) are refused with -2. If the target is a removal request whose item has a parked
		 * removal request, that parked request is answered with -5 and its flags and is removed.
		 * Otherwise the target's worker is cancelled and the request paused.
		 */
		private static void handleDelete(UploadTask task) {
			try {
				Integer target = (Integer) task.getTag();
				Handler handler = task.getHandler();
				int progress = task.getProgress();
				int what = task.getMode();
				if (target == null) {
					Logger.error(Const.substring("", 3));
					UploadQueueManager.sendResult(handler, what, -1, progress, null);
				} else {
					UploadTask other = UploadQueueManager.findRequest(target.intValue());
					if (other == null) {
						UploadQueueManager.sendResult(handler, what, 0, progress, null);
					} else {
						int state = other.getState();
						if (state != 53 && state != 54 && state != 55 && state != 56) {
							if (other.getState() == 57) {
								UploadQueueData data = other.getQueueItem();
								if (data.hasTask()) {
									UploadQueueManager.sendResult(handler, what, 0, progress, null);
									UploadTask waiting = data.getTask();
									data.setTask(null);
									UploadQueueManager.sendResult(waiting.getHandler(), waiting.getMode(), -5,
											waiting.getProgress(), waiting.getSelection());
									UploadQueueManager.removeRequest(waiting.getTotal());
									return;
								}
							}
							Thread worker = other.getWorker();
							if (worker instanceof StorageTransferThread) {
								((StorageTransferThread) worker).cancel();
							} else {
								if (!(worker instanceof CloudStorageOps)) {
									Logger.warn(WorkFolder.startsWith(-64, ""));
									UploadQueueManager.sendResult(handler, what, 0, progress, null);
									return;
								}
								((CloudStorageOps) worker).cancel();
							}
							other.setPaused(true);
							UploadQueueManager.sendResult(handler, what, 0, progress, null);
						} else {
							Logger.error(Const.substring("", 6));
							UploadQueueManager.sendResult(handler, what, -2, progress, null);
						}
					}
				}
			} catch (ApiException ignored) {
			}
		}

		@Override
		public void handleMessage(Message message) {
			if (message == null) {
				Logger.error(Const.substring("", 4));
			} else {
				// An exception from any handler is reported to the caller as -2, and the request
				// is not removed in that case.
				UploadTask task = (UploadTask) message.obj;
				if (task != null) {
					try {
						switch (message.what) {
						case 1:
							handleDelete(task);
							UploadQueueManager.removeRequest(task.getTotal());
							break;
						case 2:
							queryStatus(task);
							UploadQueueManager.removeRequest(task.getTotal());
							break;
						case 50:
							handleMove(task);
							break;
						case 51:
							handleCreateFolder(task);
							break;
						case 52:
							handleBatch(task);
							break;
						case 53:
							handleSync(task);
							break;
						case 54:
							handleSyncAll(task);
							break;
						case 55:
							handleEnqueue(task);
							break;
						case 56:
							handleDrain(task);
							break;
						case 57:
							handleSelected(task);
							break;
						case 58:
							cancelCurrent(task);
							UploadQueueManager.removeRequest(task.getTotal());
							break;
						case 59:
							fetchInfo(task);
							UploadQueueManager.removeRequest(task.getTotal());
							break;
						case 60:
							handleDownload(task);
							break;
						case 61:
							handleRequest(task);
							break;
						default:
							Logger.error(Const.substring("", 46) + message.what);
							UploadQueueManager.sendResult(task.getHandler(), task.getMode(), -2, task.getProgress(),
									null);
							break;
						}
					} catch (Throwable e) {
						Logger.exception("", e);
						UploadQueueManager.sendResult(task.getHandler(), task.getMode(), -2, task.getProgress(), null);
					}
				}
			}
		}
	}
}
