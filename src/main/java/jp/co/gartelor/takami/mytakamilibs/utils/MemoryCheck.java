/*
 * Reads Java heap figures from Runtime and native heap figures from Debug, then logs or formats
 * them in kilobytes. memoryInfo logs one snapshot and raises the static peaks javaMax and
 * nativeMax when current use is higher. maxUsedShowMemory logs those peaks, which read 0 until
 * memoryInfo has run.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

/**
 * メモリ使用状況取得
 */
public class MemoryCheck {

	private MemoryCheck() {
	}

	private static final String TAG = "MemoryCheck";

	private static final String TAG_JAVA = "JavaHeap";

	private static final String MSG = "MaxUsedSize";

	private static final String TAG_LINUX = "NativeHeap";

	private static final String JAVA_MAX = "JavaHeapMaxUsed";

	private static final String NATIVE_MAX = "NativeHeapMaxUserd";

	private static Runtime runtime = Runtime.getRuntime();

	private static long nativeMax;

	private static long javaMax;

	private static String INFO_STR = "JavaHeap:[%d]KB" + "\nNative:[%d]KB";

	/**
	 * 端末最大メモリを取得
	 * 
	 * @param con
	 * @return アプリが利用可能なメモリバイト
	 */
	public static long getMaxMemory(Context con) {
		final ActivityManager am = ((ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE));
		final int mem = am.getMemoryClass();
		// getMemoryClass is in megabytes, so 256 becomes 268,435,456 bytes.
		return mem * 1024 * 1024;
	}

	/**
	 * 最大メモリ使用状況ログを出力
	 */
	public static void maxUsedShowMemory() {
		MyLog.i(TAG, MSG);
		MyLog.i(TAG, JAVA_MAX + javaMax + "[KB]");
		MyLog.i(TAG, NATIVE_MAX + nativeMax + "[KB]");
	}

	static public String getMemoryInfo() {

		int mMem = (int) (runtime.totalMemory() / 1024);
		int fMen = (int) (runtime.freeMemory() / 1024);
		// Used Java heap is allocated heap minus free heap; for example, 64,000 KB total with
		// 16,000 KB free gives 48,000 KB.
		long UseNomMem = mMem - fMen;

		long nMem = Debug.getNativeHeapAllocatedSize() / 1024;

		return String.format(INFO_STR, UseNomMem, nMem);

	}

	public static void memoryInfo(String... args) {

		// Only the first argument is logged, as a label ahead of the snapshot; any further
		// arguments are ignored.
		if (args.length > 0) {
			MyLog.d(TAG + "java", args[0]);
		}

		// Javaメモリ
		MyLog.i(TAG, "--------" + TAG_JAVA + "---------------");
		int totalMem = (int) (runtime.totalMemory() / 1024);
		MyLog.i(TAG_JAVA, "TotaMemory[KB]" + totalMem);

		int freeMem = (int) (runtime.freeMemory() / 1024);
		MyLog.i(TAG_JAVA, "FreeMemory[KB]" + freeMem);

		long mem = totalMem - freeMem;
		MyLog.i(TAG_JAVA, "UsedMemory[KB]" + mem);

		int maxMem = (int) (runtime.maxMemory() / 1024);
		MyLog.i(TAG_JAVA, "MaxMemory[KB]" + maxMem);

		if (javaMax < mem) {
			javaMax = mem;
		}

		MyLog.i(TAG, "--------" + TAG_LINUX + "---------------");
		long mems = Debug.getNativeHeapSize();
		MyLog.i(TAG_LINUX, "TotalMemory[KB]" + mems / 1024);

		mems = Debug.getNativeHeapAllocatedSize();
		MyLog.i(TAG_LINUX, "UsedMemory[KB]" + mems / 1024);

		// mem is reused here for the native free size, and nativeMax below compares allocated
		// bytes converted to KB.
		mem = (int) Debug.getNativeHeapFreeSize();
		MyLog.i(TAG_LINUX, "FreeMemory[KB]" + mem / 1024);

		if (nativeMax < mems / 1024) {
			nativeMax = mems / 1024;
		}

	}

}
