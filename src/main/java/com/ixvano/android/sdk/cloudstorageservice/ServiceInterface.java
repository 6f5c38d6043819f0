package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import unnamed.CloudStorageOps;
import unnamed.ConfigKeys;
import unnamed.Logger;
import unnamed.StorageException2;
import unnamed.StorageManager;
import unnamed.StorageTransferThread;
import unnamed.UploadQueueManager;

/**
 * Service Interface for Cloud Storage Service Library
 */
public class ServiceInterface {
    /**
     * Abort a process of execution in progress.
     * 
     * @param context the Application Context
     * @param handler the Handler to notify the acknowledge message, or null.
     * @param reference the Application defined reference value for this task.
     * @param target the object returned by the function whose process is to be aborted.
     */
    public static void cancel(Context context, Handler handler, int reference, Object target)
    {
        boolean notify = true;
        
        if (target instanceof Integer) {
            UploadQueueManager.requestCancel(context, handler, reference, target);
            notify = false;
        } else if (target instanceof CloudStorageOps) {
            ((CloudStorageOps) target).cancel();
        } else if (target instanceof StorageTransferThread) {
            ((StorageTransferThread) target).cancel();
        } else {
            Logger.log(new StringBuilder().append(Const.substring("", 66)).append(target).toString());
        }
        
        if ((handler != null) && notify) {
            notifyHandler(handler, reference, 0, 1);
        }
    }
    
    /**
     * Change the file/folder name in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param fileData the File/Folder to change
     * @param fileName the name to change to
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object changeCloudStorageFile(Context context, Handler notifyTarget, int reference, StorageData fileData, String fileName)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();
            
            if (!ops.change(context, notifyTarget, reference, fileData, fileName)) {
                ops = null;
                Logger.warn(WorkFolder.startsWith(-67, ""));
            }
        } catch (StorageException2 ex) {
            ops = null;
        }
        
        return ops;
    }

    /**
     * Copy the file/folder to the specified folder in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param fileSet array of files/folders to copy.
     * @param folderData destination folder.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object copyCloudStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] fileSet, StorageData folderData)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();

            if (!ops.copy(context, notifyTarget, reference, fileSet, folderData)) {
                ops = null;
                Logger.warn(Const.substring("", 146));
            }

        } catch (StorageException2 ex) {
            ops = null;
        }

        return ops;
    }

    /**
     * Create a folder with specified file data.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param folderData the folder data of parent
     * @param folderName the name of new folder
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object createCloudStorageFolder(Context context, Handler notifyTarget, int reference, StorageData folderData, String folderName)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();
            
            if (!ops.createFolder(context, notifyTarget, reference, folderData, folderName)) {
                ops = null;
                Logger.warn(WorkFolder.startsWith(48, ""));
            }
        } catch (StorageException2 ex) {
            ops = null;
        }

        return ops;
    }

    /**
     * Delete a file/folder in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param files the array of files/folders to delete.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object deleteCloudStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] files)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();

            if (!ops.delete(context, notifyTarget, reference, files)) {
                ops = null;
                Logger.warn(WorkFolder.startsWith(203, ""));
            }

        } catch (StorageException2 ex) {
            ops = null;
        }

        return ops;
    }

    /**
     * Delete a file/folder in the device storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param contentList the array of files/folders to delete.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object deleteDeviceStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] contentList)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startPrepareDelete(notifyTarget, reference, contentList)) {
                thread = null;
                Logger.warn(WorkFolder.startsWith(81, ""));
            }
        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Delete the work folder in the device storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object deleteWorkFolder(Context context, Handler notifyTarget, int reference)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startVerifyPaths(notifyTarget, reference)) {
                thread = null;
                Logger.warn(WorkFolder.startsWith(88, ""));
            } else {
                // Cleanup queue information
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.remove(ConfigKeys.KEY_UPLOAD_QUEUE);
                editor.commit();

                UploadQueueManager.clearQueue();
            }
            
        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Download files/directories from the cloud storage to the specified directory in the local device.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param downloadType the type of the download.
     * @param contentList the input array of content to download
     * @param isRecursive true if the files in the specified directory including sub-directory are requested.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object downloadCloudStorage(Context context, Handler notifyTarget, int reference, int downloadType, StorageData[] contentList, boolean isRecursive)
    {
        Object process;

        try {
            process = UploadQueueManager.startBatch(context, notifyTarget, reference, downloadType, contentList, isRecursive);
            if (process == null) {
                Logger.warn(Const.substring("", 697));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Notify the notifyTarget with the result and the reference from the original request.
     * 
     * @param notifyTarget the application Handler to notify the acknowledge message.
     * @param reference the Application defined reference value for this task.
     * @param result the result of the requested process
     * @param what the message code
     */
    private static void notifyHandler(Handler notifyTarget, int reference, int result,
            int what)
    {
        try {
            Message message = new Message();
            message.arg1 = result;
            message.arg2 = reference;
            message.obj = null;
            message.what = what;
            notifyTarget.sendMessage(message);
        } catch (StorageException2 ex) {
        }
    }

