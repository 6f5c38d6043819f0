/*
 * Wraps a blocking HTTP GET whose query parameters accumulate in a shared Uri.Builder. Callers
 * construct a subclass with the base URL, call addQuery as needed, then call connect, which each
 * subclass builds on networkConnect. networkConnect returns the response body for status 200 and
 * null for any other status or failure, logging the error. JsonArrayConnect flattens a JSON array
 * of objects into a list of string maps; the other subclasses return the raw body or null.
 */
package jp.co.gartelor.takami.applistlib;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * サーバに接続しデータ通信する。
 *
 * @param <T>
 */
abstract class HttpConnect<T> {
	/** 接続先URL */
	protected Uri.Builder mBuilder;

	public HttpConnect(String uri) {
		// buildUpon keeps any query already in the URL, so addQuery appends after it.
		mBuilder = Uri.parse(uri).buildUpon();
	}

	/**
	 * クエリを付加
	 *
	 * @param key   キー
	 * @param value 値
	 */
	public void addQuery(String key, String value) {
		// The builder percent-encodes the value, and a repeated key adds a second parameter
		// instead of replacing the first.
		mBuilder.appendQueryParameter(key, value);
	}

	/**
	 * 接続処理
	 *
	 * @return
	 */
	public abstract T connect();

	/**
	 * サーバへ接続し、取得テキストデータを文字列に変換し渡す。
	 *
	 * @return
	 */
	protected String networkConnect() {

		HttpGet request = new HttpGet(mBuilder.build().toString());
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			return httpClient.execute(request, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					// Status 200 yields the body. 404 and every other status throw a
					// RuntimeException carrying the URL, which the catch below turns into a null
					// return.
					switch (response.getStatusLine().getStatusCode()) {
						case HttpStatus.SC_OK:
							// UTF-8 applies only when the response declares no charset of its own.
							return EntityUtils.toString(response.getEntity(), "UTF-8");
						case HttpStatus.SC_NOT_FOUND:
							throw new RuntimeException("404NotFound:" + mBuilder.build().toString());
						default:
							throw new RuntimeException("FatalError:" + mBuilder.build().toString());
					}
				}
			});
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// A client is created for each call, and its connection manager is shut down on
				// every path, success included.
				httpClient.getConnectionManager().shutdown();
			}
		}
		// This is reached only after an exception was caught, so every caller must handle null.
		return null;
	}

	public static class Test extends HttpConnect<String> {

		public Test(String uri) {
			super(uri);
		}

		@Override
		public String connect() {
			return null;
		}
	}

	/**
	 * jsonファイルからキーと値を取得
	 */
	static class JsonArrayConnect extends HttpConnect<List<Map<String, String>>> {
		public JsonArrayConnect(String uri) {
			super(uri);
		}

		@Override
		public List<Map<String, String>> connect() {
			// A null body from networkConnect reaches jsonParser, which then returns an empty
			// list.
			return jsonParser(super.networkConnect());
		}

		private List<Map<String, String>> jsonParser(String jsonString) {
			List<Map<String, String>> list = new ArrayList<>();
			if (jsonString != null) {
				try {
					JSONArray jsonArr = new JSONArray(jsonString);
					for (int i = 0; i < jsonArr.length(); i++) {
						// The cast succeeds only when each array element is a JSON object.
						JSONObject obj = (JSONObject) jsonArr.get(i);
						Iterator<?> kyes = obj.keys();
						Map<String, String> map = new HashMap<>();
						// The map is added before it is filled, so a JSONException partway through
						// still returns the entries parsed so far, including a partly filled last
						// one.
						list.add(map);
						// 再帰処理
						getValue(kyes, map, obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}

		/**
		 * 再帰処理
		 *
		 * @param kyes データ
		 * @param map  キーと値のマップ
		 * @param obj  JSONObject
		 * @throws JSONException
		 */
		private void getValue(Iterator<?> kyes, Map<String, String> map, JSONObject obj) throws JSONException {
			// Walks the keys recursively. A nested object's keys go into the same flat map, so
			// {"a":{"b":1}} yields b="1" and no "a" entry, and a repeated key overwrites the
			// earlier value. Every other value, arrays and numbers included, is stored as its text
			// through getString.
			if (kyes.hasNext()) {
				String key = (String) kyes.next();
				if (obj.get(key) instanceof JSONObject) {
					JSONObject newObj = obj.getJSONObject(key);
					getValue(newObj.keys(), map, newObj);
				} else {
					map.put(key, obj.getString(key));
				}
				getValue(kyes, map, obj);
			}
		}
	}

	static class XmlConnect extends HttpConnect<Void> {

		public XmlConnect(String uri) {
			super(uri);
		}

		@Override
		public Void connect() {
			String result = super.networkConnect();
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(result));
				try {
					int eventType = parser.getEventType();

					// The loop only steps the parser to the end of the document and discards each
					// tag name; connect returns null.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						parser.getName();
						eventType = parser.next();

					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	static class SimpleConnect extends HttpConnect<String> {

		public SimpleConnect(String uri) {
			super(uri);
		}

		@Override
		public String connect() {
			// Returns the raw body, or null on any failure.
			return super.networkConnect();
		}
	}
}
