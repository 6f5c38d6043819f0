/*
 * Adds an HTTP status code to the common header; it is set only through the constructor and has no
 * setter, so it cannot change afterward.
 */
package jp.ne.jalraro.smt.dev.common.http.response;

import jp.ne.jalraro.smt.dev.common.http.RestApiHeader;

/**
 * REST APIからのレスポンスヘッダを表すクラス。<br/>
 */
public final class RestApiResponseHeader extends RestApiHeader {

    private int responseCode;

    /**
	 * ResponseHeaderクラスのコンストラクタ。<br>
	 * <br>
	 */
    public RestApiResponseHeader(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
