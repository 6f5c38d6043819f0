/*
 * Runs an OAuth authorization-code sign-in inside a WebView and reports the outcome to the
 * callback held by OAuthTokenManager. onCreate copies the parameters stored in the manager's
 * singleton into a new OAuthClient, loads its login URI, and intercepts any navigation to the
 * redirect URI. onRedirect checks the redirect's error, code and state, then issues the token on a
 * worker thread. finishWithResult reads back whatever result was committed to the manager, calls
 * onComplete or onError, and closes the screen. Every path therefore commits a result to the
 * manager before finishWithResult runs.
 */
package jp.ne.jalraro.smt.dev.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * OAuth認証画面。<br>
 * OAuth.startAuth()から起動され、WebViewでログイン画面を開く。リダイレクトURIへの遷移で認可コードを受け取り、
 * stateを確かめてトークンを発行し、結果をOAuthCallbackへ通知して終了する。
 */
public class OAuthActivity extends Activity {

    /**
     * Set in onCreate and read by the WebViewClient, onRedirect and the token thread, so it must
     * exist before the WebView starts loading.
     */
    private OAuthClient mOAuthClient = null;

    // リダイレクトURIに達したか（以後の結果はトークン発行の処理が通知する）
    private boolean mRedirected = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OAuth.setXXX()で設定された値をクライアントへ渡す
        OAuthTokenManager om = OAuthTokenManager.getInstance();
        // The state check in onRedirect uses this same instance's GetState(), so one client must
        // serve the whole sign-in.
        mOAuthClient = new OAuthClient();
        mOAuthClient.SetClientID(om.getParamClientId());
        mOAuthClient.SetRedirect_Uri_Value(om.getParamRedirectUri());
        mOAuthClient.SetScope(om.getParamScope());
        mOAuthClient.SetClient_Secret_ID(om.getParamSecret());

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String redirectUri = mOAuthClient.GetRedirect_Uri_Value();
                if (redirectUri == null || !url.startsWith(redirectUri)) {
                    return false;
                }
                onRedirect(Uri.parse(url));
                // Returning true stops the WebView from loading the redirect URI.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(mOAuthClient.getLoginUri().toString());
    }

    // リダイレクトURIの前に戻るキーで閉じた場合も、拒否としてコールバックへ通知する
    @Override
    public void onBackPressed() {
        // After the redirect, onRedirect or its thread commits the result, so back only does the
        // default here and commits nothing.
        if (mRedirected) {
            super.onBackPressed();
            return;
        }
        // The failure must be committed first, because finishWithResult reports only what the
        // manager holds.
        OAuthTokenManager.getInstance().commitTokenFailResult("001-007-01", "access_denied", null);
        finishWithResult();
    }

    // リダイレクトURIへの遷移: stateが一致し認可コードがあればトークンを発行する
    private void onRedirect(final Uri uri) {
        // Set before anything else so that a back press during token issuance cannot commit a
        // second, competing result.
        mRedirected = true;
        String state = uri.getQueryParameter("state");
        String error = uri.getQueryParameter("error");
        // A missing state also fails, because equals(null) is false. The error text is the
        // redirect's own "error" value when present, otherwise "invalid_request".
        if (error != null || uri.getQueryParameter("code") == null || !mOAuthClient.GetState().equals(state)) {
            OAuthTokenManager.getInstance().commitTokenFailResult("001-007-01",
                    error != null ? error : "invalid_request", null);
            finishWithResult();
            return;
        }
        // issueToken runs here so that the UI thread does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthTokenResult tokenResult = mOAuthClient.issueToken(uri);
                OAuthTokenManager om = OAuthTokenManager.getInstance();
                if (tokenResult.isTokenSuccess()) {
                    om.commitTokenSuccessResult(tokenResult.getAccessToken(), tokenResult.getRefreshToken(),
                            tokenResult.getExpiresIn(), tokenResult.getTokenType(), tokenResult.getScope());
                } else {
                    om.commitTokenFailResult(tokenResult.getErrorCode(), tokenResult.getErrorMessage(),
                            tokenResult.getErrorException());
                }
                // The callback and finish() are run back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                });
            }
        }).start();
    }

    // 結果をコールバックへ通知して画面を閉じる
    private void finishWithResult() {
        OAuthTokenManager om = OAuthTokenManager.getInstance();
        OAuthCallback callback = om.getCallback();
        // With no callback registered, nothing is notified, but the screen still closes.
        if (callback != null) {
            if (om.getTokenState()) {
                OAuthTokenManager.OAuthLog("onComplete");
                callback.onComplete(om.getToken());
            } else {
                OAuthTokenManager.OAuthLog("onError");
                callback.onError(om.getError());
            }
        }
        finish();
    }
}
