/*
 * Offers one call per HTTP method: GET and DELETE take only the header, while POST and PUT also
 * take a body. Failures come back as SdkException, and replies treated as server errors come back
 * as InternalServerException carrying the response.
 */
package jp.ne.jalraro.smt.dev.common.http;

import jp.ne.jalraro.smt.dev.common.exception.InternalServerException;
import jp.ne.jalraro.smt.dev.common.exception.SdkException;
import jp.ne.jalraro.smt.dev.common.http.request.RestApiRequestHeader;
import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponse;

/**
 * REST APIを呼び出すクライアント。<br/>
 */
public interface RestApiClient {

    RestApiResponse requestGetApi(RestApiRequestHeader header) throws SdkException, InternalServerException;

    RestApiResponse requestDeleteApi(RestApiRequestHeader header) throws SdkException, InternalServerException;

    RestApiResponse requestPostApi(RestApiRequestHeader header, RestApiBody body) throws SdkException, InternalServerException;

    RestApiResponse requestPutApi(RestApiRequestHeader header, RestApiBody body) throws SdkException, InternalServerException;
}
