/*
 * OAuthActivity calls one of these when it finishes, if one is registered.
 */
package jp.ne.jalraro.smt.dev.oauth;

/**
 * OAuth認証結果の通知先。<br>
 * 成功時はonComplete、失敗時はonErrorが呼ばれる。
 */
public interface OAuthCallback {

    void onComplete(OAuthToken token);

    void onError(OAuthError error);
}
