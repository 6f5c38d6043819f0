/*
 * Callback a context implements to learn whether an internal file write succeeded.
 */
package jp.co.gartelor.takami.spline;

public interface AsyncWriteCallbacks {

	// ファイル書き込み完了通知用
	public void onPostExecute(boolean flg);
}
