/*
 * Builds the browser authorization URI with a fresh random state, and trades either an
 * authorization code or the stored refresh token for tokens at the token endpoint. Every outcome
 * comes back as an OAuthTokenResult instead of an exception. Client ID, secret, redirect URI,
 * scope and refresh token sit in static fields, so they must be set through the setters before
 * getLoginUri or issueToken, and one instance's settings are seen by all. issueToken builds a form
 * body, posts it through RestApiClientImpl, then checkResponse turns the status and JSON body into
 * a success result or an error code, helped by setErrorCode.
 */
package jp.ne.jalraro.smt.dev.oauth;

import android.net.Uri;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ne.jalraro.smt.dev.common.exception.InternalServerException;
import jp.ne.jalraro.smt.dev.common.exception.SdkException;
import jp.ne.jalraro.smt.dev.common.http.RestApiBody;
import jp.ne.jalraro.smt.dev.common.http.RestApiClient;
import jp.ne.jalraro.smt.dev.common.http.RestApiClientImpl;
import jp.ne.jalraro.smt.dev.common.http.request.RestApiRequestHeader;
import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class which issue a token
 */
class OAuthClient {

    /**
     * Base of the URI built by getLoginUri; TOKEN_URL below is the endpoint every issueToken call
     * posts to.
     */
    public static final String URL_LOGIN = new String("https://api.smt.jalraro.ne.jp/cgi11d/authorization");
    public static final String TOKEN_URL = new String("https://api.smt.jalraro.ne.jp/cgi12/token");

    /**
     * Static, so a value set through any OAuthClient applies to all instances and stays until
     * overwritten; each is null until its setter runs.
     */
    private static String CLIENT_ID_VALUE = null;
    private static String REDIRECT_URI_VALUE = null;
    private static String SCOPE_VALUE = null;
    private static String CLIENT_SECRET_ID = null;
    private static String REFRESH_TOKEN_VALUE = null;

    /**
     * Parameter and JSON field names shared by the query builders and checkResponse;
     * BASIC_AUTHORIZATION is the header name used when a client secret is present.
     */
    private static final String CLIENT_ID = new String("client_id");
    private static final String RESPONSE_TYPE = new String("response_type");
    private static final String CODE = new String("code");
    private static final String STATE = new String("state");
    private static final String REDIRECT_URI = new String("redirect_uri");
    private static final String ACCESS_TOKEN = new String("access_token");
    private static final String SCOPE = new String("scope");
    private static final String REFRESH_TOKEN = new String("refresh_token");
    private static final String EXPIRES_IN = new String("expires_in");
    private static final String TOKEN_TYPE = new String("token_type");
    private static final String ERROR = new String("error");
    private static final String BASIC_AUTHORIZATION = new String("Authorization");

    /**
     * Per instance, unlike the client settings: holds the state made by the last getLoginUri call
     * on this object.
     */
    private String mState = null;
    private String mErrorCode = null;

