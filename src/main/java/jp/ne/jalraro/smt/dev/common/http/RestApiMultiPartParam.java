package jp.ne.jalraro.smt.dev.common.http;

/**
 * マルチパート形式用のパラメータクラス。<br/>
 */
class RestApiMultiPartParam {
	
	/*データ Type(0:未指定)*/
	public static final int DATA_TYPE_NONE = 0;
	/*データ Type(1:文字列)*/
	public static final int DATA_TYPE_STRING = 1;
	/*データ Type(2:ファイル)*/
	public static final int DATA_TYPE_FILE = 2;
	/*データ Type(3:バイナリ)*/
	public static final int DATA_TYPE_BINARY = 3;
	
	private String keyName = "";
	private String value = "";
	/**
	 * Stays null for string and file parts; only the binary constructor sets it.
	 */
	private byte[] binaryValue = null;
	/**
	 * String parts keep this empty default, since only the file and binary constructors set it.
	 */
	private String contentType = "";
	/**
	 * The type is set only by the constructor used, and it decides which fields isEmpty checks.
	 */
	private int type = DATA_TYPE_NONE;
	
	/**
     * マルチパートパラメータのコンストラクタ(String)。
     * @param keyName リクエストを送るパラメータ名
     * @param value 送る文字列
     */
	public RestApiMultiPartParam(String keyName, String value){
		this.keyName = keyName;
		this.value = value;
		this.type = DATA_TYPE_STRING;
	}
	
	/**
     * マルチパートパラメータのコンストラクタ(File)。
     * @param keyName リクエストを送るパラメータ名
     * @param value 送るファイルのName
     * @param contentType 送るデータのContent-Typeヘッダに設定するMIMEの型(PNGなら”image/png”)
     */
	public RestApiMultiPartParam(String keyName, String value, String contentType){
		// Same argument types as a string part plus a content type; the third argument alone makes
		// this a file part.
		this.keyName = keyName;
		this.value = value;
		this.contentType = contentType;
		this.type = DATA_TYPE_FILE;
	}
	
	/**
     * マルチパートパラメータのコンストラクタ(Binary)。
     * @param keyName リクエストを送るパラメータ名
     * @param binaryValue 送るバイナリ
     * @param contentType 送るデータのContent-Typeヘッダに設定するMIMEの型(PNGなら”image/png”)
     */
	public RestApiMultiPartParam(String keyName, byte[] binaryValue, String contentType){
		// The array is stored as given, so later changes to it by the caller alter the data sent.
		this.keyName = keyName;
		this.binaryValue = binaryValue;
		this.contentType = contentType;
		this.type = DATA_TYPE_BINARY;
	}
	
	/**
     * binary取得。
     * @return binary
     */
	public byte[] getBinaryValue(){
		return binaryValue;
	}
	
	/**
     * Content-Type取得。
     * @return Content-Type
     */
	public String getContentType(){
		return contentType;
	}
	
	/**
     * キーの名前を取得。
     * @return キーの名前
     */
	public String getKeyName(){
		return keyName;
	}
	
	/**
     * データタイプの数値を取得。
     * int DATA_TYPE_NONE = 0
     * int DATA_TYPE_STRING = 1
     * int DATA_TYPE_FILE = 2
     * int DATA_TYPE_BINARY = 3 
     * @return データタイプの数値
     */
	public int getType(){
		return type;
	}
	
	/**
     * 値を取得。
     * @return 値
     */
	public String getValue(){
		return value;
	}

}
