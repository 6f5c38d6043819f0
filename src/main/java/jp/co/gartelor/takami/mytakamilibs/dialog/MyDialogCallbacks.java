package jp.co.gartelor.takami.mytakamilibs.dialog;

/**
 * Dialog用のコールバック.
 *
 */
public interface MyDialogCallbacks {
	/**
	 * MyDialogFragmentでYesButtonを押したときに呼ばれる任意のメソッド
	 * @param tag DialogFragmentのTagが帰ってくるのでそれで判断してください
	 */
	public void onPositiveClick(String tag);
	/**
	 * MyYNDialogFragmentでNoButtonを押したときに呼ばれる任意のメソッド
	 * @param tag DialogFragmentのTagが帰ってくるのでそれで判断してください
	 */
	public void onNegativeClick(String tag);
	
	/**
	 * 
	 * My3WayDialogFragment用.ニュートラル(Neutral/Middle)ボタンを押したときに呼ばれる任意のメソッド 
	 */
	public interface My3WAYDialogCallbacks extends MyDialogCallbacks{
		/**
		 * My3WayDialogFragmentでNeutralButtonを押したときに呼ばれる任意のメソッド
		 * @param tag DialogFragmentのTagが帰ってくるのでそれで判断してください
		 */
		public void onNeutralClick(String tag);
	}
	
	/**
	 * MyEditTextDialogFragment用.
	 */
	public interface MyDialogEditCallbacks extends MyDialogCallbacks{
		/**
		 * 
		 * @param tag DialogFragmentにセットしたTAG
		 * @param text EditTextに入力された値
		 */
		public void onPositiveClickAndEditTextValue(String tag, String text);
	}
}
