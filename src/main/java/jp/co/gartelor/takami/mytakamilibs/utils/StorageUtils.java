/*
 * Reports storage sizes in bytes from StatFs, for the data partition or a given path, with each
 * value capped at Integer.MAX_VALUE. The total is read once at class initialization and stays -1
 * if StatFs rejects the path.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

	private static final int TOTAL_SIZE = getTotalMem();

	private StorageUtils() {
	}

	private static int getTotalMem() {
		int s = -1;
		StatFs stat;
		try {
			stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			s = bytes(stat.getBlockSize(), stat.getBlockCount());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return s;

	}

	/** Block size times block count, held at Integer.MAX_VALUE where the int would overflow. */
	private static int bytes(long blockSize, long blocks) {
		// Multiplies in long before capping: 4,096-byte blocks × 1,000,000 blocks is
		// 4,096,000,000, which is returned as 2,147,483,647.
		return (int) Math.min(Integer.MAX_VALUE, blockSize * blocks);
	}

	public static int getTotalStrSize() {
		return TOTAL_SIZE;
	}

	public static int getUsableMem() throws Exception {
		int s;
		StatFs stat;

		try {
			stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

			// Free bytes available to the app.
			s = bytes(stat.getBlockSize(), stat.getAvailableBlocks());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// The error is rethrown as a plain Exception, so callers must catch Exception; the
			// original is only printed.
			throw new Exception();
		}
		return s;
	}

	public static int getUsableMem(String path) throws Exception {
		int s;
		StatFs stat;

		try {
			stat = new StatFs(path);

			s = bytes(stat.getBlockSize(), stat.getAvailableBlocks());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new Exception();
		}
		return s;
	}

}