    /**
     * Authorization Server Response Check method
     * @param responseCode Value of HTTP status code
     * @param bodyData Response body
     * @return Analysis result
     */
    private OAuthTokenResult checkResponse(int responseCode, String bodyData) {

        // Response
        OAuthTokenManager.OAuthLog("responseCode : " + String.valueOf(responseCode));
        OAuthTokenManager.OAuthLog("bodyData : " + bodyData);

        // Every branch of the switch below assigns tokenResult, so this method never returns null.
        OAuthTokenResult tokenResult = null;

        // HTTP Status Code Analysis
        switch (responseCode) {
            // Success needs a JSON body with all five token fields; a missing field makes
            // getString throw, and that case or a null body gives 001-007-07.
            case 200: // 200 case

                // Response Data Analysis
                if (bodyData != null) {
                    try {

                        JSONObject tokenobj = new JSONObject(bodyData);

                        // Response data get
                        String access_token = tokenobj.getString(ACCESS_TOKEN);
                        String token_type = tokenobj.getString(TOKEN_TYPE);
                        String expires_in = tokenobj.getString(EXPIRES_IN);
                        String refresh_token = tokenobj.getString(REFRESH_TOKEN);
                        String scope = tokenobj.getString(SCOPE);

                        tokenResult = new OAuthTokenResult();
                        tokenResult.setTokenSuccess(true);
                        tokenResult.setAccessToken(access_token);
                        tokenResult.setRefreshToken(refresh_token);
                        tokenResult.setExpiresIn(expires_in);
                        tokenResult.setTokenType(token_type);
                        tokenResult.setScope(scope);
                    } catch (JSONException jsone) {

                        tokenResult = new OAuthTokenResult();
                        tokenResult.setTokenSuccess(false);
                        tokenResult.setErrorCode("001-007-07");
                        tokenResult.setErrorMessage("Received an invalid response data from the server.");
                        tokenResult.setErrorException(jsone);
                    }
                } else {

                    tokenResult = new OAuthTokenResult();
                    tokenResult.setTokenSuccess(false);
                    tokenResult.setErrorCode("001-007-07");
                    tokenResult.setErrorMessage("Received an invalid response data from the server.");
                    tokenResult.setErrorException(null);
                }
                break;
            // A timeout status is reported without reading the body.
            case 408: // 408 case

                tokenResult = new OAuthTokenResult();
                tokenResult.setTokenSuccess(false);
                tokenResult.setErrorCode("001-007-04");
                tokenResult.setErrorMessage("Request Timeout");
                tokenResult.setErrorException(null);
                break;
            // For these four statuses the body is read first for an OAuth error field; if that is
            // absent, a nested requestError.policyException object is tried instead.
            case 400: // 400 case
            case 401: // 401 case
            case 500: // 500 case
            case 503: // 503 case

                // Response Data Analysis
                if (bodyData != null) {
                    try {

                        JSONObject tokenobj = new JSONObject(bodyData);

                        // Response data get
                        String error = tokenobj.getString(ERROR);

                        OAuthTokenManager.OAuthLog("ERROR : " + error);
                        // On this path the error value alone picks the code, not the status: a 500
                        // whose body says invalid_grant yields 001-007-01.
                        tokenResult = setErrorCode(error);
                    } catch (JSONException jsone) {
                        // Create If it has been returned policyException
                        try {
                            // A body that is not JSON fails here again and falls to the generic
                            // 001-007-07 result below.
                            JSONObject requestError = new JSONObject(bodyData);
                            JSONObject policyException = requestError.getJSONObject("requestError").getJSONObject("policyException");
                            String messageId = policyException.getString("messageId");
                            String text = policyException.getString("text");

                            tokenResult = new OAuthTokenResult();
                            tokenResult.setTokenSuccess(false);
                            // Here the status picks the code: 401 gives 001-007-02 with a fixed
                            // message, 400 gives 001-007-01 and 500 or 503 give 001-007-06, the
                            // last two with messageId and text joined as "X : Y".
                            if (responseCode == 401) {
                                tokenResult.setErrorCode("001-007-02");
                                tokenResult.setErrorMessage("invalid_client");
                            } else if (responseCode == 400) {
                                tokenResult.setErrorCode("001-007-01");
                                tokenResult.setErrorMessage(messageId + " : " + text);
                            } else {
                                tokenResult.setErrorCode("001-007-06");
                                tokenResult.setErrorMessage(messageId + " : " + text);
                            }
                            tokenResult.setErrorException(null);
                        } catch (JSONException jsone2) {

                            tokenResult = new OAuthTokenResult();
                            tokenResult.setTokenSuccess(false);
                            tokenResult.setErrorCode("001-007-07");
                            tokenResult.setErrorMessage("Received an invalid response data from the server.");
                            tokenResult.setErrorException(jsone2);
                        }
                    }
                } else {

                    tokenResult = new OAuthTokenResult();
                    tokenResult.setTokenSuccess(false);
                    tokenResult.setErrorCode("001-007-07");
                    tokenResult.setErrorMessage("Received an invalid response data from the server.");
                    tokenResult.setErrorException(null);
                }
                break;
            default:

                // Covers every status not listed above: other 4xx give 001-007-01, and anything
                // else, such as 3xx or 502, gives 001-007-06; e.g. 429 gives a message ending " -
                // 429".
                if (responseCode >= 400 && responseCode < 500) {

                    tokenResult = new OAuthTokenResult();
                    tokenResult.setTokenSuccess(false);
                    tokenResult.setErrorCode("001-007-01");
                    tokenResult.setErrorMessage("Received an unexpected error response from the server. - " + responseCode);
                    tokenResult.setErrorException(null);
                } else { // HTTP status code other than the above

                    tokenResult = new OAuthTokenResult();
                    tokenResult.setTokenSuccess(false);
                    tokenResult.setErrorCode("001-007-06");
                    tokenResult.setErrorMessage("Received an unexpected error response from the server. - " + responseCode);
                    tokenResult.setErrorException(null);
                }
        }
        return tokenResult;
    }

