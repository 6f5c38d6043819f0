/*
 * Keeps one process-wide object that sends upload requests to the cloud storage service and sends
 * each result back to registered listeners. Each public request method turns StorageEntry items
 * into service data and calls ServiceInterface with a shared result handler, tagging the call with
 * a Constants.RequestId ordinal. The handler uses the message kind and that ordinal to pick an
 * UploadMethod and passes the message to notifyListener. Suspend, stop and the three list requests
 * store the handle the service returns. Each stays non-null until its result arrives, and while it
 * is set the same request cannot be sent again. Results also update a shared uploaded-size value.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class UploadManager {

    /**
     * One callback per UploadMethod. The int result is the message's arg1 as the service sent it.
     */
    public interface UploadListener {
        public void onUploadNew(int result, StorageEntry se);

        public void onUploadUpdate(int result, StorageEntry se);

        public void onUploadRetryItems(int result, boolean[] arrayResult);

        public void onUploadResume(int result);

        public void onUploadSuspend(int result);

        public void onUploadStop(int result, boolean[] arrayResult);

        public void onUploadListAll(int result, List<StorageEntry> seList);

        public void onUploadListNormal(int result, List<StorageEntry> seList);

        public void onUploadListFailed(int result, List<StorageEntry> seList);
    }

    /**
     * Links a request method to its callback, and is the key for isExecute and cancel.
     */
    public static enum UploadMethod {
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
     * Created when the class is first used, and the result handler with it.
     */
    private static UploadManager sInstance = new UploadManager();

    /**
     * Listeners are held weakly, so a listener that nothing else references can be collected; its
     * cleared reference is dropped on the next add, remove or notification.
     */
    private final List<WeakReference<UploadListener>> mListener = new ArrayList<WeakReference<UploadListener>>();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it, so
     * the thread that first uses UploadManager needs a looper, and every result is delivered on
     * that thread.
     */
    private final CloudStorageSdkUploadResultHandler mUploadHandler = new CloudStorageSdkUploadResultHandler();

    /**
     * Handle returned for a pending all-items list request; non-null means a result is still
     * awaited.
     */
    private Object mRequestUploadAllList = null;

    private Object mRequestUploadNormalList = null;

    private Object mRequestUploadFailedList = null;

    private Object mRequestUploadStop = null;

    private Object mRequestUploadSuspend = null;

    /**
     * Set from the cloud file size of the last NEW or UPDATE result, and reset to 0 by some
     * results, as notifyListener shows.
     */
    private long mUploadedFileSize = 0;

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        return sInstance;
    }

    /**
     * Adds the listener once: a listener already present by identity is not added again. Cleared
     * references are pruned in the same pass.
     */
    public void addLisener(final UploadListener uploadListener) {

        List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();
        boolean contain = false;
        // Dead references are collected first and removed after the loop, because removing from
        // mListener while iterating it would throw ConcurrentModificationException.
        for (WeakReference<UploadListener> ref : mListener) {
            UploadListener registered = ref.get();
            if (registered == null) {
                removeList.add(ref);
            } else if (registered == uploadListener) {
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
     * Removes every reference to this listener by identity, together with any cleared references;
     * a listener that is not registered leaves the list unchanged except for pruning.
     */
    public void removeLisener(final UploadListener uploadListener) {

        List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();
        for (WeakReference<UploadListener> ref : mListener) {
            UploadListener registered = ref.get();
            if (registered == null) {
                removeList.add(ref);
            } else if (registered == uploadListener) {
                removeList.add(ref);
            }
        }

        for (WeakReference<UploadListener> ref : removeList) {
            mListener.remove(ref);
        }
        removeList.clear();
    }

    /**
     * Gives the size recorded by notifyListener, or 0 before any upload result arrives.
     */
    public long getUploadedFileSize() {
        return mUploadedFileSize;
    }

    /**
     * True only while a handle is stored for SUSPEND, STOP or one of the list methods; NEW,
     * UPDATE, RETRY_ITEMS and RESUME store no handle and always give false.
     */
    public boolean isExecute(final UploadMethod key) {

        boolean execute = false;
        switch (key) {
            case NEW:
                break;
            case UPDATE:
                break;
            case RETRY_ITEMS:
                break;
            case RESUME:
                break;
            case SUSPEND:
                if (mRequestUploadSuspend != null) {
                    execute = true;
                }
                break;
            case STOP:
                if (mRequestUploadStop != null) {
                    execute = true;
                }
                break;
            case LIST_ALL:
                if (mRequestUploadAllList != null) {
                    execute = true;
                }
                break;
            case LIST_NORMAL:
                if (mRequestUploadNormalList != null) {
                    execute = true;
                }
                break;
            case LIST_FAILED:
                if (mRequestUploadFailedList != null) {
                    execute = true;
                }
                break;
            default:
                break;
        }

        return execute;
    }

    /**
     * Asks the service to cancel a pending request and returns whether a cancel was sent. Methods
     * without a stored handle, or with none pending, send nothing and return false.
     */
    public boolean cancel(final Activity activity, final UploadMethod key) {

        Constants.RequestId requestId = null;
        Object requeObject = null;
        boolean request = false;

        switch (key) {
            case NEW:
                break;
            case UPDATE:
                break;
            case RETRY_ITEMS:
                break;
            case RESUME:
                break;
            case SUSPEND:
                if (mRequestUploadSuspend != null) {
                    requestId = Constants.RequestId.CANCEL_UPLOAD_SUSPEND;
                    requeObject = mRequestUploadSuspend;
                    request = true;
                }
                break;
            case STOP:
                if (mRequestUploadStop != null) {
                    requestId = Constants.RequestId.CANCEL_UPLOAD_STOP;
                    requeObject = mRequestUploadStop;
                    request = true;
                }
                break;
            case LIST_ALL:
                if (mRequestUploadAllList != null) {
                    // The three list kinds share one cancel id and are told apart only by the
                    // handle passed with it.
                    requestId = Constants.RequestId.CANCEL_GET_STATUS_LIST;
                    requeObject = mRequestUploadAllList;
                    request = true;
                }
                break;
            case LIST_NORMAL:
                if (mRequestUploadNormalList != null) {
                    requestId = Constants.RequestId.CANCEL_GET_STATUS_LIST;
                    requeObject = mRequestUploadNormalList;
                    request = true;
                }
                break;
            case LIST_FAILED:
                if (mRequestUploadFailedList != null) {
                    requestId = Constants.RequestId.CANCEL_GET_STATUS_LIST;
                    requeObject = mRequestUploadFailedList;
                    request = true;
                }
                break;
            default:
                break;
        }

        // The stored handle is not cleared here; it becomes null only when notifyListener runs for
        // that method.
        if (request) {
            ServiceInterface.cancel(activity.getApplicationContext(), mUploadHandler,
                    requestId.ordinal(), requeObject);
        }

        return request;
    }

    /**
     * Returns false and sends nothing for an empty list. Otherwise it uploads each entry's
     * StorageData to dst in one call, and the reply comes back with the UPLOAD_NEW id.
     */
    public boolean create(final Activity activity, final List<StorageEntry> seList,
            final StorageEntry dst, final boolean withConnection) {

        boolean request = false;
        int numOfItems = seList.size();
        if (numOfItems > 0) {
            StorageData[] arrayUploadDatas = new StorageData[numOfItems];
            for (int i = 0; i < numOfItems; i++) {
                arrayUploadDatas[i] = seList.get(i).getStorageData();
            }

            // No handle is kept for this call, so several create requests can be pending at once
            // and isExecute(NEW) never reports them.
            ServiceInterface.uploadCreateCloudStorage(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_NEW.ordinal(), arrayUploadDatas,
                    dst.getStorageData(), withConnection);
            request = true;
        }

        return request;
    }

    /**
     * Same as create but without a destination, sent with the UPLOAD_UPDATE id. An empty list
     * sends nothing.
     */
    public boolean update(final Activity activity, final List<StorageEntry> seList,
            final boolean withConnection) {

        boolean request = false;
        int numOfItems = seList.size();
        if (numOfItems > 0) {
            StorageData[] arrayUploadDatas = new StorageData[numOfItems];
            for (int i = 0; i < numOfItems; i++) {
                arrayUploadDatas[i] = seList.get(i).getStorageData();
            }

            ServiceInterface.uploadChangeCloudStorage(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_UPDATE.ordinal(), arrayUploadDatas, withConnection);
            request = true;
        }

        return request;
    }

    /**
     * Has no precondition and keeps no handle, so it always returns true and repeated calls each
     * send a request.
     */
    public boolean resume(final Activity activity) {

        boolean request = false;
        ServiceInterface.uploadRestartCloudStorage(
                activity.getApplicationContext(), mUploadHandler,
                Constants.RequestId.UPLOAD_RESUME.ordinal());
        request = true;

        return request;
    }

    /**
     * Unlike create and update, this sends each entry's UploadQueueData, so the entries must carry
     * queue data. An empty list returns false.
     */
    public boolean retry(final Activity activity, final List<StorageEntry> seList) {

        boolean request = false;

        int numOfItems = seList.size();
        if (numOfItems > 0) {
            UploadQueueData[] arrayUploadDatas = new UploadQueueData[numOfItems];
            for (int i = 0; i < numOfItems; i++) {
                arrayUploadDatas[i] = seList.get(i).getUploadData();
            }

            ServiceInterface.uploadRestartQueueData(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_RETRY_ITEMS.ordinal(), arrayUploadDatas);
            request = true;
        }

        return request;
    }

    public boolean suspend(final Activity activity) {

        boolean request = false;

        // Only one suspend may be pending; while the handle is set this returns false without
        // calling the service.
        if (mRequestUploadSuspend == null) {
            mRequestUploadSuspend = ServiceInterface.uploadStopCloudStorage(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_SUSPEND.ordinal());
            request = true;
        }

        return request;
    }

    /**
     * Stops one entry by wrapping its queue data in a one-element array. It shares
     * mRequestUploadStop with the list variant, so a pending stop from either blocks both.
     */
    public boolean stop(final Activity activity, final StorageEntry se) {

        boolean request = false;

        if (mRequestUploadStop == null) {
            UploadQueueData[] uploadData = {
                    se.getUploadData()
            };

            mRequestUploadStop = ServiceInterface.uploadEjectCloudStorage(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_STOP.ordinal(), uploadData);
            request = true;
        }

        return request;
    }

    public boolean stop(final Activity activity, final List<StorageEntry> seList) {

        boolean request = false;

        // An empty list is not rejected here: the request goes out with a zero-length array and
        // the handle is still stored.
        if (mRequestUploadStop == null) {
            int numOfItem = seList.size();
            UploadQueueData[] uploadData = new UploadQueueData[numOfItem];
            for (int i = 0; i < numOfItem; i++) {
                uploadData[i] = seList.get(i).getUploadData();
            }

            mRequestUploadStop = ServiceInterface.uploadEjectCloudStorage(
                    activity.getApplicationContext(), mUploadHandler,
                    Constants.RequestId.UPLOAD_STOP.ordinal(), uploadData);
            request = true;
        }

        return request;
    }

    /**
     * Each list type has its own handle, so the three types can be pending together, but a second
     * request of the same type returns false until the first result arrives.
     */
    public boolean getList(final Activity activity, final Constants.StatusListType listType) {

        boolean request = false;

        // Any other StatusListType falls to default and sends nothing.
        switch (listType) {
            case UPLOAD_ALL:
                if (mRequestUploadAllList == null) {
                    mRequestUploadAllList = ServiceInterface.getUploadList(
                            activity.getApplicationContext(), mUploadHandler,
                            Constants.RequestId.GET_UPLOAD_LIST_ALL.ordinal(), listType.getType());
                    request = true;
                }
                break;
            case UPLOAD_NORMAL:
                if (mRequestUploadNormalList == null) {
                    mRequestUploadNormalList = ServiceInterface.getUploadList(
                            activity.getApplicationContext(), mUploadHandler,
                            Constants.RequestId.GET_UPLOAD_LIST_NORMAL.ordinal(),
                            listType.getType());
                    request = true;
                }
                break;
            case UPLOAD_FAILED:
                if (mRequestUploadFailedList == null) {
                    mRequestUploadFailedList = ServiceInterface.getUploadList(
                            activity.getApplicationContext(), mUploadHandler,
                            Constants.RequestId.GET_UPLOAD_LIST_FAILED.ordinal(),
                            listType.getType());
                    request = true;
                }
                break;
            default:
                break;
        }

        return request;
    }

    /**
     * Called on the handler's thread. The pending handle is cleared before the listener loop, so
     * it is released even when no live listener exists.
     */
    private void notifyListener(final UploadMethod key, final Message msg) {
        // References found cleared during the loop are removed after it, for the same reason as in
        // addLisener.
        List<WeakReference<UploadListener>> removeList = new ArrayList<WeakReference<UploadListener>>();

        UploadListener uploadListener;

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
            default:
                break;
        }

        // Each live listener gets its own call; the list and StorageEntry objects below are built
        // again for each listener, so listeners do not share them.
        for (WeakReference<UploadListener> refUploadListener : mListener) {
            uploadListener = refUploadListener.get();
            if (uploadListener != null) {
                switch (key) {
                    case SUSPEND:
                        mRequestUploadSuspend = null;
                        uploadListener.onUploadSuspend(msg.arg1);
                        break;
                    case STOP:
                        mRequestUploadStop = null;
                        uploadListener.onUploadStop(msg.arg1, (boolean[]) msg.obj);
                        break;
                    case LIST_ALL:
                    case LIST_NORMAL:
                    case LIST_FAILED:
                    {
                        // Casts msg.obj to the array the list reply carries; the loop below needs
                        // it to be non-null.
                        UploadQueueData[] uqds = (UploadQueueData[]) msg.obj;
                        List<StorageEntry> seList = new ArrayList<StorageEntry>();
                        boolean isUploading = false;

                        for (UploadQueueData uqd : uqds) {
                            // status 2: the item is currently being uploaded
                            if (uqd.getStatus() == Const.STATUS_UPLOAD_EXECUTE) {
                                isUploading = true;
                            }
                            seList.add(new StorageEntry(uqd));

                        }

                        switch (key) {
                            case LIST_ALL:
                                mRequestUploadAllList = null;
                                // When no item is in the uploading state, the recorded size is
                                // reset to 0. The all and normal lists do this; the failed list
                                // leaves the size unchanged.
                                if (!isUploading) {
                                    mUploadedFileSize = 0;
                                }
                                uploadListener.onUploadListAll(msg.arg1, seList);
                                break;
                            case LIST_NORMAL:
                                mRequestUploadNormalList = null;
                                if (!isUploading) {
                                    mUploadedFileSize = 0;
                                }
                                uploadListener.onUploadListNormal(msg.arg1, seList);
                                break;
                            case LIST_FAILED:
                                mRequestUploadFailedList = null;
                                uploadListener.onUploadListFailed(msg.arg1, seList);
                                break;
                        }
                        break;
                    }
                    case NEW:
                    case UPDATE:
                    {
                        StorageData storageData = (StorageData) msg.obj;
                        Log.d("UploadManager","Msg.arg1=:"+msg.arg1);
                        // Result codes -201, -4 and 0 record the uploaded item's cloud file size;
                        // any other code sets it to 0. For example, arg1 = 0 with a 2048-byte file
                        // sets the size to 2048, and arg1 = 1 sets it to 0. Because this runs
                        // inside the loop, the size keeps its old value when there is no live
                        // listener.
                        switch (msg.arg1) {
                            case -201:
                            case -4:
                            case 0:
                                mUploadedFileSize = storageData.getFileSize(Constants.StorageType.CURRENT_CLOUD.getType());
                                break;
                            default:
                                mUploadedFileSize = 0;
                            break;
                        }

                        switch (key) {
                            case NEW:
                                uploadListener.onUploadNew(msg.arg1, new StorageEntry(storageData));
                                break;
                            case UPDATE:
                                uploadListener
                                        .onUploadUpdate(msg.arg1, new StorageEntry(storageData));
                                break;
                        }
                        break;
                    }
                    // msg.obj is cast to a boolean array, one flag per item sent in the request.
                    case RETRY_ITEMS:
                        uploadListener.onUploadRetryItems(msg.arg1, (boolean[]) msg.obj);
                        break;
                    case RESUME:
                        uploadListener.onUploadResume(msg.arg1);
                        break;
                }
            } else {
                removeList.add(refUploadListener);
            }
        }

        for (WeakReference<UploadListener> ref : removeList) {
            mListener.remove(ref);
        }
        removeList.clear();
    }

    /**
     * Static, so it holds no reference to an outer instance; it reaches the manager through
     * getInstance.
     */
    private static class CloudStorageSdkUploadResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            UploadMethod key = null;

            // A message is matched only when both its kind (what) and the request-id ordinal in
            // arg2 fit, so a message of the right kind with another request's id is ignored. The
            // three list replies share one kind and are told apart by arg2 alone.
            if (msg.what == Const.MSG_CLOUD_UPLOAD_CREATE
                    && msg.arg2 == Constants.RequestId.UPLOAD_NEW.ordinal()) {
                key = UploadMethod.NEW;
            } else if (msg.what == Const.MSG_CLOUD_UPLOAD_CHANGE
                    && msg.arg2 == Constants.RequestId.UPLOAD_UPDATE.ordinal()) {
                key = UploadMethod.UPDATE;
            } else if (msg.what == Const.MSG_CLOUD_UPLOAD_RESTART_QUEUE
                    && msg.arg2 == Constants.RequestId.UPLOAD_RETRY_ITEMS.ordinal()) {
                key = UploadMethod.RETRY_ITEMS;
            } else if (msg.what == Const.MSG_CLOUD_UPLOAD_RESTART
                    && msg.arg2 == Constants.RequestId.UPLOAD_RESUME.ordinal()) {
                key = UploadMethod.RESUME;
            } else if (msg.what == Const.MSG_CLOUD_UPLOAD_STOP
                    && msg.arg2 == Constants.RequestId.UPLOAD_SUSPEND.ordinal()) {
                key = UploadMethod.SUSPEND;
            } else if (msg.what == Const.MSG_CLOUD_UPLOAD_EJECT
                    && msg.arg2 == Constants.RequestId.UPLOAD_STOP.ordinal()) {
                key = UploadMethod.STOP;
            } else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST
                    && msg.arg2 == Constants.RequestId.GET_UPLOAD_LIST_ALL.ordinal()) {
                key = UploadMethod.LIST_ALL;
            } else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST
                    && msg.arg2 == Constants.RequestId.GET_UPLOAD_LIST_NORMAL.ordinal()) {
                key = UploadMethod.LIST_NORMAL;
            } else if (msg.what == Const.MSG_CLOUD_GET_UPLOAD_LIST
                    && msg.arg2 == Constants.RequestId.GET_UPLOAD_LIST_FAILED.ordinal()) {
                key = UploadMethod.LIST_FAILED;
            }

            // Messages that match no request leave state and listeners untouched.
            if (key != null) {
                UploadManager.getInstance().notifyListener(key, msg);
            }

        }
    }
}
