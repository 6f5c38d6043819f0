/*
 * Obtains an access token through an external OAuth library, hands it to ServiceInterface, and
 * reports the outcome to the calling activity. onCreate sets the layout with its WebView hidden,
 * then getAccessToken configures an OAuth object with client ID, secret, scope and redirect URI
 * and starts authentication with this activity. The callback's onComplete passes the token to
 * ServiceInterface.setAccessToken and treats a zero return as success; onError shows the error
 * code and message in a toast. Every path ends in sendResult, which sets a result carrying a
 * "success" boolean and finishes the activity.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;

import jp.co.gartelor.takami.databox.R;
import jp.ne.jalraro.smt.dev.oauth.OAuth;
import jp.ne.jalraro.smt.dev.oauth.OAuthCallback;
import jp.ne.jalraro.smt.dev.oauth.OAuthError;
import jp.ne.jalraro.smt.dev.oauth.OAuthToken;

/**
 * OAuth Activity
 * 
 * <p>
 * This Activity shows login screen and get an access token
 * </p>
 */
public class OAuthSDKActivity extends Activity
{
    /**
     * WebView
     */
    private WebView mWebView;

    /**
     * OAuth client
     */
    private OAuth mOAuth;

    /**
     * Called when the activity is starting.
     * @param savedInstanceState Indicates the previous state
     * @see #onSaveInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // レイアウトの設定
        setContentView(R.layout.activity_oauth);
        mWebView = (WebView) findViewById(R.id.activity_oauth_webview);
        mWebView.setVisibility(View.GONE);
   
        // Access Token取得
        getAccessToken();
    }

    private void getAccessToken()
    {
        String clientID = "YOUR_CLIENT_ID";
        String secret   = "YOUR_CLIENT_SECRET";
        String scope    = "DataboxAll";
        String redirectUri = "https://dummy";
        
        // Access Token取得
        mOAuth = new OAuth();
        mOAuth.setClientID(clientID);
        mOAuth.setSecret(secret);
        mOAuth.setScope(scope);
        mOAuth.setRedirectUri(redirectUri);

        // startAuth is given this activity, and the outcome arrives only through this callback,
        // which decides what result is sent back.
        mOAuth.startAuth(this, new OAuthCallback() {
            @Override
            public void onComplete(OAuthToken accessToken) {

                // トークン取得成功です。
                String acc_token   = accessToken.getAccessToken();  // アクセストークン
                String ref_token   = accessToken.getRefreshToken(); // リフレッシュトークン
                String expire      = accessToken.getExpiresIn();    // 有効期限
                String token_scope = accessToken.getScope();        // 認証範囲
                
                /** Set the access token for ServiceInterface */
                int result = ServiceInterface.setAccessToken(getApplicationContext(), accessToken.getAccessToken());
                
                // setAccessToken returns 0 on success; any other value sends success=false.
                if (0 == result)
                {
                    Toast.makeText(getApplicationContext(), "OK", Toast.LENGTH_SHORT).show();
                    sendResult(true);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_SHORT).show();
                    sendResult(false);
                }
            }
            
            @Override
            public void onError(OAuthError error) {
                // トークン取得失敗です。
                String error_code    = error.getErrorCode();        // エラーコード
                String error_message = error.getErrorMessage();     // エラーメッセージ

                // String.format prints a null code or message as "null", e.g.
                // "[err:code]null:[err:msg]null".
                Toast.makeText(
                        getApplicationContext(),
                        String.format("[err:code]%s:[err:msg]%s", error_code, error_message),
                        Toast.LENGTH_SHORT).show();

                // アクセストークン取得失敗
                sendResult(false);

            }

            // The result code is the ordinal of RequestCode.OAUTH for both outcomes, so the caller
            // must read the "success" extra to tell success from failure; finish() then returns
            // control to it.
            private void sendResult(boolean success)
            {
                Intent intent = new Intent();
                intent.putExtra("success", success);
                setResult(Constants.RequestCode.OAUTH.ordinal(), intent);
                finish();
            }
        });
    }
}
