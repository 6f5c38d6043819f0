/*
 * Holds the whole response of a 5xx reply, body included, and uses the status code as the message,
 * for example "HTTP 503".
 */
package jp.ne.jalraro.smt.dev.common.exception;

import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponse;

/**
 * サーバ内部エラー(HTTPステータス5xx)。<br/>
 * 受信したレスポンスを保持する。
 */
public class InternalServerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RestApiResponse response;

    public InternalServerException(RestApiResponse response) {
        // response must be non-null and have a header, because the message reads its code.
        super("HTTP " + response.getResponseHeader().getResponseCode());
        this.response = response;
    }

    public RestApiResponse getResponse() {
        return response;
    }
}
