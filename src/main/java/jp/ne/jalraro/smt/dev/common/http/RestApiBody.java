/*
 * Holds a body as text plus its content type, used both for what RestApiClientImpl sends and for
 * what it reads back.
 */
package jp.ne.jalraro.smt.dev.common.http;

import jp.ne.jalraro.smt.dev.common.exception.SdkException;

/**
 * REST APIのリクエスト・レスポンスのBody。<br/>
 */
public class RestApiBody {

    private String contentType;

    private String bodyString;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getBodyString() throws SdkException {
        return bodyString;
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    public boolean isEmpty() {
        // Null and the empty string both count as empty, and RestApiClientImpl then sends no body
        // at all.
        return bodyString == null || bodyString.length() == 0;
    }
}
