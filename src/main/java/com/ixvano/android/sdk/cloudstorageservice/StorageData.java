/*
 * Holds what the SDK knows about one file or folder in four parallel slots. Each field is an array
 * indexed through index(), which turns the slot bit 1, 2, 4 or 8 into 0 to 3. addStorage marks
 * slots as present and wipes them, the setters fill them, and copySlot moves a whole slot, for
 * example the current cloud state into the downloaded one. isUpdated and hasDownloadInfo compare
 * or test slots, and getParentInfo derives a device parent from the path when none was set.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import java.io.File;
import java.io.Serializable;

import unnamed.UploadQueueManager;

/**
 * A file or folder as the SDK sees it, in up to four slots, one per bit of the slot argument:
 * 1 = the cloud item now, 2 = the cloud item when it was downloaded, 4 = the device file now,
 * 8 = the device file when it was downloaded. Each slot holds path, fid, size, time, folder flag,
 * hash, control type (a RET_* code), revision, state, parent and owner AP code.
 */
public class StorageData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Length of every per-slot array; index() returns at most SLOTS - 1.
	 */
	private static final int SLOTS = 4;

	/**
	 * Whether addStorage or copySlot has marked the slot as holding data. The getters do not check
	 * it, so an unmarked slot reads as nulls and zeros.
	 */
	private final boolean[] dataInfo = new boolean[SLOTS];
	private final String[] path = new String[SLOTS];
	private final String[] fid = new String[SLOTS];
	private final long[] fileSize = new long[SLOTS];
	private final long[] lastModified = new long[SLOTS];
	private final boolean[] folder = new boolean[SLOTS];
	private final String[] hash = new String[SLOTS];
	private final int[] controlType = new int[SLOTS];
	private final int[] revision = new int[SLOTS];
	private final int[] state = new int[SLOTS];
	private final StorageData[] parent = new StorageData[SLOTS];
	private final String[] ownerApCode = new String[SLOTS];

	/** The root folder of the cloud storage, owned by this application's AP code. */
	public static StorageData getCloudTopFolder() {
		StorageData data = new StorageData();
		// Only slot 1 is filled, because the cloud root has no device or download state.
		data.addStorage(1);
		data.setFolder(1, true);
		data.setFid(1, Const.h7);
		data.setPath(1, File.separator);
		data.setOwnerApCode(1, UploadQueueManager.apCode);
		return data;
	}

	/** A device file or folder, as it is now. */
	public static StorageData getDeviceInfo(String path) {
		File file = new File(path);
		StorageData data = new StorageData();
		data.addStorage(4);
		data.setFolder(4, file.isDirectory());
		// Only regular files get a size. Folders and paths that do not exist keep 0, and
		// java.io.File also reports 0 as their last-modified time.
		if (file.isFile()) {
			data.setFileSize(4, file.length());
		}
		data.setLastModified(4, file.lastModified());
		data.setPath(4, file.getAbsolutePath());
		return data;
	}

	/** True for the owner AP code of another application: such folders are listed without the index. */
	public static boolean isValidOwnerCode(String code) {
		return !isInvalidApCode(code) && !code.equals(UploadQueueManager.apCode);
	}

	/** True when an item carries no owner AP code, so no job may handle it. */
	public static boolean isInvalidApCode(String code) {
		return code == null || code.equals(Const.s2);
	}

	/**
	 * Accepts exactly one bit. A combined value such as 5 throws here, so only addStorage takes
	 * several slots at once.
	 */
	private static int index(int slot) {
		switch (slot) {
		case 1:
			return 0;
		case 2:
			return 1;
		case 4:
			return 2;
		case 8:
			return 3;
		default:
			throw new IllegalArgumentException("slot " + slot);
		}
	}

	/** Clears the slots of the given bits and marks them as holding data. */
	public void addStorage(int slots) {
		// Walks the bits 1, 2, 4 and 8, so addStorage(5) resets slots 1 and 4, which are indexes 0
		// and 2; bits above 8 are ignored rather than rejected.
		for (int bit = 1; bit <= 8; bit <<= 1) {
			if ((slots & bit) != 0) {
				int i = index(bit);
				dataInfo[i] = true;
				path[i] = null;
				fid[i] = null;
				fileSize[i] = 0;
				lastModified[i] = 0;
				folder[i] = false;
				hash[i] = null;
				controlType[i] = 0;
				revision[i] = 0;
				state[i] = 0;
				parent[i] = null;
				ownerApCode[i] = null;
			}
		}
	}

	/** Copies one slot into another. */
	public void copySlot(int from, int to) {
		int f = index(from);
		int i = index(to);
		dataInfo[i] = dataInfo[f];
		path[i] = path[f];
		fid[i] = fid[f];
		fileSize[i] = fileSize[f];
		lastModified[i] = lastModified[f];
		folder[i] = folder[f];
		hash[i] = hash[f];
		controlType[i] = controlType[f];
		revision[i] = revision[f];
		state[i] = state[f];
		// The parent object is shared between the two slots, not copied.
		parent[i] = parent[f];
		ownerApCode[i] = ownerApCode[f];
	}

	public boolean isDataInfo(int slot) {
		return dataInfo[index(slot)];
	}

	public String getPath(int slot) {
		return path[index(slot)];
	}

	public void setPath(int slot, String path) {
		this.path[index(slot)] = path;
	}

	public String getFileName(int slot) {
		String p = getPath(slot);
		// Keeps the text after the last separator, so /a/b.txt gives b.txt; a path without a
		// separator comes back whole because lastIndexOf returns -1.
		return p == null ? null : p.substring(p.lastIndexOf(File.separatorChar) + 1);
	}

	public String getFid(int slot) {
		return fid[index(slot)];
	}

	public void setFid(int slot, String fid) {
		this.fid[index(slot)] = fid;
	}

	public long getFileSize(int slot) {
		return fileSize[index(slot)];
	}

	public void setFileSize(int slot, long size) {
		fileSize[index(slot)] = size;
	}

	public long getLastModified(int slot) {
		return lastModified[index(slot)];
	}

	public void setLastModified(int slot, long time) {
		lastModified[index(slot)] = time;
	}

	public boolean isFolder(int slot) {
		return folder[index(slot)];
	}

	public boolean isFile(int slot) {
		return !isFolder(slot);
	}

	public void setFolder(int slot, boolean folder) {
		this.folder[index(slot)] = folder;
	}

	public String getHash(int slot) {
		return hash[index(slot)];
	}

	public void setHash(int slot, String hash) {
		this.hash[index(slot)] = hash;
	}

	public int getControlType(int slot) {
		return controlType[index(slot)];
	}

	public void setControlType(int slot, int code) {
		controlType[index(slot)] = code;
	}

	/** True when the item is gone: not found, or deleted. */
	public boolean isDelete(int slot) {
		int code = getControlType(slot);
		return code == Const.RET_NOT_FOUND || code == Const.RET_DELETED;
	}

	public int getRevision(int slot) {
		return revision[index(slot)];
	}

	public void setRevision(int slot, int revision) {
		this.revision[index(slot)] = revision;
	}

	/** The item's state: 1 or 3 checked, 2 refused by the scan, 0 or -1 not known yet. */
	public int checkState(int slot) {
		return state[index(slot)];
	}

	public void setState(int slot, int state) {
		this.state[index(slot)] = state;
	}

	public StorageData getParentInfo(int slot) {
		StorageData data = parent[index(slot)];
		// A device file's parent is the folder that holds it (the sample's Up button and its
		// deletion of downloaded files' folders ask for it).
		if (data == null && slot == 4 && path[index(4)] != null && new File(path[index(4)]).getParent() != null) {
			// Built fresh on every call and never stored, so it shows the disk as it is at the
			// time of the call; /sdcard/a/b.txt yields the folder /sdcard/a.
			data = getDeviceInfo(new File(path[index(4)]).getParent());
		}
		return data;
	}

	/** Sets the parent by its fid; null means no parent. */
	public void setParentFid(int slot, String parentFid) {
		// The parent built here holds only the fid in the same slot, so its path, size and other
		// fields stay empty.
		StorageData data = null;
		if (parentFid != null) {
			data = new StorageData();
			data.addStorage(slot);
			data.setFid(slot, parentFid);
		}
		parent[index(slot)] = data;
	}

	public String getOwnerApCode(int slot) {
		return ownerApCode[index(slot)];
	}

	public void setOwnerApCode(int slot, String code) {
		ownerApCode[index(slot)] = code;
	}

	/** True when the item carries its state at download time, kept in a meta file beside it. */
	public boolean hasDownloadInfo() {
		return isDataInfo(8);
	}

	/** True when the cloud item's revision differs from the one downloaded. */
	public boolean isUpdated() {
		// False unless both cloud slots are present; revisions 5 and 4 give true, and equal
		// revisions give false.
		return isDataInfo(1) && isDataInfo(2) && getRevision(1) != getRevision(2);
	}
}
