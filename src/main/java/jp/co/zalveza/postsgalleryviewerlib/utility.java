/*
 * Static helpers that join strings, check whether an active network is connected, and judge heap
 * use. The heap check logs the native and Java heap sizes and compares their sum with a share of
 * the maximum Java heap.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.util.Log;

public class utility {

	/**
	 * 配列の結合
	 * @param ary 文字列の配列
	 * @param separator 区切り文字
	 * @return　結合後の文字列
	 */
	public static String join(String[] ary, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : ary) { sb.append(part).append(separator); }
		// For example, {"a","b"} with "," builds "a,b," and then drops the last separator, giving
		// "a,b". With a non-empty separator, the array needs at least one element, or the end
		// index is negative and substring throws.
		return sb.substring(0, sb.length()-separator.length());
	}
	
	/**
	 * ネットワーク接続状態を調べる
	 * @param context
	 * @return 接続状況(boolean) 
	 */
	public static boolean networkIsConnected(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    // Returns false when there is no active network; otherwise returns that network's
	    // connected state.
	    return ni != null ? cm.getActiveNetworkInfo().isConnected() : false;
	}

	/**
	 * ヒープメモリの監視
	 * @return 使用量がしきい値を超えていればtrue
	 */
	public static boolean monitorHeap() {
		float maxPercentage = 0.8f;	// 使用量を最大量の何パーセンテージまでにするか
		
		// ネイティブヒープ
		int nativeHeap = (int)(Debug.getNativeHeapAllocatedSize() / 1024l);

		// Javaヒープ
		Runtime rt = Runtime.getRuntime();
		int javaHeap =(int)((rt.totalMemory() - rt.freeMemory()) / 1024L);
		// 最大ヒープサイズ[kb] // OutOfMemoryErrorが出るサイズ
		int maxJavaHeap =(int)( rt.maxMemory() / 1024L );
		
		Log.d("monitorHeap", "--ヒープログここから-------");
		Log.d("monitorHeap", "nativeHeap[kb]:" + Integer.toString(nativeHeap));
		Log.d("monitorHeap", "javaHeap[kb]:" + Integer.toString(javaHeap));
		Log.d("monitorHeap", "maxJavaHeap[kb]:" + Integer.toString(maxJavaHeap));
		Log.d("monitorHeap","--ヒープログここまで-------");
		
		// All sizes are in KB from dividing by 1024. The sum of native and Java use is compared
		// with 80% of the maximum Java heap; e.g. a maximum of 65536 KB gives a threshold of
		// 52428, as the int cast drops the fraction.
		int apprHeapSize = nativeHeap + javaHeap;
		int threshold = (int) (maxJavaHeap * maxPercentage);
		return apprHeapSize > threshold;
	}
}
