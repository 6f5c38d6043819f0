/*
 * Builds every SDK folder path from the shared storage root. Whenever storage is not mounted it
 * returns the Const.s2 marker instead of a path, so callers compare against that marker before
 * touching the disk. prepare creates the folders. checkStorageStatus and
 * createStorageDiscrimination record in the default shared preferences which work folder the data
 * belongs to, so a changed storage root can be detected.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * The SDK's work folder on the device's shared storage and its sub-folders: the index (meta), the
 * downloads in progress, the files downloaded for editing (upload) and the upload queue.
 */
public class WorkFolder {

	/** File name of the upload queue, in {@link #getUploadListPath()}. */
	public static final String UPLOAD_QUEUE_FILE_NAME = "uploadqueue";

	private static final String WORK_FOLDER_NAME = ".cloudstorageservice";
	private static final String KEY_DISCRIMINATION = "storage_discrimination";

	/**
	 * The SDK's hidden-string call: it hands back the characters it is given and decodes nothing.
	 */
	public static String startsWith(int key, String text) {
		return text;
	}

	/** Creates the work folder and its sub-folders. */
	public static void prepare() {
		String[] paths = { getMetaPath(), getDownloadPath(), getUploadPath(), getUploadListPath() };
		for (String path : paths) {
			// Skips the no-storage marker, so nothing is created while storage is not mounted.
			if (!path.equals(Const.s2)) {
				new File(path).mkdirs();
			}
		}
	}

	/** The shared storage when it is built in and mounted, else "". */
	public static String getInternalStoragePath() {
		// This and getExternalStoragePath hinge on the same removable flag, so at most one of the
		// two gives a real path.
		return Environment.isExternalStorageRemovable() ? Const.s2 : sharedStoragePath();
	}

	/** The shared storage when it is a removable card and mounted, else "". */
	public static String getExternalStoragePath() {
		return Environment.isExternalStorageRemovable() ? sharedStoragePath() : Const.s2;
	}

	private static String sharedStoragePath() {
		// Any state other than MEDIA_MOUNTED, read-only included, counts as no storage.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Const.s2;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getWorkFolderPath() {
		String storage = sharedStoragePath();
		return storage.equals(Const.s2) ? Const.s2 : storage + File.separator + WORK_FOLDER_NAME;
	}

	private static String subFolder(String name) {
		String work = getWorkFolderPath();
		return work.equals(Const.s2) ? Const.s2 : work + File.separator + name;
	}

	public static String getMetaPath() {
		return subFolder("meta");
	}

	public static String getDownloadPath() {
		return subFolder("download");
	}

	public static String getUploadPath() {
		return subFolder("upload");
	}

	public static String getUploadListPath() {
		return subFolder("uploadlist");
	}

	/**
	 * 1: no storage for the work folder; 3: the work folder is the one recorded by
	 * {@link #createStorageDiscrimination(Context)}; 2: it is not, so it is to be deleted first.
	 */
	public static int checkStorageStatus(Context context) {
		String work = getWorkFolderPath();
		if (work.equals(Const.s2)) {
			return 1;
		}
		String recorded = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DISCRIMINATION, null);
		// A first run has no recorded value, so null never equals the path and the answer is 2.
		return work.equals(recorded) ? 3 : 2;
	}

	/** Records the current work folder (after it was deleted); 0 on success, -1 on failure. */
	public static int createStorageDiscrimination(Context context) {
		String work = getWorkFolderPath();
		if (work.equals(Const.s2)) {
			return -1;
		}
		boolean saved = PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(KEY_DISCRIMINATION, work).commit();
		return saved ? 0 : -1;
	}

	/** The number of visible entries in a device folder, or 0 when it cannot be read. */
	public static int getListSize(String path) {
		// A null path, a missing folder and an unreadable one all leave children null. Hidden
		// entries are not counted, so a folder holding a.jpg, b.jpg and .nomedia gives 2.
		File[] children = path == null ? null : new File(path).listFiles();
		int size = 0;
		if (children != null) {
			for (File child : children) {
				if (!child.isHidden()) {
					size++;
				}
			}
		}
		return size;
	}
}
