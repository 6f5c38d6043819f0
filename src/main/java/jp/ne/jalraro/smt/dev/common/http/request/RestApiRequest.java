/*
 * Pairs the header, which carries the URL, with an optional body; the service base class passes
 * only the header for GET and DELETE, and both for POST and PUT.
 */
package jp.ne.jalraro.smt.dev.common.http.request;

import jp.ne.jalraro.smt.dev.common.http.RestApiBody;

/**
 * REST APIへのリクエストを表すクラス。<br/>
 */
public final class RestApiRequest {

    private RestApiBody requestBody;

    private RestApiRequestHeader requestHeader;

    public RestApiBody getRequestBody() {
        return requestBody;
    }

    public RestApiRequestHeader getRequestHeader() {
        return requestHeader;
    }

    public void setRequestBody(RestApiBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setRequestHeader(RestApiRequestHeader requestHeader) {
        this.requestHeader = requestHeader;
    }

}
