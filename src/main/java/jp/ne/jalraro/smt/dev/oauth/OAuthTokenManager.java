/*
 * Process-wide singleton that keeps client parameters, the application callback and the outcome of
 * the latest token request. The three commit methods overwrite one shared OAuthTokenResult and set
 * two flags: reset gives incomplete and not successful, a failure gives complete and not
 * successful, and a success gives complete and successful. getToken and getError read those flags
 * and the stored result. The parameter fields are plain storage, held separately from
 * OAuthClient's static settings.
 */
package jp.ne.jalraro.smt.dev.oauth;

/**
 * This is the Token Manager class which has information of the Access Tokens
 */
class OAuthTokenManager {

    public static boolean isDebug = false;
    public static boolean isDebugSleep = false;

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static OAuthTokenManager instance = null;

    private String mClientID = null;
    private String mRedirectUri = null;
    private String mSecret = null;
    private String mScope = null;

    /**
     * mIsRequestComplete says a result has been committed since the last reset; mTokenState says
     * that result was a success.
     */
    private boolean mIsRequestComplete = false;
    private boolean mTokenState = false;

    private OAuthCallback mRefreshCallback;

    /**
     * Package-visible and null until the first commit, which creates it; later commits reuse the
     * same object.
     */
    OAuthTokenResult mTokenResult = null;

    public static void OAuthLog(String logString) {

        if (isDebug) {
        }
    }

    /**
     * Get OAuth Token Manager
     *
     * @return OAuth Token Manager
     */
    protected static OAuthTokenManager getInstance() {

        // Both branches return the same stored instance once it exists; the early return only
        // skips the second read.
        if (instance == null) {
            instance = new OAuthTokenManager();
            return instance;
        }

        return instance;
    }

    /**
     * Process at the time of failure of the Token
     */
    public void commitTokenFailResult(String error_code, String error_message, Exception e) {
        // Initialization
        if (mTokenResult == null) {
            // Reusing the existing object means anyone holding a reference to it sees this update.
            mTokenResult = new OAuthTokenResult();
        }

        mTokenResult.setTokenSuccess(false);
        // Token fields are blanked so a failure never carries a token left from an earlier
        // success.
        mTokenResult.setAccessToken("");
        mTokenResult.setRefreshToken("");
        mTokenResult.setExpiresIn("");
        mTokenResult.setTokenType("");
        mTokenResult.setScope("");
        mTokenResult.setErrorCode(error_code);
        mTokenResult.setErrorMessage(error_message);
        mTokenResult.setErrorException(e);

        mIsRequestComplete = true;
        mTokenState = false;
    }

    /**
     * Processing the reset of the Token
     */
    public void commitTokenResultReset() {
        // Initialization
        if (mTokenResult == null) {
            mTokenResult = new OAuthTokenResult();
        }

        mTokenResult.setTokenSuccess(false);
        mTokenResult.setAccessToken("");
        mTokenResult.setRefreshToken("");
        mTokenResult.setExpiresIn("");
        mTokenResult.setTokenType("");
        mTokenResult.setScope("");
        mTokenResult.setErrorCode("");
        mTokenResult.setErrorMessage("");
        mTokenResult.setErrorException(null);

        // Reset is the only commit that marks the request as not complete.
        mIsRequestComplete = false;
        mTokenState = false;
    }

    /**
     * The process at the time of success of the Token
     */
    public void commitTokenSuccessResult(String access_token, String refresh_token, String expires_in, String token_type, String scope) {

        // Initialization
        if (mTokenResult == null) {
            mTokenResult = new OAuthTokenResult();
        }

        // Error fields are cleared so a success leaves no error from an earlier failure.
        mTokenResult.setTokenSuccess(true);
        mTokenResult.setAccessToken(access_token);
        mTokenResult.setRefreshToken(refresh_token);
        mTokenResult.setExpiresIn(expires_in);
        mTokenResult.setTokenType(token_type);
        mTokenResult.setScope(scope);
        mTokenResult.setErrorCode("");
        mTokenResult.setErrorMessage("");
        mTokenResult.setErrorException(null);

        mIsRequestComplete = true;
        mTokenState = true;
    }

    /**
     * AP side callback
     * @return AP side callback
     */
    public OAuthCallback getCallback() {
        return mRefreshCallback;
    }

    /**
     * OAuth processing When an error occurs This is the error information about
     * @return Error Information
     */
    public OAuthError getError() {
        OAuthError return_error;
        // Errors in the success case
        if (mTokenState) {
            // Empty error information
            return_error = new OAuthError("", "", null);
        } else {
            // If you have problems with the OAuth processing will pass in various error information
            return_error = new OAuthError(mTokenResult.getErrorCode(), mTokenResult.getErrorMessage(), mTokenResult.getErrorException());
        }

        return return_error;
    }

    /**
     * Client Id value getting
     *
     * @return Client Id
     */
    public String getParamClientId() {
        return mClientID;
    }

    /**
     * Rredirect_uri value getting
     *
     * @return Rredirect_uri
     */
    public String getParamRedirectUri() {
        return mRedirectUri;
    }

    /**
     * Scope value getting
     *
     * @return Scope
     */
    public String getParamScope() {
        return mScope;
    }

    /**
     * Client Secret Id value getting
     *
     * @return Client Secret Id
     */
    public String getParamSecret() {
        return mSecret;
    }

    /**
     * OAuth processing is successful, the resulting token The information is
     * returned
     *
     * @return Token Information
     */
    public OAuthToken getToken() {
        OAuthToken return_token;
        // Token in the success case
        if (mTokenState) {
            return_token = new OAuthToken(mTokenResult.getAccessToken(), mTokenResult.getRefreshToken(), mTokenResult.getExpiresIn(), mTokenResult.getTokenType(), mTokenResult.getScope());
        } else {
            // Error case blank filling
            return_token = new OAuthToken("", "", "", "", "");
        }

        return return_token;
    }

    /**
     * State acquisition token
     *
     * @return State acquisition token
     */
    public boolean getTokenState() {
        // True only after commitTokenSuccessResult and until the next failure or reset commit.
        return mTokenState;
    }

    /**
     * Check acquisition result
     *
     * @return Check acquisition result
     */
    public boolean isRequestComplete() {
        return mIsRequestComplete;
    }

    /**
     * Set the AP side callback
     * @param callback AP side callback
     */
    public void setCallback(OAuthCallback callback) {
        mRefreshCallback = callback;
    }

    /**
     * Set the Client id value
     * @param client_id Client Id
     */
    public void setParamClientId(String client_id) {
        mClientID = client_id;
    }

    /**
     * Set the Redirect_uri value
     * @param redirect_id Redirect_uri
     */
    public void setParamRedirectUri(String redirect_id) {
        mRedirectUri = redirect_id;
    }

    /**
     * Set the Scope value
     * @param scope Scope
     */
    public void setParamScope(String scope) {
        mScope = scope;
    }

    /**
     * Set the Client Secret Id value
     * @param secret Client Secret Id
     */
    public void setParamSecret(String secret) {
        mSecret = secret;
    }

}