    /**
     * Get the capacity information of the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getCloudStorageCapacity(Context context, Handler notifyTarget, int reference)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();

            if (!ops.getCapacity(context, notifyTarget, reference)) {
                ops = null;
                Logger.warn(Const.substring("", 2451));
            }
        } catch (StorageException2 ex) {
            ops = null;
        }

        return ops;
    }

    /**
     * Download the files/folders in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param downloadList the content list set to download
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getCloudStorageFile(Context context, Handler notifyTarget, int reference, StorageData downloadList[])
    {
        Object process;

        try {
            process = UploadQueueManager.createFolders(context, notifyTarget, reference, downloadList);
            if (process == null) {
                Logger.warn(Const.substring("", 6));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Get the files/folders in the specified directory in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param position index for seeking a beginning record
     * @param folder the directory in cloud storage to list.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getCloudStorageInfo(Context context, Handler notifyTarget, int reference, int position, boolean listSize, StorageData folder, int collection)
    {
        Object process;

        try {
            if ((folder != null) && (!StorageData.isValidOwnerCode(folder.getOwnerApCode(1)))) {
                process = UploadQueueManager.transfer(context, notifyTarget, reference, position, listSize, folder, collection);
            } else {
                process = UploadQueueManager.transferDirect(context, notifyTarget, reference, position, true, folder, collection);
            }
            
            if (process == null) {
                process = null;
                Logger.warn(Const.substring("", 3));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Retrieve the downloading file/folder information.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param downloadList the items to retrieve.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getDeviceStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] downloadList)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startUpdateFiles(notifyTarget, reference, downloadList)) {
                thread = null;
                Logger.warn(Const.substring("", -6));
            }
        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Get the files/folders in the specified directory in the device storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param startingPoint index for seeking a beginning record
     * @param parentDirectory the folder in device storage to list.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getDeviceStorageInfo(Context context, Handler notifyTarget, int reference, int startingPoint, StorageData parentDirectory, int step)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startListFolder(notifyTarget, reference, startingPoint, parentDirectory, step)) {
                thread = null;
                Logger.warn(Const.substring("", 855));
            }
        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Retrieve the information of downloaded files/folders in the local device.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param position index for seeking a beginning record
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getDownloadedFileInfo(Context context, Handler notifyTarget, int reference, int position)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startListDownloaded(notifyTarget, reference, position)) {
                thread = null;
                Logger.warn(WorkFolder.startsWith(149, ""));
            }

        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Retrieve the information of the current status of the downloading file/folder.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getDownloadStatus(Context context, Handler notifyTarget, int reference)
    {
        Object process;

        try {
            process = UploadQueueManager.requestStatus(context, notifyTarget, reference);
            if (process == null) {
                Logger.warn(WorkFolder.startsWith(77, ""));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Retrieve the information of uploading file/folder.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param position index for seeking a beginning record
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object getUploadList(Context context, Handler notifyTarget, int reference, int position)
    {
        Object process;

        try {
            process = UploadQueueManager.getQueueItems(context, notifyTarget, reference, position);
            if (process == null) {
                process = null;
                Logger.warn(Const.substring("", 1525));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Initialize the library.
     * 
     * @param context the Application Context
     * @param params initialization info.
     * @param ownerApCode the owner AP code of the application
     * @return a Return Code.
     */
    public static int initialize(Context context, UserAgentParam params,
            String ownerApCode)
    {
        int result = UploadQueueManager.setUserAgent(params, ownerApCode);

        if (result == 0) {
            StorageManager.initWakeLocks(context);
            WorkFolder.prepare();
        }

        return result;
    }

