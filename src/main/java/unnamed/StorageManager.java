/*
 * Keeps six process-wide counted partial wake locks, each chosen by an int type code, and offers
 * helpers for file modification time, free space and sorting a file list. initWakeLocks must run
 * with a non-null Context before acquireWakeLock or releaseWakeLock; until then those return
 * false. Each WakeLockCounter takes the system wake lock on its first acquire and frees it when
 * its count returns to zero. Sorting state is per instance: sortFiles stores the key and direction
 * in fields that the inner FileComparator reads during Collections.sort.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.os.StatFs;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StorageManager {

	/**
	 * Tags handed to newWakeLock, one per counter built in initWakeLocks.
	 */
	private static final String LOCK_TAG_DOWNLOAD = new String(WorkFolder.startsWith(-44, ""));
	private static final String LOCK_TAG_SYNC = new String(WorkFolder.startsWith(43, ""));
	private static final String LOCK_TAG_SCAN = new String(WorkFolder.startsWith(2867, ""));
	private static final String LOCK_TAG_BACKUP = new String(WorkFolder.startsWith(9, ""));
	private static final String LOCK_TAG_CLEANUP = new String(WorkFolder.startsWith(247, ""));
	public static final String LOCK_TAG_UPLOAD = new String(Const.substring("", 2193));

	/**
	 * Type codes for acquireWakeLock and releaseWakeLock, mapped in this order to the upload,
	 * download, sync, scan, backup and cleanup counters.
	 */
	public static final int TYPE_B = 1;
	public static final int TYPE_U = 2;
	public static final int TYPE_V = 3;
	public static final int TYPE_Q = 4;
	public static final int TYPE_P = 5;
	public static final int TYPE_A = 6;
	/**
	 * TYPE_D reaches the default branch of both switches and yields false; TYPE_X has the same
	 * value as TYPE_B, so it selects the upload counter.
	 */
	public static final int TYPE_D = -1;
	public static final int TYPE_X = 1;

	/**
	 * Static, so one counter per type is shared by every caller in the process; all stay null
	 * until initWakeLocks builds them.
	 */
	private static WakeLockCounter uploadWakeLock = null;
	private static WakeLockCounter downloadWakeLock = null;
	private static WakeLockCounter syncWakeLock = null;
	private static WakeLockCounter scanWakeLock = null;
	private static WakeLockCounter backupWakeLock = null;
	private static WakeLockCounter cleanupWakeLock = null;

	/**
	 * Written by sortFiles and read by FileComparator on every comparison.
	 */
	public int sortKey;
	private int sortDirection;

	/**
	 * Returns -1 for a null or empty path, otherwise File.lastModified, which is 0 when the file
	 * does not exist.
	 */
	public static long getLastModified(String path) {
		long lastModified = 0;

		try {
			if (path == null || path.equals(Const.EMPTY)) {
				Logger.warn(new String(WorkFolder.startsWith(297, "")));
				return -1L;
			}

			File f = new File(path);

			lastModified = f.lastModified();
		} catch (StorageGuardException e) {}

		return lastModified;
	}

	/**
	 * Returns the free bytes on the work folder's file system, or -1 when the work folder path is
	 * empty.
	 */
	public static long getFreeSpace() {
		long length = 0;

		try {
			String workFolderPath = WorkFolder.getWorkFolderPath();

			if (workFolderPath.equals(Const.EMPTY)) {
				Logger.warn(new String(Const.substring("", 6)));
				return -1L;
			}

			StatFs stat = new StatFs(workFolderPath);

			// The long cast makes the product 64-bit: 4096-byte blocks times 1,000,000 free blocks
			// is 4,096,000,000, beyond the int limit of 2,147,483,647.
			length = stat.getBlockSize() * (long) stat.getAvailableBlocks();
		} catch (StorageGuardException e) {}

		return length;
	}

	/**
	 * Returns true once the chosen counter's acquire has run, which does not always mean a new
	 * system wake lock was taken. Returns false, with a warning, for an unknown type or a counter
	 * initWakeLocks has not built yet.
	 */
	public static boolean acquireWakeLock(int type) {
		boolean result = false;

		try {
			boolean r = true;

			switch (type) {
			case TYPE_B:
				if (uploadWakeLock != null) {
					uploadWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			case TYPE_U:
				if (downloadWakeLock != null) {
					downloadWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			case TYPE_V:
				if (syncWakeLock != null) {
					syncWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			case TYPE_Q:
				if (scanWakeLock != null) {
					scanWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			case TYPE_P:
				if (backupWakeLock != null) {
					backupWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			case TYPE_A:
				if (cleanupWakeLock != null) {
					cleanupWakeLock.acquire();
				} else {
					r = false;
				}
				break;

			default:
				Logger.error(new String(Const.substring("", 26)));
				r = false;
				break;
			}

			if (!r) {
				Logger.warn(new String(WorkFolder.startsWith(38, "")));
			}

			result = r;
		} catch (StorageGuardException e) {}

		return result;
	}

	/**
	 * Builds only the counters that are still null, so later calls with another Context keep the
	 * existing ones. The upload, scan, backup and cleanup counters count nested acquires; the
	 * download and sync counters ignore an acquire made while held.
	 */
	public static void initWakeLocks(Context context) {
		if (context == null) {
			return;
		}

		if (uploadWakeLock == null) {
			uploadWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_UPLOAD, true);
		}

		if (downloadWakeLock == null) {
			downloadWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_DOWNLOAD, false);
		}

		if (syncWakeLock == null) {
			syncWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_SYNC, false);
		}

		if (scanWakeLock == null) {
			scanWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_SCAN, true);
		}

		if (backupWakeLock == null) {
			backupWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_BACKUP, true);
		}

		if (cleanupWakeLock == null) {
			cleanupWakeLock = new WakeLockCounter(context, PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG_CLEANUP, true);
		}
	}

	/**
	 * Mirrors acquireWakeLock, with the same false results; each acquire needs a release of the
	 * same type before a reentrant counter frees the system lock.
	 */
	public static boolean releaseWakeLock(int type) {
		boolean result = false;

		try {
			boolean r = true;

			switch (type) {
			case TYPE_B:
				if (uploadWakeLock != null) {
					uploadWakeLock.release();
				} else {
					r = false;
				}
				break;

			case TYPE_U:
				if (downloadWakeLock != null) {
					downloadWakeLock.release();
				} else {
					r = false;
				}
				break;

			case TYPE_V:
				if (syncWakeLock != null) {
					syncWakeLock.release();
				} else {
					r = false;
				}
				break;

			case TYPE_Q:
				if (scanWakeLock != null) {
					scanWakeLock.release();
				} else {
					r = false;
				}
				break;

			case TYPE_P:
				if (backupWakeLock != null) {
					backupWakeLock.release();
				} else {
					r = false;
				}
				break;

			case TYPE_A:
				if (cleanupWakeLock != null) {
					cleanupWakeLock.release();
				} else {
					r = false;
				}
				break;

			default:
				Logger.error(new String(Const.substring("", 20)));
				r = false;
				break;
			}

			if (!r) {
				Logger.warn(new String(Const.substring("", -25)));
			}

			result = r;
		} catch (StorageGuardException e) {}

		return result;
	}

	public final int getSortKey() {
		return sortKey;
	}

	public final int getSortDirection() {
		return sortDirection;
	}

	public final void setSortDirection(int sortDirection) {
		try {
			this.sortDirection = sortDirection;
		} catch (StorageGuardException e) {}
	}

	/**
	 * Sorts list in place. It returns early, leaving the list and the stored key and direction
	 * unchanged, unless order is 1 or -1 and sortKey is 1, 2, 4 or 8.
	 */
	public void sortFiles(int sortKey, ArrayList<StorageData> list, int order) {
		if (list == null || (order != 1 && order != -1)) {
			Logger.warn(new String(WorkFolder.startsWith(75, "")));
			return;
		}

		if (sortKey != 1 && sortKey != 4 && sortKey != 2 && sortKey != 8) {
			Logger.warn(new String(WorkFolder.startsWith(68, "")));
			return;
		}

		// Both values must be stored before Collections.sort, because FileComparator reads them
		// through the getters during the sort.
		setSortKey(sortKey);

		setSortDirection(order);

		Collections.sort(list, new FileComparator());
	}

	/**
	 * A non-static inner class, so it reads the enclosing instance's sortKey and sortDirection.
	 */
	private class FileComparator implements Comparator {
		public FileComparator() {}

		@Override
		public int compare(Object o1, Object o2) {
			int i = 0;

			try {
				i = compareFiles((StorageData) o1, (StorageData) o2);
			} catch (StorageGuardException e) {}

			return i;
		}

		/**
		 * Entries with the same isFolder result are ordered by getFileName times the direction;
		 * otherwise the folder comes first for direction 1 and last for -1. With direction -1 and
		 * only fd1 a folder, the result is -1 * -1 = 1, so fd1 goes after fd2.
		 */
		public int compareFiles(StorageData fd1, StorageData fd2) {
			if (fd1.isFolder(getSortKey()) == fd2.isFolder(getSortKey())) {
				return getSortDirection() * fd1.getFileName(getSortKey()).compareTo(fd2.getFileName(getSortKey()));
			}

			if (fd1.isFolder(getSortKey())) {
				return getSortDirection() * -1;
			} else {
				return getSortDirection() * 1;
			}
		}
	}

	public final void setSortKey(int sortKey) {
		try {
			this.sortKey = sortKey;
		} catch (StorageGuardException e) {}
	}

	/**
	 * Wraps one PowerManager wake lock with a hold count; acquire and release are synchronized, so
	 * the count stays consistent across threads.
	 */
	static class WakeLockCounter {

		private PowerManager.WakeLock wakeLock;
		private boolean reentrant;
		private final String tag;
		private int count;

		/**
		 * context must be non-null, since its getSystemService result is used directly to build
		 * the wake lock.
		 */
		public WakeLockCounter(Context context, int type, String tag, boolean reentrant) {
			this.wakeLock = null;
			this.count = 0;
			this.reentrant = false;

			PowerManager powerManager = (PowerManager) context.getSystemService(new String(Const.substring("", 6)));
			this.wakeLock = powerManager.newWakeLock(type, tag);
			this.reentrant = reentrant;
			this.tag = tag;
		}

		/**
		 * At count 0, acquire takes the system wake lock and sets count to 1. While the lock is
		 * held, a reentrant counter increments and a non-reentrant one does nothing, so its count
		 * never passes 1.
		 */
		public synchronized void acquire() {
			if (this.wakeLock != null) {
				if (this.count > 0) {
					if (this.reentrant) {
						this.count++;
					}
				} else {
					this.count = 1;
					this.wakeLock.acquire();
				}
			} else {
				Logger.error(new String(WorkFolder.startsWith(110, "")));
			}
		}

		/**
		 * Only the step from count 1 to 0 frees the system lock. A reentrant counter acquired
		 * three times needs three releases: 3 to 2, 2 to 1, then the lock is freed. A release at 0
		 * logs an error and leaves the count at 0.
		 */
		public synchronized void release() {
			if (this.wakeLock != null) {
				if (this.count > 1) {
					if (this.reentrant) {
						this.count--;
					}
				} else if (this.count == 1) {
					this.count = 0;
					this.wakeLock.release();
				} else {
					Logger.error(new String(WorkFolder.startsWith(-39, "")));
					this.count = 0;
				}
			} else {
				Logger.error(new String(WorkFolder.startsWith(44, "")));
			}
		}
	}
}
