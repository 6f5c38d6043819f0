/*
 * Collects the parts of a multipart request body in the order they are added, and reports whether
 * the body can be sent. Each add method wraps its arguments in a RestApiMultiPartParam of one kind
 * (string, file or binary) and appends it without checking anything. All checks happen in isEmpty.
 * Package code reads the parts through getParamList.
 */
package jp.ne.jalraro.smt.dev.common.http;

import java.util.ArrayList;

/**
 * マルチパート形式のRequset Body。<br/>
 */
public final class RestApiMultiPartBody extends RestApiBody {
	
	private ArrayList<RestApiMultiPartParam> paramList = new ArrayList<RestApiMultiPartParam>();
	
	/**
     * バイナリデータのパラメータを設定する。
     * @param keyName リクエストを送るパラメータ名
     * @param binaryValue 送るバイナリデータ
     * @param contentType 送るデータのContent-Typeヘッダに設定するMIMEの型(PNGなら”image/png”)
     */
	public void addBinaryData(String keyName , byte[] binaryValue , String contentType){
		// The array is kept by reference, so changing it after this call changes what isEmpty
		// later checks and what package code reads.
		RestApiMultiPartParam param = new RestApiMultiPartParam(keyName, binaryValue, contentType);
		paramList.add(param);
	}
	
	/**
     * ファイルのパラメータを設定する。
     * @param keyName リクエストを送るパラメータ名
     * @param value 送るファイルのName
     * @param contentType 送るデータのContent-Typeヘッダに設定するMIMEの型(PNGなら”image/png”)
     */
	public void addFileData(String keyName , String value , String contentType){
		// A file part holds only the file name string given here, not the file's content.
		RestApiMultiPartParam param = new RestApiMultiPartParam(keyName, value, contentType);
		paramList.add(param);
	}
	
	/**
     * 文字列のパラメータを設定する。
     * @param keyName リクエストを送るパラメータ名
     * @param value 送る文字列
     */
	public void addStringData(String keyName , String value){
		RestApiMultiPartParam param = new RestApiMultiPartParam(keyName, value);
		paramList.add(param);
	}
	
	/**
     * PartParamのList取得。
     * @return PartParamのリスト
     */
	ArrayList<RestApiMultiPartParam> getParamList(){
		// Returns the live list, not a copy, so package code that changes it changes this body.
		return paramList;
	}
	
	/*(非 Javadoc)
	 * @see jp.ne.jalraro.smt.dev.common.http.RestApiBody#isEmpty()
	 */
	@Override
	public boolean isEmpty(){
		// The body counts as empty when it has no parts or when any single part is incomplete, so
		// one bad part (such as a string part whose value is "") makes the whole body empty.
		if(paramList.size() == 0){return true;}
		
		for(RestApiMultiPartParam param :paramList){
			// The key-name check applies to every kind of part, before the per-kind checks below.
			if(param.getKeyName() == null || param.getKeyName().equals("")){return true;} //Parameterの名前が無ければtrue
			if(param.getType() == RestApiMultiPartParam.DATA_TYPE_BINARY){
				//バイナリデータが無いか、パラメータ設定がなければtrue
				if(param.getBinaryValue() == null || param.getBinaryValue().length == 0 || param.getContentType() == null || param.getContentType().equals("")){
					return true;
				}
			}else if(param.getType() == RestApiMultiPartParam.DATA_TYPE_FILE){
				//Fileデータが無いか、パラメータ設定がなければtrue
				if(param.getValue() == null || param.getValue().equals("") || param.getContentType() == null || param.getContentType().equals("")){
					return true;
				}
			}else if(param.getType() == RestApiMultiPartParam.DATA_TYPE_STRING){
				//テキストデータが無ければtrue
				if(param.getValue() == null || param.getValue().equals("")){
					return true;
				}
			}
		}
		return false;
	}

}
