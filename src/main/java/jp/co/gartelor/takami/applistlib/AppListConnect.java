/*
 * Fetches the app catalogue from a server whose URLs are built from three string resources, turns
 * each JSON record into an ApplicationData, then downloads each icon into it. The constructor
 * composes the directory and script URLs once. connectApplicationData does blocking network I/O,
 * so callers run it off the UI thread, as the horizontal icon fragment does.
 */
package jp.co.gartelor.takami.applistlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.dalnenex.takami.tkm_applist.R;

/**
 * アプリ情報取得クラス
 *
 */
public class AppListConnect {
	/** サーバのディレクトリURL */
	private String dirUrl;
	/** phpファイルのURL */
	private String phpUrl;

	public AppListConnect(Context context) {
		String hostName = context.getString(R.string._applist_server_host_name);
		String phpPath = context.getString(R.string._applist_server_php_path);
		String appPath = context.getString(R.string._applist_server_path);

		dirUrl = hostName + "/" + appPath;
		phpUrl = dirUrl + "/" + phpPath;
	}

	/**
	 * サーバに接続しアプリ情報を取得
	 *
	 * @return アプリ情報
	 */
	public List<ApplicationData> connectApplicationData() {
		HttpConnect.JsonArrayConnect connect = new HttpConnect.JsonArrayConnect(phpUrl);
		// The device language code, such as "ja", is sent as the "local" query parameter.
		connect.addQuery("local", Locale.getDefault().getLanguage());
		// On a failed request or bad JSON this yields an empty list rather than null, so both
		// loops below simply do nothing.
		List<Map<String, String>> list = connect.connect();

		List<ApplicationData> rList = new ArrayList<>();
		// アプリデータ設定
		for (Map<String, String> map : list) {
			rList.add(new ApplicationData(map));
		}

		// 画像取得
		for (ApplicationData data : rList) {
			// The icon value is appended with no separator, so the server's icon path must carry
			// its own leading "/".
			String iconUri = dirUrl + data.iconUri;
			try {
				// If the download throws, the exception is only logged and iconImage stays null;
				// decodeStream also returns null for data it cannot decode.
				Bitmap bmp = BitmapFactory.decodeStream(new URL(iconUri).openStream());
				data.iconImage = bmp;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rList;
	}
}
