/*
 * Mutable holder for the outcome of one token request: five token strings, an error code, message
 * and exception, and a success flag. OAuthClient creates one per request and fills it through the
 * setters; OAuthTokenManager keeps one and copies its fields into OAuthToken or OAuthError. String
 * fields start empty, so a field that was never set reads as an empty string rather than null.
 */
package jp.ne.jalraro.smt.dev.oauth;

/**
 * This is the Class which restore the results of issuance token
 */
class OAuthTokenResult {

	// Token information
	private String mAccessToken = "";
	private String mRefreshToken = "";
	private String mExpiresIn = "";
	private String mTokenType = "";
	private String mScope = "";

	// Error information
	private String mErrorCode = "";
	private String mErrorMessage = "";
	/**
	 * The only field that starts as null; it stays null unless an exception is stored.
	 */
	private Exception mErrorException = null;

	/**
	 * Starts false, so a result counts as a failure until setTokenSuccess(true) is called.
	 */
	private boolean mTokenSuccess = false;

	/**
	 * Access Token get Method
	 * @return Access Token
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Error Code get Method
	 * @return Error Code
	 */
	public String getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Exception get Method
	 * @return Exception
	 */
	public Exception getErrorException() {
		return mErrorException;
	}

	/**
	 * Error Message get Method
	 * @return Error Message
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Expiration Term get Method
	 * @return Expiration Term
	 */
	public String getExpiresIn() {
		return mExpiresIn;
	}

	/**
	 * Refresh Token get Method
	 * @return Refresh Token
	 */
	public String getRefreshToken() {
		return mRefreshToken;
	}

	/**
	 * Scope get Method
	 * @return Scope
	 */
	public String getScope() {
		return mScope;
	}

	/**
	 * Token Type get Method
	 * @return Token Type
	 */
	public String getTokenType() {
		return mTokenType;
	}

	/**
	 * Result state get Method
	 * @return Result state
	 */
	public boolean isTokenSuccess() {
		// OAuthTokenManager does not read this flag; it tracks success through its own
		// mTokenState.
		return mTokenSuccess;
	}

	/**
	 * Access Token set Method
	 * @param access_token Access Token
	 */
	public void setAccessToken(String access_token) {
		mAccessToken = access_token;
	}

	/**
	 * Error Code set Method
	 * @param error_code Error Code
	 */
	public void setErrorCode(String error_code) {
		mErrorCode = error_code;
	}

	/**
	 * Exception set Method
	 * @param exception Exception
	 */
	public void setErrorException(Exception exception) {
		// OAuthClient passes null when the failure has no underlying exception; the value later
		// becomes the cause of an OAuthError.
		mErrorException = exception;
	}

	/**
	 * Error Message set Method
	 * @param error_message Error Message
	 */
	public void setErrorMessage(String error_message) {
		mErrorMessage = error_message;
	}

	/**
	 * Expiration Term set Method
	 * @param expires_in Expiration Term
	 */
	public void setExpiresIn(String expires_in) {
		mExpiresIn = expires_in;
	}

	/**
	 * Refresh Token set Method
	 * @param refresh_token Refresh Token
	 */
	public void setRefreshToken(String refresh_token) {
		mRefreshToken = refresh_token;
	}

	/**
	 * Scope set Method
	 * @param scope Scope
	 */
	public void setScope(String scope) {
		mScope = scope;
	}

	/**
	 * Result state set Method
	 * @param tokenSuccess Result state
	 */
	public void setTokenSuccess(boolean tokenSuccess) {
		mTokenSuccess = tokenSuccess;
	}

	/**
	 * Token Type set Method
	 * @param token_type Token Type
	 */
	public void setTokenType(String token_type) {
		mTokenType = token_type;
	}
}
