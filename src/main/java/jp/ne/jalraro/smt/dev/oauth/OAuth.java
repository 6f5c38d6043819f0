/*
 * Starts an OAuth sign-in or a token refresh and reports the result to an OAuthCallback. The
 * setters store the client ID, redirect URI, scope and secret both here and in the shared
 * OAuthTokenManager singleton, which also keeps the callback and the last result. startAuth hands
 * off to OAuthActivity and passes nothing in the Intent. refreshAuth checks connectivity and
 * settings, then runs the token request on a new thread. In refreshAuth, an outcome is committed
 * to the manager before the callback is read back from it, so the callback of the most recent call
 * is the one notified.
 */
package jp.ne.jalraro.smt.dev.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * OAuth基本クラス。<br>
 * <br>
 * OAuth機能を提供する<br>
 */
public class OAuth {

    private String mClientID = null;
    private String mRedirectUri = null;
    private String mSecret = null;
    private String mScope = null;
    private OAuthClient mOAuthClient = null;

    /**
     * Treats the device as online when there is an active network that is available or is
     * connected or connecting; no active network means offline.
     */
    private boolean checkConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return false;
        } else if (info.isAvailable()) {
            return true;
        } else if (info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * リフレッシュトークン発行。<br>
     * <br>
     * @param context コンテキスト
     * @param refreshToken 発行したリフレッシュトークン
     * @param callback コールバックインターフェースに飛ばす
     * @throws IllegalArgumentException 引数にnullが指定されている
     */
    public void refreshAuth(Context context, String refreshToken, OAuthCallback callback) throws IllegalArgumentException {

        // リフレッシュトークン発行の場合はここで前回結果を全リセット
        OAuthTokenManager.getInstance().commitTokenResultReset();

        // The previous result is already reset before these checks, so even a call that throws
        // here clears it.
        if (context == null) {
            throw new IllegalArgumentException("context");
        }
        if (refreshToken == null) {
            throw new IllegalArgumentException("refreshToken");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback");
        }

        // The callback is stored in the manager before any check that reports an error, because
        // the error paths below read it back from there.
        OAuthTokenManager.getInstance().setCallback(callback);

        //インターネット接続不可
        if (checkConnectivity(context) == false) {
            // エラーを応答
            OAuthTokenManager om = OAuthTokenManager.getInstance();
            // With no network the request is not attempted; the failure is committed with a fixed
            // code and message and delivered on the calling thread.
            om.commitTokenFailResult("001-007-04", "Received an unexpected error response from the server. - ERROR_CONNECT", null);
            OAuthCallback callbackClone = om.getCallback();
            if (callbackClone != null) {
                OAuthTokenManager.OAuthLog("onError");
                callbackClone.onError(om.getError());
            }
        } else if ((mClientID == null) || (refreshToken == null) || (mSecret == null) || (mScope == null)) {

            // The first missing setting, in the order client ID, refresh token, secret, scope,
            // picks the message; the redirect URI is not required and may be passed on as null.
            String errorMessage = "";
            if (mClientID == null) {
                errorMessage = "Invalid input value. The value of [clientId] is required.";
            } else if (refreshToken == null) {
                errorMessage = "Invalid input value. The value of [refreshToken] is required.";
            } else if (mSecret == null) {
                errorMessage = "Invalid input value. The value of [secretId] is required.";
            } else if (mScope == null) {
                errorMessage = "Invalid input value. The value of [scope] is required.";
            }

            // エラーを応答
            OAuthTokenManager om = OAuthTokenManager.getInstance();
            om.commitTokenFailResult("001-007-01", errorMessage, null);
            OAuthCallback callbackClone = om.getCallback();

            if (callbackClone != null) {
                OAuthTokenManager.OAuthLog("onError");
                callbackClone.onError(om.getError());
            }
        } else {
            // A new client is built for each refresh and kept in mOAuthClient, where the worker
            // thread reads it.
            mOAuthClient = new OAuthClient();
            mOAuthClient.SetClientID(mClientID);
            mOAuthClient.SetRedirect_Uri_Value(mRedirectUri);
            mOAuthClient.SetClient_Secret_ID(mSecret);
            mOAuthClient.SetScope(mScope);
            mOAuthClient.SetRefreshToken(refreshToken);
            // The token request runs off the calling thread, so this method returns at once and
            // the callback fires later on that worker thread.
            new Thread(new IssueRefreshTokenThread()).start();
        }
    }

    /**
     * クライアントIDを設定する。<br>
     * OAuth.startAuth()を呼び出す前に必ず設定します。
     * @param clientId CID情報
     */
    public void setClientID(String clientId) {
        // The manager copy is the one the startAuth flow can reach, since startAuth passes no
        // values to the activity.
        mClientID = clientId;
        OAuthTokenManager.getInstance().setParamClientId(mClientID);
    }

    /**
     * リダイレクトURIを設定する。<br>
     * OAuth.startAuth()を呼び出す前に必ず設定します。
     * @param redirectUri リダイレクトURI
     */
    public void setRedirectUri(String redirectUri) {
        mRedirectUri = redirectUri;
        OAuthTokenManager.getInstance().setParamRedirectUri(mRedirectUri);
    }

    /**
     * aauscopeキーを設定する。<br>
     * OAuth.startAuth()を呼び出す前に必ず設定します。
     * @param aauscope aauscope情報
     */
    public void setScope(String aauscope) {
        mScope = aauscope;
        OAuthTokenManager.getInstance().setParamScope(mScope);
    }

    /**
     * シークレットIDを設定する。<br>
     * OAuth.startAuth()を呼び出す前に必ず設定します。
     * @param secretId シークレットID
     */
    public void setSecret(String secretId) {
        mSecret = secretId;
        OAuthTokenManager.getInstance().setParamSecret(secretId);
    }

    /**
     * OAuth認証を開始する。<br>
     * 結果はcallbackに通知されます。
     * @param activity アクティビティ
     * @param callback コールバックインターフェースに飛ばす
     * @throws IllegalArgumentException activityもしくはcallbackがnullの場合
     */
    public void startAuth(Activity activity, OAuthCallback callback) throws IllegalArgumentException {

        // 新たにOAuth認証シナリオを始める場合はここで前回結果を全リセット
        OAuthTokenManager.getInstance().commitTokenResultReset();

        if (activity == null) {
            throw new IllegalArgumentException("activity");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback");
        }

        // コールバックの設定
        OAuthTokenManager.getInstance().setCallback(callback);

        //アクティビティ起動（司令塔）
        Intent intent = new Intent(activity.getApplicationContext(), OAuthActivity.class);
        // This method returns right after starting the activity; no result is committed or
        // reported here.
        activity.startActivity(intent);
    }

    //非同期処理でOAuth認証（トークン取得）を行う
    private class IssueRefreshTokenThread implements Runnable {

        /*(非 Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {

            // When the manager's debug flag is set, the thread waits 15000 ms (15 seconds) before
            // the request; any exception from the sleep is ignored and the request still runs.
            if (OAuthTokenManager.isDebugSleep) {
                //タイムアウトテスト用
                try {
                    OAuthTokenManager.OAuthLog("start sleep");
                    Thread.sleep(15000L);
                    OAuthTokenManager.OAuthLog("end sleep");
                } catch (Exception e) {
                    // 例外は無視する
                }
            }

            // issueToken is called with null; the refresh token and other settings come from the
            // client configured in refreshAuth.
            OAuthTokenResult tokenResult = mOAuthClient.issueToken(null);
            OAuthTokenManager om = OAuthTokenManager.getInstance();

            // A null result commits nothing and fires no callback, so the caller gets no
            // notification in that case.
            if(tokenResult != null) {
	            if (tokenResult.isTokenSuccess()) {
	                // On success the token values are committed first, and onComplete then
	                // receives the manager's token rather than tokenResult itself.
	                om.commitTokenSuccessResult(
	                        tokenResult.getAccessToken(),
	                        tokenResult.getRefreshToken(),
	                        tokenResult.getExpiresIn(),
	                        tokenResult.getTokenType(),
	                        tokenResult.getScope()
	                        );
	                OAuthCallback callbackClone = om.getCallback();
	                if (callbackClone != null) {
	                    OAuthTokenManager.OAuthLog("onComplete");
	                    callbackClone.onComplete(om.getToken());
	                }
	            } else {
	                // On failure the returned code, message and exception are committed, and
	                // onError receives the manager's error object.
	                om.commitTokenFailResult(
	                        tokenResult.getErrorCode(),
	                        tokenResult.getErrorMessage(),
	                        tokenResult.getErrorException()
	                        );
	                OAuthCallback callbackClone = om.getCallback();
	                if (callbackClone != null) {
	                    OAuthTokenManager.OAuthLog("onError");
	                    callbackClone.onError(om.getError());
	                }
	            }
            }
        }
    }

}
