/*
 * Builds one flat category list from two loaded XML sources, where each big-category entry is
 * followed by the small-category entries that belong to it. Loading and merging both run inside
 * the constructor, so creating the object throws any load or parse error, and getCategoryList only
 * returns the finished list. Small categories are first grouped under a key taken from their
 * category number. Each big category then takes the group whose key equals its own number.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PostsGalleryViewerSortCategoryList {
	
	/**
	 * Group key for small categories whose number is a single character; a big category numbered
	 * "99" collects them.
	 */
	private static final String GENERAL_CATEGORY_NUMBER = "99";
	private List<XmlItems> sortCategory;
	private String loadBigCategory;
	private String loadSmallCategory;
	
	public PostsGalleryViewerSortCategoryList(String loadBigCategory, String loadSmallCategory) throws URISyntaxException, ClientProtocolException, XmlPullParserException, IOException {
		this.loadBigCategory = loadBigCategory;
		this.loadSmallCategory = loadSmallCategory;

		sortCategory();
	}
	
	public List<XmlItems> getCategoryList() {
		return sortCategory;
	}
	
	// 小カテゴリの振り分けのカテゴリ番号をキーにした、同じカテゴリ番号をもつ小カテゴリのリストを返す。その際プロパティに表示の優先順位を付与する。
	private Map<String, ArrayList<XmlItems>> sortSmallCategory() throws ClientProtocolException, URISyntaxException, XmlPullParserException, IOException {

		// 戻り値のMap
		Map<String, ArrayList<XmlItems>> smallCategory = new HashMap<String, ArrayList<XmlItems>>();
		// スモールカテゴリのデータを取得
		LoadXml list = new LoadXml(loadSmallCategory);

        // データから各スモールカテゴリを作成
		for (XmlItems item : list.getXmlArray()) {
			// Each small-category entry gets display-priority mark 1; big-category entries are
			// added as loaded.
			item.setMark(1);	// 表示優先順位
			String categoryNo;	// カテゴリ番号
			// For example, "5" goes to group "99", while "0312" goes to group "03" through
			// substring(0, 2).
			if (item.getCategoryNo().length() == 1) {	// 小カテゴリにグループ化されていない
				categoryNo = this.GENERAL_CATEGORY_NUMBER;	// 総合
				// 戻り値に含まれていなければ要素を追加
				if (!smallCategory.containsKey(categoryNo)) {
					smallCategory.put(categoryNo, new ArrayList<XmlItems>());
				}
				// 項目のリストにスモールカテゴリを追加
				smallCategory.get(categoryNo).add(item);
			}
			else {
				// 振り分けのカテゴリ番号を取り出す
				categoryNo = item.getCategoryNo().substring(0, 2);
				// 戻り値に含まれていなければ要素を追加
				if (!smallCategory.containsKey(categoryNo)) {
					smallCategory.put(categoryNo, new ArrayList<XmlItems>());
				}
				// 項目のリストにスモールカテゴリを追加
				smallCategory.get(categoryNo).add(item);
			}
		}
		
		return smallCategory;
	}
	
	// 大カテゴリと小カテゴリをあわせて項目のリストを製作する。
	private void sortCategory() throws URISyntaxException, ClientProtocolException, XmlPullParserException, IOException {

		// 戻り値の型のリスト
		sortCategory = new ArrayList<XmlItems>();
		// 小カテゴリを取得
		Map<String, ArrayList<XmlItems>> smallCategory = sortSmallCategory();
		
		// 大カテゴリのデータを取得
		LoadXml list = new LoadXml(loadBigCategory);

		// データから大カテゴリ別の項目を製作
		for (XmlItems item : list.getXmlArray()) {
			// 大カテゴリ名と番号をリストに格納
			sortCategory.add(item);
			// Map.get returns null for a big category with no group, so addAll throws a
			// NullPointerException, which is caught and leaves that big entry on its own. A group
			// whose key matches no big category is never added. Output order follows the
			// big-category list.
			try {
				// 大カテゴリに含まれる小カテゴリを追加
				sortCategory.addAll(smallCategory.get(item.getCategoryNo()));
			} catch (NullPointerException e) {
				
			}
		}
	}
}
