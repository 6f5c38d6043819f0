/*
 * Read-only token value handed out by OAuthTokenManager.getToken, which creates a new one on each
 * call. After a success it holds the stored token fields, otherwise every field is an empty
 * string. The constructor is package-private, so code outside the package can only read it.
 */
package jp.ne.jalraro.smt.dev.oauth;

public class OAuthToken {

	private String mAccessToken = null;
	private String mRefreshToken = null;
	private String mExpiresIn = null;
	private String mTokenType = null;
	private String mScope = null;

	/**
	 * Constructor
	 * @param access_token Access Token string
	 * @param refresh_token Refresh Token string
	 * @param expires_in Expiration Term string
	 * @param token_type Token Type string
	 * @param scope Scope string
	 */
	OAuthToken (String access_token, String refresh_token, String expires_in, String token_type, String scope) {

		// Values are stored as given, with no check; expires_in stays a string.
		mAccessToken = access_token;
		mRefreshToken = refresh_token;
		mExpiresIn = expires_in;
		mTokenType = token_type;
		mScope = scope;
	}

	/**
	 * Access Token get Method
	 * @return Access Token value
	 */
	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Expiration Term get Method
	 * @return Expiration Term value
	 */
	public String getExpiresIn() {
		return mExpiresIn;
	}

	/**
	 * Refresh Token get Method
	 * @return Refresh Token value
	 */
	public String getRefreshToken() {
		return mRefreshToken;
	}

	/**
	 * Scope get Method
	 * @return Scope value
	 */
	public String getScope() {
		return mScope;
	}

	/**
	 * Token Type get Method
	 * @return Token Type value
	 */
	public String getTokenType() {
		return mTokenType;
	}
}
