/*
 * Keeps the target URL and the query string apart and joins them only when the URL is read.
 */
package jp.ne.jalraro.smt.dev.common.http.request;

import jp.ne.jalraro.smt.dev.common.http.RestApiHeader;

/**
 * REST APIへのリクエストヘッダを表すクラス。<br/>
 */
public final class RestApiRequestHeader extends RestApiHeader {

    private String url;

    private String queryString;

    public String getQueryString() {
        return queryString;
    }

    public String getUrl() {
        // A blank query string adds nothing: url "/items" with "id=3" gives "/items?id=3", while "
        // " or null gives "/items"; the query is appended untrimmed and unencoded.
        if (queryString != null && queryString.trim().length() != 0) {
            return url + "?" + queryString;
        }
        return url;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
