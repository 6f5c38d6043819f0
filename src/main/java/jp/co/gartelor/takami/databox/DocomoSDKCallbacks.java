package jp.co.gartelor.takami.databox;

/**
 * Implemented by the activity that hosts CloudStorageFragment; the fragment reports the SDK's
 * start, the sign-in and the end of an upload of a changed file through it.
 */
public interface DocomoSDKCallbacks {

	/**
	 * Called when the sign-in screen has returned.
	 *
	 * @param success true when an access token was set
	 */
	void databoxSign(boolean success);

	/**
	 * Called when the SDK has been initialised, or has failed to be.
	 *
	 * @param success true when ServiceInterface.initialize answered 0
	 * @param message "error:" and the code on failure, else null
	 */
	void sdkInitResult(boolean success, String message);

	/**
	 * Called when an upload of a changed file has ended.
	 *
	 * @param success true when it ended without error
	 */
	void downloadFinish(boolean success);
}