    /**
     * Analyze the results method of the authorization server
     * @param error error details
     * @return Analysis result
     */
    private OAuthTokenResult setErrorCode(String error) {

        OAuthTokenResult tokenResult = new OAuthTokenResult();

        // The result is always a failure without an exception; only the code and message depend on
        // the error string.
        tokenResult.setTokenSuccess(false);
        tokenResult.setErrorException(null);

        // An empty value and any value not matched below both give 001-007-07.
        if (error.equals(""))  {

            tokenResult.setErrorCode("001-007-07");
            tokenResult.setErrorMessage("Received an invalid response data from the server.");

        } else if (error.equals("invalid_request")) {

            tokenResult.setErrorCode("001-007-01");
            tokenResult.setErrorMessage("invalid_request");

        } else if (error.equals("invalid_client")) {

            tokenResult.setErrorCode("001-007-02");
            tokenResult.setErrorMessage("invalid_client");

        } else if (error.equals("invalid_grant")) {

            tokenResult.setErrorCode("001-007-01");
            tokenResult.setErrorMessage("invalid_grant");

        } else if (error.equals("unauthorized_client")) {

            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage("unauthorized_client(sdk_internal_error)");

        } else if (error.equals("unsupported_grant_type")) {

            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage("unsupported_grant_type(sdk_internal_error)");

        } else if (error.equals("invalid_scope")) {

            tokenResult.setErrorCode("001-007-01");
            tokenResult.setErrorMessage("invalid_scope");

        } else if (error.equals("server_error")) {

            tokenResult.setErrorCode("001-007-06");
            tokenResult.setErrorMessage("server_error");

        } else if (error.equals("temporarily_unavailable")) {

            tokenResult.setErrorCode("001-007-06");
            tokenResult.setErrorMessage("temporarily_unavailable");

        } else {

            // Except for the pattern defined in the specifications to check
            tokenResult.setErrorCode("001-007-07");
            tokenResult.setErrorMessage("Received an invalid response data from the server.");
        }
        return tokenResult;
    }

    /**
     * Get the of Client ID method
     * @return Client Id
     */
    public String GetClientID() {
        return CLIENT_ID_VALUE;
    }

    /**
     * Get the Client Secret ID method
     * @return Client Secret ID
     */
    public String GetClient_Secret_ID() {
        return CLIENT_SECRET_ID;
    }

    /**
     * Get the Error Code method
     * @return Error Code
     */
    public String GetErrorCode() {
        return mErrorCode;
    }

    /**
     * Get the Redirect_uri method
     * @return Redirect_uri
     */
    public String GetRedirect_Uri_Value() {
        return REDIRECT_URI_VALUE;
    }

    /**
     * Get the State In method
     * @return State In
     */
    public String GetState() {
        // Null until getLoginUri has run on this instance; replaced on every later call.
        return mState;
    }

    /**
     * Set the Client ID method
     * @param client_id Client ID string
     */
    public void SetClientID(String client_id) {
        // Writes a static field, so the new ID applies to every OAuthClient instance.
        CLIENT_ID_VALUE = client_id;
    }

