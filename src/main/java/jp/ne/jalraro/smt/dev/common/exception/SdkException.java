/*
 * Pairs a two-digit error code string with the message and cause; the code is stored as given and
 * returned by getErrorCode, so one type covers every kind of failure.
 */
package jp.ne.jalraro.smt.dev.common.exception;

/**
 * SDK内部のエラー。<br/>
 * エラーコード: 01 SDK内部, 02 認証, 04 接続, 05/06 不明。
 */
public class SdkException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public SdkException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
