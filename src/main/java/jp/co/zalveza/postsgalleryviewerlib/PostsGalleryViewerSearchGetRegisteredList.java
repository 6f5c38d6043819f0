/*
 * Fetches search results one page at a time while keeping the next page buffered. Each getData
 * call moves nextList into nowList, loads the page numbered by page from loadData plus the q, p
 * and s parameters, and then increments page. The constructor already calls getData once, leaving
 * nowList empty and page 1 in nextList.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PostsGalleryViewerSearchGetRegisteredList {

	private static final String TAG = "PostsGalleryViewerSearchGetRegisteredList";
	/**
	 * Number of the next page to request; it starts at 1 and is incremented only after a fetch
	 * returns.
	 */
	private int page = 1;
	private String loadData;
	private String key;
	private String category;
	private static final String PARAM_Q = "q=";
	private static final String PARAM_P = "&p=";
	private static final String PARAM_S = "&s=";

	private List<XmlItems> nextList, nowList;

	public PostsGalleryViewerSearchGetRegisteredList(String loadData, String key, String category) throws ClientProtocolException, URISyntaxException, XmlPullParserException, IOException {
		this.loadData = loadData;
		this.key = key;
		this.category = category;
		nextList = new ArrayList<XmlItems>();
		getData();
	}

	/**
	 * 次の読み込みリストを戻す
	 */
	public List<XmlItems> getNextList() {
		return nextList;
	}

	public List<XmlItems> getNowList() {
		return nowList;
	}

	public void nClear() {
		// Clears the list in place, so a caller still holding getNowList's result sees it empty.
		nowList.clear();
	}

	private String getUri() {
		// The key is trimmed and encoded as UTF-8; for example, " cat toy " with page 2 and
		// category "0" gives a URI ending in q=cat+toy&p=2&s=0.
		String encodedKey = key.trim();
		try {
			encodedKey = URLEncoder.encode(encodedKey, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder uri = new StringBuilder();
		uri.append(loadData);
		uri.append(PARAM_Q).append(encodedKey);
		uri.append(PARAM_P).append(page);
		uri.append(PARAM_S).append(category);
		return uri.toString();
	}

	public void getData() throws ClientProtocolException, URISyntaxException, XmlPullParserException, IOException {
		// Copied before the fetch, so nowList holds the buffered page even if loading the next one
		// throws.
		nowList = new ArrayList<XmlItems>(nextList);
		/**
		 * nextListを読み込み、次のリストを作成
		 */
		LoadXml load = new LoadXml(getUri());
		nextList = new ArrayList<XmlItems>(load.getXmlArray());
		page++;
	}
}
