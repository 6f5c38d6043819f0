/*
 * Gives service subclasses one method per HTTP verb that sends a RestApiRequest through a
 * RestApiClient. Each call builds a new client via createRestApiClient and returns its response,
 * letting SdkException and InternalServerException pass through unchanged. GET and DELETE send
 * only the request header, so any body set on the request is ignored there. POST and PUT send both
 * header and body.
 */
package jp.ne.jalraro.smt.dev.common.service;

import jp.ne.jalraro.smt.dev.common.exception.InternalServerException;
import jp.ne.jalraro.smt.dev.common.exception.SdkException;
import jp.ne.jalraro.smt.dev.common.http.RestApiClient;
import jp.ne.jalraro.smt.dev.common.http.RestApiClientImpl;
import jp.ne.jalraro.smt.dev.common.http.request.RestApiRequest;
import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponse;

/**
 * APIを呼び出すサービスのベースクラス。<br/>
 */
public abstract class DocomoSdkServiceBase {

    /**
     * Subclasses may override this to supply a different client; it is called once for every
     * request, so no client is reused.
     */
    protected RestApiClient createRestApiClient() {
        return new RestApiClientImpl();
    }

    protected RestApiResponse delete(RestApiRequest request) throws SdkException, InternalServerException {
        RestApiClient client = createRestApiClient();
        return client.requestDeleteApi(request.getRequestHeader());
    }

    protected RestApiResponse get(RestApiRequest request) throws SdkException, InternalServerException {
        RestApiClient client = createRestApiClient();
        return client.requestGetApi(request.getRequestHeader());
    }

    protected RestApiResponse post(RestApiRequest request) throws SdkException, InternalServerException {
        RestApiClient client = createRestApiClient();
        return client.requestPostApi(request.getRequestHeader(), request.getRequestBody());
    }

    protected RestApiResponse put(RestApiRequest request) throws SdkException, InternalServerException {
        RestApiClient client = createRestApiClient();
        return client.requestPutApi(request.getRequestHeader(), request.getRequestBody());
    }

}
