/*
 * Holds the header, with its status code, and the body of a reply; both fields stay null until
 * their setters run, so either getter can return null.
 */
package jp.ne.jalraro.smt.dev.common.http.response;

import jp.ne.jalraro.smt.dev.common.http.RestApiBody;

/**
 * REST APIからのレスポンスを表すクラス。<br/>
 */
public final class RestApiResponse {

    private RestApiBody responseBody;

    private RestApiResponseHeader responseHeader;

    public RestApiBody getResponseBody() {
        return responseBody;
    }

    public RestApiResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseBody(RestApiBody responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseHeader(RestApiResponseHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

}
