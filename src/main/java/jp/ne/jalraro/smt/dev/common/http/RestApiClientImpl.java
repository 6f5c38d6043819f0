/*
 * All four methods lead into request, which opens a connection to the header's URL, copies every
 * header value, writes the body when there is one, and reads the reply into a RestApiResponse
 * whatever its status. Below 500 the response is returned, so a 4xx reply is an ordinary result
 * for the caller to inspect; a 5xx reply is thrown inside InternalServerException.
 */
package jp.ne.jalraro.smt.dev.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import jp.ne.jalraro.smt.dev.common.exception.InternalServerException;
import jp.ne.jalraro.smt.dev.common.exception.SdkException;
import jp.ne.jalraro.smt.dev.common.http.request.RestApiRequestHeader;
import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponse;
import jp.ne.jalraro.smt.dev.common.http.response.RestApiResponseHeader;

/**
 * HttpURLConnectionによるREST APIクライアント。<br/>
 * 5xxのレスポンスはInternalServerException、URL不正はエラーコード01、通信失敗は04のSdkExceptionとなる。
 */
public class RestApiClientImpl implements RestApiClient {

    /**
     * Applies to both connecting and reading, so a silent server fails after 30 seconds with an
     * IOException, which becomes code 04.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    @Override
    public RestApiResponse requestGetApi(RestApiRequestHeader header) throws SdkException, InternalServerException {
        return request("GET", header, null);
    }

    @Override
    public RestApiResponse requestDeleteApi(RestApiRequestHeader header) throws SdkException, InternalServerException {
        return request("DELETE", header, null);
    }

    @Override
    public RestApiResponse requestPostApi(RestApiRequestHeader header, RestApiBody body) throws SdkException, InternalServerException {
        return request("POST", header, body);
    }

    @Override
    public RestApiResponse requestPutApi(RestApiRequestHeader header, RestApiBody body) throws SdkException, InternalServerException {
        return request("PUT", header, body);
    }

    private RestApiResponse request(String method, RestApiRequestHeader header, RestApiBody body) throws SdkException, InternalServerException {
        HttpURLConnection connection;
        try {
            // A malformed URL arrives here as an IOException (MalformedURLException), so it
            // becomes code 01 and not 04.
            connection = (HttpURLConnection) new URL(header.getUrl()).openConnection();
        } catch (IOException e) {
            throw new SdkException("01", e.getMessage(), e);
        }
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            for (Map.Entry<String, List<String>> entry : header.getHeaderInfo().entrySet()) {
                for (String value : entry.getValue()) {
                    // addRequestProperty keeps every value of a repeated header and does not
                    // replace the earlier one.
                    connection.addRequestProperty(entry.getKey(), value);
                }
            }
            if (body != null && !body.isEmpty()) {
                if (body.getContentType() != null) {
                    // Set after the copied headers, so the body's type replaces any Content-Type
                    // given in the header map.
                    connection.setRequestProperty("Content-Type", body.getContentType());
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // The body is always sent as UTF-8 bytes, whatever charset the content type names.
                out.write(body.getBodyString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // From 400 up, the reply body is on the error stream, which can be null; the body
            // string then stays null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            RestApiBody responseBody = new RestApiBody();
            responseBody.setContentType(connection.getContentType());
            responseBody.setBodyString(in == null ? null : readAll(in));
            RestApiResponse response = new RestApiResponse();
            response.setResponseHeader(new RestApiResponseHeader(status));
            response.setResponseBody(responseBody);
            if (status >= 500) {
                // Thrown inside the try, but it is not an IOException, so it passes through
                // unchanged; finally still disconnects.
                throw new InternalServerException(response);
            }
            return response;
        } catch (IOException e) {
            throw new SdkException("04", e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the reply declares.
        return out.toString("UTF-8");
    }
}
