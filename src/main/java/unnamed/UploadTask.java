/*
 * Holds the mutable state of one upload job as plain fields behind getters and setters; toString
 * is its only logic. Each setter assigns its argument with no checks, so arrays and objects are
 * shared by reference with the caller. No field is volatile and no method is synchronized, so any
 * hand-off of this state between threads must be ordered by the code that uses it.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

public class UploadTask {

	/**
	 * Opaque value supplied by the caller; toString leaves it out.
	 */
	private Object tag;

	/**
	 * Starts at -1, unlike the other int fields, which begin at 0.
	 */
	private int priority = -1;
	private boolean cancelled;
	private int state;
	private boolean enabled;
	private String path;
	private boolean ready;
	private StorageData current;
	private boolean resumable;
	private int mode;
	private int total;
	/**
	 * cancelRequested and cancelled are set separately; nothing here changes one when the other
	 * changes.
	 */
	private boolean cancelRequested = false;
	private int progress;
	private UploadQueueData queueItem;
	/**
	 * attempts, errorCount and retryCount are independent counters that only callers update.
	 */
	private int attempts = 0;
	private int errorCount;
	private int retryCount;
	/**
	 * index is a plain int; nothing here checks it against files.length.
	 */
	private StorageData[] files;
	private int index;
	private boolean running;
	private boolean paused;
	private int limit;
	private int offset;
	/**
	 * handler, context and worker are stored for callers to read back; no method here calls them,
	 * and toString leaves them out.
	 */
	private Handler handler;
	private Context context;
	private Thread worker;
	/**
	 * queue and selection are separate arrays; nothing here keeps their lengths equal.
	 */
	private UploadQueueData[] queue;
	private boolean[] selection;

	public final boolean isRunning() {
		return running;
	}

	public final int getOffset() {
		return offset;
	}

	public final UploadQueueData getQueueItem() {
		return queueItem;
	}

	/**
	 * Stores mode unchecked; it is the first value toString prints.
	 */
	public final void setMode(int mode) {
		try {
			this.mode = mode;
		} catch (TaskGuardException e) {}
	}

	public final int getTotal() {
		return total;
	}

	public final String getPath() {
		return path;
	}

	public final void setResumable(boolean resumable) {
		try {
			this.resumable = resumable;
		} catch (TaskGuardException e) {}
	}

	public final void setQueue(UploadQueueData[] queue) {
		try {
			this.queue = queue;
		} catch (TaskGuardException e) {}
	}

	public final void setReady(boolean ready) {
		try {
			this.ready = ready;
		} catch (TaskGuardException e) {}
	}

	public final boolean isReady() {
		return ready;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final Object getTag() {
		return tag;
	}

	public final int getAttempts() {
		return attempts;
	}

	public final void setSelection(boolean[] selection) {
		try {
			this.selection = selection;
		} catch (TaskGuardException e) {}
	}

	public final int getMode() {
		return mode;
	}

	public final void setTotal(int total) {
		try {
			this.total = total;
		} catch (TaskGuardException e) {}
	}

	public final int getIndex() {
		return index;
	}

	public final void setRetryCount(int retryCount) {
		try {
			this.retryCount = retryCount;
		} catch (TaskGuardException e) {}
	}

	public final Thread getWorker() {
		return worker;
	}

	public final void setIndex(int index) {
		try {
			this.index = index;
		} catch (TaskGuardException e) {}
	}

	/**
	 * Stores the array reference itself, so later changes the caller makes show through getFiles
	 * and in the length toString prints.
	 */
	public final void setFiles(StorageData[] files) {
		try {
			this.files = files;
		} catch (TaskGuardException e) {}
	}

	public final UploadQueueData[] getQueue() {
		return queue;
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void setProgress(int progress) {
		try {
			this.progress = progress;
		} catch (TaskGuardException e) {}
	}

	public final void setCurrent(StorageData current) {
		try {
			this.current = current;
		} catch (TaskGuardException e) {}
	}

	public final StorageData getCurrent() {
		return current;
	}

	public final void setErrorCount(int errorCount) {
		try {
			this.errorCount = errorCount;
		} catch (TaskGuardException e) {}
	}

	public final void setQueueItem(UploadQueueData queueItem) {
		try {
			this.queueItem = queueItem;
		} catch (TaskGuardException e) {}
	}

	public final void setWorker(Thread worker) {
		try {
			this.worker = worker;
		} catch (TaskGuardException e) {}
	}

	public final void setCancelRequested(boolean cancelRequested) {
		try {
			this.cancelRequested = cancelRequested;
		} catch (TaskGuardException e) {}
	}

	public final int getPriority() {
		return priority;
	}

	public final void setState(int state) {
		try {
			this.state = state;
		} catch (TaskGuardException e) {}
	}

	public final boolean isResumable() {
		return resumable;
	}

	public final int getLimit() {
		return limit;
	}

	public final void setPath(String path) {
		try {
			this.path = path;
		} catch (TaskGuardException e) {}
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setAttempts(int attempts) {
		try {
			this.attempts = attempts;
		} catch (TaskGuardException e) {}
	}

	public final void setTag(Object tag) {
		try {
			this.tag = tag;
		} catch (TaskGuardException e) {}
	}

	public final void setRunning(boolean running) {
		try {
			this.running = running;
		} catch (TaskGuardException e) {}
	}

	public final Context getContext() {
		return context;
	}

	/**
	 * Appends label-value pairs in a fixed order. For current it prints one of two fixed texts
	 * depending on whether current is null. For files and queue it prints the array length, or a
	 * fixed text when the array is null. tag, path, enabled, ready, resumable, both cancel flags,
	 * handler, context, worker, queueItem and selection are left out.
	 */
	@Override
	public String toString() {
		String s = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(new String(Const.MODE_LABEL + mode));
			sb.append(new String(Const.STATE_LABEL + state));
			sb.append(new String(Const.PROGRESS_LABEL + progress));
			sb.append(new String(Const.TOTAL_LABEL + total));
			sb.append(new String(Const.RETRY_COUNT_LABEL + retryCount));
			sb.append(new String(Const.LIMIT_LABEL + limit));
			sb.append(new String(Const.INDEX_LABEL + index));
			sb.append(new String(Const.ERROR_COUNT_LABEL + errorCount));
			sb.append(new String(Const.PAUSED_LABEL + paused));
			sb.append(new String(Const.RUNNING_LABEL + running));
			sb.append(new String(Const.OFFSET_LABEL + offset));
			sb.append(new String(Const.PRIORITY_LABEL + priority));
			sb.append(new String(Const.ATTEMPTS_LABEL + attempts));

			// Only whether current is set is reported, never its contents.
			if (current != null) {
				sb.append(new String(Const.CURRENT_LABEL + WorkFolder.startsWith(55, "")));
			} else {
				sb.append(new String(Const.CURRENT_LABEL + WorkFolder.startsWith(66, "")));
			}

			if (files != null) {
				sb.append(new String(Const.FILES_LABEL + files.length));
			} else {
				sb.append(new String(Const.FILES_LABEL + WorkFolder.startsWith(5, "")));
			}

			if (queue != null) {
				sb.append(new String(Const.QUEUE_LABEL + queue.length));
			} else {
				sb.append(new String(Const.QUEUE_LABEL + WorkFolder.startsWith(90, "")));
			}

			// If a TaskGuardException is thrown while building, s stays null and toString returns
			// null.
			s = sb.toString();
		} catch (TaskGuardException e) {}

		return s;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final int getErrorCount() {
		return errorCount;
	}

	public final void setLimit(int limit) {
		try {
			this.limit = limit;
		} catch (TaskGuardException e) {}
	}

	public final void setHandler(Handler handler) {
		try {
			this.handler = handler;
		} catch (TaskGuardException e) {}
	}

	public final boolean isPaused() {
		return paused;
	}

	public final boolean isCancelRequested() {
		return cancelRequested;
	}

	public final void setOffset(int offset) {
		try {
			this.offset = offset;
		} catch (TaskGuardException e) {}
	}

	public final void setCancelled(boolean cancelled) {
		try {
			this.cancelled = cancelled;
		} catch (TaskGuardException e) {}
	}

	/**
	 * Returns the stored array, so a caller can change the selection in place.
	 */
	public final boolean[] getSelection() {
		return selection;
	}

	public final void setPriority(int priority) {
		try {
			this.priority = priority;
		} catch (TaskGuardException e) {}
	}

	public final void setContext(Context context) {
		try {
			this.context = context;
		} catch (TaskGuardException e) {}
	}

	public final void setEnabled(boolean enabled) {
		try {
			this.enabled = enabled;
		} catch (TaskGuardException e) {}
	}

	public final StorageData[] getFiles() {
		return files;
	}

	public final int getState() {
		return state;
	}

	/**
	 * paused and running are the two state flags toString reports.
	 */
	public final void setPaused(boolean paused) {
		try {
			this.paused = paused;
		} catch (TaskGuardException e) {}
	}

}