    /**
     * Move the file/folder to the specified folder in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param fileData the File/Folder to move
     * @param folderData the destination folder
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object moveCloudStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] fileData, StorageData folderData)
    {
        CloudStorageOps ops;

        try {
            ops = new CloudStorageOps();
            
            if (!ops.move(context, notifyTarget, reference, fileData, folderData)) {
                ops = null;
                Logger.warn(WorkFolder.startsWith(-11, ""));
            }
            
        } catch (StorageException2 ex) {
            ops = null;
        }

        return ops;
    }

    /**
     * Move file/folders in the device storage to the specified directory.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param fileSet the array of files/folders to move
     * @param targetFolder the destination folder in the device storage.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object moveDeviceStorageFile(Context context, Handler notifyTarget, int reference, StorageData[] fileSet, StorageData targetFolder)
    {
        StorageTransferThread thread;

        try {
            thread = new StorageTransferThread();

            if (!thread.startMoveIntoFolder(notifyTarget, reference, fileSet, targetFolder)) {
                thread = null;
                Logger.warn(Const.substring("", 177));
            }
        } catch (StorageException2 ex) {
            thread = null;
        }

        return thread;
    }

    /**
     * Search the cloud storage by using the specified key.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param searchKey string for search for file name
     * @param baseFolder the folder in cloud storage to search in.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object searchCloudStorageFile(Context context, Handler notifyTarget, int reference, String searchKey, StorageData baseFolder)
    {
        Object process;

        try {
            process = UploadQueueManager.downloadFile(context, notifyTarget, reference, searchKey, baseFolder);
            if (process == null) {
                process = null;
                Logger.warn(WorkFolder.startsWith(6, ""));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Notify the access token to the library.
     * 
     * @param context the Application Context
     * @param accessToken OAuth AccessToken
     * @return a Return Code.
     */
    public static int setAccessToken(Context context, String accessToken)
    {
        int result = 0;

        try {
            if ((accessToken == null) || accessToken.equals(Const.UNSET_TOKEN)) {
                result = -2;
            } else {
                UploadQueueManager.setUploadPath(context, accessToken);
            }
        } catch (StorageException2 ex) {
        }

        return result;
    }

    /**
     * Upload the update of the files in the cloud storage from the local device storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param updateList the input array of files to update
     * @param autoStart true to start the upload queue at once.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadChangeCloudStorage(Context context, Handler notifyTarget, int reference, StorageData[] updateList, boolean autoStart)
    {
        Object process;

        try {
            process = UploadQueueManager.downloadFiles(context, notifyTarget, reference, updateList, autoStart);
            if (process == null) {
                Logger.warn(Const.substring("", 6));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Upload the files/directories from the local device to the specified directory in the cloud storage.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param toUpload the input array of content to upload
     * @param targetFolder the folder in cloud storage to upload in.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadCreateCloudStorage(Context context, Handler notifyTarget, int reference, StorageData[] toUpload, StorageData targetFolder, boolean autoStart)
    {
        Object process;

        try {
            process = UploadQueueManager.uploadFiles(context, notifyTarget, reference, toUpload, targetFolder, autoStart);
            if (process == null) {
                Logger.warn(WorkFolder.startsWith(147, ""));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Terminate a queued upload task.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param stopList list of the upload task to stop.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadEjectCloudStorage(Context context, Handler notifyTarget, int reference, UploadQueueData[] stopList)
    {
        Object process;

        try {
            process = UploadQueueManager.removeItems(context, notifyTarget, reference, stopList);
            if (process == null) {
                Logger.warn(WorkFolder.startsWith(63, ""));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Reload the upload queue information and resume the upload.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadRestartCloudStorage(Context context, Handler notifyTarget, int reference)
    {
        Object process;

        try {
            process = UploadQueueManager.resumeQueue(context, notifyTarget, reference);
            if (process == null) {
                Logger.warn(Const.substring("", 29));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Set the upload queue information.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @param list the upload queue information.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadRestartQueueData(Context context, Handler notifyTarget, int reference, UploadQueueData list[])
    {
        Object process;

        try {
            process = UploadQueueManager.retryItems(context, notifyTarget, reference, list);
            if (process == null) {
                Logger.warn(Const.substring("", 155));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }

    /**
     * Cancel the current upload process.
     * 
     * @param context the Application Context
     * @param reference the Application defined reference value for this task.
     * @return the Field object of the asynchronous process, or null if failed.
     */
    public static Object uploadStopCloudStorage(Context context, Handler notifyTarget, int reference)
    {
        Object process;

        try {
            process = UploadQueueManager.requestCancelCurrent(context, notifyTarget, reference);
            if (process == null) {
                Logger.warn(Const.substring("", -23));
            }
        } catch (StorageException2 ex) {
            process = null;
        }

        return process;
    }
}
