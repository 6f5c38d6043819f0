/*
 * Holds one catalogue entry built from a string map of JSON fields. The icon bitmap stays mutable
 * so AppListConnect can fill it in after construction.
 */
package jp.co.gartelor.takami.applistlib;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * アプリ用データクラス
 */
public class ApplicationData {
	/**
	 * アプリ名
	 */
	public final String appName;
	/**
	 * アイコンURI
	 */
	public final String iconUri;

	/**
	 * アイコン画像
	 */
	public Bitmap iconImage;

	/**
	 * パッケージ名
	 */
	public final String packageName;

	/**
	 * 説明文
	 */
	public final String description;

	/**
	 * map情報より自分の情報を設定
	 *
	 * @param map 情報
	 */
	public ApplicationData(Map<String, String> map) {
		// Fields are read from the server keys package, icon, title and description; any absent
		// key leaves its field null.
		packageName = map.get("package");
		iconUri = map.get("icon");
		appName = map.get("title");
		description = map.get("description");
	}

	@Override
	public String toString() {
		return String.format("AppName:%s,Package:%s,Icon:%s", appName, packageName, iconUri);
	}
}
