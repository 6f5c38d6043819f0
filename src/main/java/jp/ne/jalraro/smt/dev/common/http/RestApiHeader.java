/*
 * Maps each header name to its list of values; getHeaderInfo returns the field itself, so callers
 * fill it in directly.
 */
package jp.ne.jalraro.smt.dev.common.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * REST APIのヘッダ情報(ヘッダ名と値のリスト)。<br/>
 */
public class RestApiHeader {

    private final Map<String, List<String>> headerInfo = new HashMap<String, List<String>>();

    public Map<String, List<String>> getHeaderInfo() {
        return headerInfo;
    }
}
