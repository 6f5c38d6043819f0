package com.ixvano.android.sample.cloudstorageservice;

import android.net.Uri;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * OAuth client
 * 
 * <p>
 * This class is handles the OAuth data between CloudStorage and this application.
 * </p>
 */

public class OAuthClient
{
    /**
     * Application API Keys
     */
    private static class ApiKey
    {
        private static final String CLIENT_ID     = new String(
                                                      "YOUR_CLIENT_ID");

        /** API Key decrypter; the key is stored as is
         * 
         * @param target The stored value
         * @return the value to use */
        private static String decrypt(String target)
        {
            // Returns the value unchanged.
            return target;
        }

        /**
         * Returns the value of {@link ApiKey#CLIENT_ID}
         * @return {@link ApiKey#CLIENT_ID}
         */
        public static String getClientId()
        {
            return decrypt(CLIENT_ID);
        }

    }

    /**
     * Returns the owner AP code
     * @return the owner AP code
     */
    public static OwenrApCode getOwnerApCode()
    {
        OwenrApCode ap = new OwenrApCode("YOUR_OWNER_AP_CODE", "error");
        return ap;
    }

    //--- URL settings
    /** Login URL */
    private static final String URL_LOGIN = new String("https://api.smt.jalraro.ne.jp/cgi11d/authorization");

    //--- String for create URI
    /** String for tag of scope */
    private static final String SCOPE        = new String("scope");

    /** String for tag of Client ID */
    private static final String CLIENT_ID    = new String("client_id");

    /** String for tag of response type */
    private static final String RESPONSE_TYPE= new String("response_type");

    /** String for tag of returning code */
    private static final String CODE         = new String("code");

    /** String for tag of state */
    private static final String STATE        = new String("state");

    /** String for tag of redirect URI */
    private static final String REDIRECT_URI = new String("redirect_uri");

    /** String for tag of returning error */
    private static final String ERROR        = new String("error");

    //--- String for create URI (VALUE)
    /** Redirect URI value */
    public static final String REDIRECT_URI_VALUE = new String("https://dummy");

    /** scope value */
    public static final String SCOPE_VALUE     = new String("DataboxAll");

    /** user agent */
    public static final String USER_AGENT       = new String("");

    /**
     * String for state comparison
     */
    private String mState = null;

    /**
     * Random source for the state value
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * AccessToken
     */
    private final AccessToken mToken = new AccessToken();

    /**
     * Constructor
     */
    public OAuthClient()
    {
    	//empty
    }

    /**
     * return the authenticate URI
     * @return the authenticate URI
     */
    public Uri getLoginUri()
    {
        // 130 random bits in base 32 give at most 26 characters; a new value replaces the old each
        // call, so only the latest login URI can match.
        mState = new BigInteger(130, RANDOM).toString(32);

        Uri.Builder builder = Uri.parse(URL_LOGIN).buildUpon();
        final Uri uri = builder
                .appendQueryParameter(RESPONSE_TYPE, CODE)
                .appendQueryParameter(CLIENT_ID, ApiKey.getClientId())
                .appendQueryParameter(REDIRECT_URI, REDIRECT_URI_VALUE)
                .appendQueryParameter(SCOPE, SCOPE_VALUE)
                .appendQueryParameter(STATE, mState)
                .build();
        return uri;
    }

    /**
     * 
     * @param responceUri The return URI of WebView
     * @return Access token of CloudStorageService.
     */
    public AccessToken issueToken(Uri responceUri)
    {
        String state = responceUri.getQueryParameter(STATE);

        // A missing or mismatched state is stored as an error, so callers see a failed token.
        if (null == state || !state.equals(mState))
        {
            mToken.update(null, new String("state error"));
            return mToken;
        }

        try
        {
            // The code value is read but not stored, so on this path the token keeps its previous
            // contents.
            responceUri.getQueryParameter(CODE);
        }
        catch (Exception e)
        {
            // The error value may be null, in which case update clears the error and stores a null
            // token.
            String error = responceUri.getQueryParameter(ERROR);
            mToken.update(null, error);
            return mToken;
        }
        
        return mToken;
    }

    /**
     * @return the Access Token
     */
    public AccessToken getToken()
    {
        return mToken;
    }

    /**
     * AccessToken holder
     */
    public static class AccessToken
    {
        /**
         * Access token
         */
        private String mAccessToken = null;

        /**
         * Error message
         */
        private String mError = null;

        /**
         * Default constructor
         */
        public AccessToken()
        {

        }

        /**
         * Update client data
         * @param accessToken Access token
         * @param error Error message
         */
        public void update(String accessToken, String error)
        {
            // Any non-null error clears the token, so a holder never has both a token and an
            // error.
            if (error != null)
            {
                mAccessToken = null;
                mError = error;
            }
            else
            {
                mAccessToken = accessToken;
                mError = null;
            }
        }

        /**
         * Returns Access Token
         * @return Access token
         */
        public String getAccessToken()
        {
            return mAccessToken;
        }

        /**
         * Return reason of error
         * @return Reason of error
         */
        public String getError()
        {
            return mError;
        }
    }
    /**
     * Owner AP Code
     */

    public static class OwenrApCode
    {

        /**
         * Owner AP Code
         */
        private String mOwnerApCode = null;

        /**
         * Error message
         */
        private String mError = null;

        /**
         * Constructor
         */
        public OwenrApCode(String ownerApCode, String error)
        {
            mOwnerApCode = ownerApCode;
            mError = error;
        }
        /**
         * get owner Ap Code
         */
        public String getOwenrApCode()
        {
            return mOwnerApCode;
        }

        public String getError()
        {
            return mError;
        }

    }
}
