/*
 * Read-only error record with a code, a message and an optional cause; only code in this package
 * can construct it, and OAuthTokenManager fills it with empty values on success.
 */
package jp.ne.jalraro.smt.dev.oauth;

/**
 * This is the error in the the Oauth process
 */
public class OAuthError {

	private String mErrorCode = null;
	private String mErrorMessage = null;
	private Exception mException = null;

	/**
	 * Constructor
	 * @param errorcode Error code
	 * @param errormegssage Error message
	 * @param exception Exception error
	 */
	OAuthError(String errorcode, String errormegssage, Exception exception) {
		mErrorCode = errorcode;
		mErrorMessage = errormegssage;
		mException = exception;
	}

	/**
	 * Get the cause method
	 * @return exception Cause
	 */
	public Throwable getCause(){
		// Returns the stored Exception typed as Throwable; null when the failure had no exception
		// behind it.
		return mException;
	}

	/**
	 * Get the Error Code method
	 * @return Error Code string
	 */
	public String getErrorCode(){
		return mErrorCode;
	}

	/**
	 * Get the Error Message method
	 * @return Error Message string
	 */
	public String getErrorMessage(){
		return mErrorMessage;
	}
}