    /**
     * Set the Client Secret ID method
     * @param client_secret_id Client Secret ID string
     */
    public void SetClient_Secret_ID(String client_secret_id) {
        CLIENT_SECRET_ID = client_secret_id;
    }

    /**
     * Set the Redirect_uri value method
     * @param redirect_uri Redirect_uri string
     */
    public void SetRedirect_Uri_Value(String redirect_uri) {
        REDIRECT_URI_VALUE = redirect_uri;
    }

    /**
     * Set the Refresh Token value method
     * @param refresh_token Refresh_token string
     */
    public void SetRefreshToken(String refresh_token) {
        // Read only by the refresh branch of issueToken, taken when it is called with a null Uri.
        REFRESH_TOKEN_VALUE = refresh_token;
    }

    /**
     * Set the Scope Value method
     * @param scope Scope string
     */
    public void SetScope(String scope) {
        // Read by getLoginUri and by the refresh branch of issueToken, where an empty scope is
        // left out of the body.
        SCOPE_VALUE = scope;
    }

    /**
     * Get the URL for showing a DCM login screen method
     * @return URI DCM Login Screen
     */
    public Uri getLoginUri() {

        // 32 SecureRandom bytes, encoded URL-safe with no padding or line break, give a
        // 43-character state that fits a query string as is.
        byte[] stateBytes = new byte[32];
        new SecureRandom().nextBytes(stateBytes);
        mState = Base64.encodeToString(stateBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        // appendQueryParameter encodes each value, so the settings need no encoding of their own
        // here.
        Uri builder = Uri.parse(URL_LOGIN).buildUpon()
                .appendQueryParameter(RESPONSE_TYPE,CODE)
                .appendQueryParameter(CLIENT_ID, CLIENT_ID_VALUE)
                .appendQueryParameter(REDIRECT_URI, REDIRECT_URI_VALUE)
                .appendQueryParameter(SCOPE, SCOPE_VALUE)
                .appendQueryParameter(STATE, mState)
                .build();

        return builder;
    }

    /**
     * Form-encode a value method
     * @param value Value to encode
     * @return Encoded value, or the value itself if it is null or cannot be encoded
     */
    private static String formEncode(String value) {
        // Null is passed through instead of reaching URLEncoder.encode, which would throw; other
        // values are form-encoded, e.g. "a b&c" becomes "a+b%26c".
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Token issue method
     * @param code Redirect URI holding the authorization code, or null to refresh the token
     * @return OAuth Token Result
     */
    public OAuthTokenResult issueToken(Uri code) {

        // A non-null Uri selects the authorization_code grant and null selects refresh_token;
        // failures before the request is sent get 001-007-03 with the exception attached.
        OAuthTokenResult tokenResult = null;

        // Create of Rest API Client
        RestApiClient restApiClient = new RestApiClientImpl();

        // Generate header information
        RestApiRequestHeader requestHeader = new RestApiRequestHeader();

        // Generating the body information
        RestApiBody requestBody = new RestApiBody();

        // Set the URL
        requestHeader.setUrl(TOKEN_URL);

        // Set the Content Type
        requestBody.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

        // Constructing a basic request information of the request
        String client_id_encode = null;
        String client_secret_id_encode = null;

        try {

            // Both values are encoded before either grant branch runs; a null ID or secret makes
            // encode throw and return an error here, so the later CLIENT_SECRET_ID.equals checks
            // never see null.
            client_id_encode = URLEncoder.encode(CLIENT_ID_VALUE, "UTF-8");
            client_secret_id_encode = URLEncoder.encode(CLIENT_SECRET_ID, "UTF-8");

        } catch (Exception e) {
            tokenResult = new OAuthTokenResult();
            tokenResult.setTokenSuccess(false);
            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage(e.getClass().getSimpleName() + " " + e.getMessage());
            tokenResult.setErrorException(e);
            return tokenResult;
        }

        // With an authorization code issue a new token, otherwise refresh it
        if (code != null) {

            // Get the code value
            String code_value = null;
            try {
                // getQueryParameter gives null when the redirect has no code, and formEncode
                // passes that null on; the catch covers a Uri that cannot be queried, such as an
                // opaque one.
                code_value = formEncode(code.getQueryParameter(CODE));
            } catch (Exception e) {

                tokenResult = new OAuthTokenResult();
                tokenResult.setTokenSuccess(false);
                tokenResult.setErrorCode("001-007-03");
                tokenResult.setErrorMessage(e.getClass().getSimpleName() + " " + e.getMessage());
                tokenResult.setErrorException(e);
                return tokenResult;
            }

            String query;
            // An empty secret puts client_id in the body and sends no Authorization header; any
            // other secret sends HTTP Basic credentials instead of client_id.
            if (CLIENT_SECRET_ID.equals("")) { // Private client work

                query = CLIENT_ID + "=" + CLIENT_ID_VALUE
                        + "&" + "grant_type" + "=" + "authorization_code"
                        + "&" + "code" + "=" + code_value
                        + "&" + REDIRECT_URI + "=" + formEncode(REDIRECT_URI_VALUE);
                requestBody.setBodyString(query);
                OAuthTokenManager.OAuthLog("query : " + query);

            } else { // Confidential Client work

                // Set the request header
                Map requestHeaderInfo = requestHeader.getHeaderInfo();
                List<String> headerlist = new ArrayList<String>();
                // The form-encoded ID and secret are joined by a colon and Base64-encoded with
                // NO_WRAP so the header stays on one line; e.g. ID a and secret b give "BASIC
                // YTpi".
                String value = "BASIC " + Base64.encodeToString((client_id_encode + ":" + client_secret_id_encode).getBytes(), Base64.NO_WRAP);
                headerlist.add(value);
                // The header map holds a list of values per name; this sets one value under
                // Authorization.
                requestHeaderInfo.put(BASIC_AUTHORIZATION, headerlist);

                // grant_type=authorization_code&code=<code value>&redirect_uri=<redirect uri value>
                query = "grant_type" + "=" + "authorization_code"
                        + "&" + "code" + "=" + code_value
                        + "&" + REDIRECT_URI + "=" + formEncode(REDIRECT_URI_VALUE);
                requestBody.setBodyString(query);
                OAuthTokenManager.OAuthLog("query : " + value);
                OAuthTokenManager.OAuthLog("query : " + query);
            }
        } else {

            String scope_encode;
            try {
                // If encoding fails the raw scope is used.
                scope_encode = URLEncoder.encode(SCOPE_VALUE, "UTF-8");
            } catch (Exception e) {
                scope_encode = SCOPE_VALUE;
            }

            String query;
            if (CLIENT_SECRET_ID.equals("")) { // Private client work

                query = CLIENT_ID + "=" + CLIENT_ID_VALUE
                        + "&" + "grant_type" + "=" + "refresh_token"
                        + "&" + "refresh_token" + "=" + formEncode(REFRESH_TOKEN_VALUE);
                // Add the scope only if it is set
                if (!scope_encode.equals("")) {
                    // Reached only for a non-empty scope; e.g. scope "a b" appends "&scope=a+b".
                    query = query + "&" + "scope" + "=" + scope_encode;
                }
                requestBody.setBodyString(query);
                OAuthTokenManager.OAuthLog("query : " + query);

            } else { // Confidential Client work

                // Set the request header
                Map requestHeaderInfo = requestHeader.getHeaderInfo();
                List<String> headerlist = new ArrayList<String>();
                String value = "BASIC " + Base64.encodeToString((client_id_encode + ":" + client_secret_id_encode).getBytes(), Base64.NO_WRAP);
                headerlist.add(value);
                requestHeaderInfo.put(BASIC_AUTHORIZATION, headerlist);

                // grant_type=refresh_token&refresh_token=<refresh token value>
                query = "grant_type" + "=" + "refresh_token"
                        + "&" + "refresh_token" + "=" + formEncode(REFRESH_TOKEN_VALUE);
                // Add the scope only if it is set
                if (!scope_encode.equals("")) {
                    query = query + "&" + "scope" + "=" + scope_encode;
                }
                requestBody.setBodyString(query);
                OAuthTokenManager.OAuthLog("query : " + value);
                OAuthTokenManager.OAuthLog("query : " + query);
            }
        }

        // Token Issue of request
        RestApiResponse response = null;
        try {

            // A normal response and the one carried by InternalServerException both go on to
            // checkResponse; every other failure returns here.
            response = restApiClient.requestPostApi(requestHeader, requestBody);

        } catch (SdkException sdke) {

            tokenResult = new OAuthTokenResult();
            tokenResult.setTokenSuccess(false);
            tokenResult.setErrorException(null);

            // 01 and any code not listed keep the exception and its message with 001-007-03; 04
            // gives 001-007-04, 05 and 06 give 001-007-03 and 02 gives 001-007-06, these four
            // without the exception.
            if (sdke.getErrorCode().equals("01")) {

                tokenResult.setErrorCode("001-007-03");
                tokenResult.setErrorMessage(sdke.getClass().getSimpleName() + " " + sdke.getMessage());
                tokenResult.setErrorException(sdke);
                return tokenResult;
            }
            if (sdke.getErrorCode().equals("04")) {

                tokenResult.setErrorCode("001-007-04");
                tokenResult.setErrorMessage("Received an unexpected error response from the server. - ERROR_CONNECT");
                return tokenResult;
            }
            if (sdke.getErrorCode().equals("05")) {

                tokenResult.setErrorCode("001-007-03");
                tokenResult.setErrorMessage("Received an unexpected error response from the server. - ERROR_UNKNOWN");
                return tokenResult;
            }
            if (sdke.getErrorCode().equals("06")) {

                tokenResult.setErrorCode("001-007-03");
                tokenResult.setErrorMessage("Received an unexpected error response from the server. - ERROR_UNKNOWN");
                return tokenResult;
            }
            if (sdke.getErrorCode().equals("02")) {

                tokenResult.setErrorCode("001-007-06");
                tokenResult.setErrorMessage("Received an unexpected error response from the server. - ERROR_AUTHENTICATION");
                return tokenResult;
            }

            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage(sdke.getClass().getSimpleName() + " " + sdke.getMessage());
            tokenResult.setErrorException(sdke);
            return tokenResult;

        } catch (InternalServerException ise) {
            // The server's error response is still analysed below, so its body decides the result;
            // if the exception carries no response, the generic SDK error applies.
            response = ise.getResponse();
        } catch (Exception e) {

            tokenResult = new OAuthTokenResult();
            tokenResult.setTokenSuccess(false);
            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage(e.getClass().getSimpleName() + " " + e.getMessage());
            tokenResult.setErrorException(e);
            return tokenResult;
        }

        // The Response checking the validity of the data
        if (response != null) {

            int responseCode = response.getResponseHeader().getResponseCode();
            String bodyData = null;

            try {
                // Reading the body can throw SdkException, reported as 001-007-03 with the
                // exception attached.
                bodyData = response.getResponseBody().getBodyString();
            } catch (SdkException sdke) {

                tokenResult = new OAuthTokenResult();
                tokenResult.setTokenSuccess(false);
                tokenResult.setErrorCode("001-007-03");
                tokenResult.setErrorMessage(sdke.getClass().getSimpleName() + " " + sdke.getMessage());
                tokenResult.setErrorException(sdke);
                return tokenResult;
            }

            // Analyze the response
            tokenResult = checkResponse(responseCode, bodyData);

        } else {

            // Reached when no response object exists, for example an InternalServerException
            // carrying none.
            tokenResult = new OAuthTokenResult();
            tokenResult.setTokenSuccess(false);
            tokenResult.setErrorCode("001-007-03");
            tokenResult.setErrorMessage("Unexpected error in the SDK has occurred.");
            tokenResult.setErrorException(null);
        }

        return tokenResult;
    }
}
