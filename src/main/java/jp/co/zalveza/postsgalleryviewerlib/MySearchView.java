/*
 * Connects an action-bar menu item's SearchView to a callback that receives the submitted query
 * text. The caller constructs it with the menu item, optionally sets the always-expanded flag,
 * then calls setSearchView, which reads that flag and registers this object as the query listener.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

/**
 * 検索ビュー用クラス
 * <p>
 * アクションバーに設定する検索ビューを設定する
 */
public class MySearchView implements SearchView.OnQueryTextListener
{
	private boolean isAlwaysExpanded = false;
	private MenuItem searchItem;
	private Callbacks mCallbacks;

	/**
	 * 検索クエリ送信時のリスナークラス
	 *
	 * @param searchItem 検索ビュー
	 */
	public MySearchView(MenuItem searchItem)
	{
		// Installs a callback that does nothing, so submitting a query has no effect other than
		// the view's default handling.
		this(searchItem, new Callbacks()
		{
			@Override
			public void onQueryTextSubmit(String query)
			{}
		});
	}

	/**
	 * 検索クエリ送信時のリスナークラス
	 *
	 * @param searchItem 検索ビュー
	 * @param callback   検索クエリ送信時のリスナー
	 */
	public MySearchView(MenuItem searchItem, Callbacks callback)
	{
		this.searchItem = searchItem;
		this.mCallbacks = callback;
	}

	/**
	 * 常に展開するかのフラグをセットする<br />
	 * <code>false</code>の場合はデフォルトの動作
	 *
	 * @param isAlwaysExpanded 展開するか（SearchViewのsetIconifiedByDefaultメソッドを使用）
	 */
	public void setAlwaysExpanded(Boolean isAlwaysExpanded)
	{
		this.isAlwaysExpanded = isAlwaysExpanded;
	}

	/**
	 * 検索ビューをセット
	 */
	public void setSearchView()
	{
		// The menu item's action view must be a SearchView, or this cast throws.
		final SearchView mSearchView = (SearchView) searchItem.getActionView();

		// When expanded, the field is shown open from the start; otherwise the item collapses to
		// an icon and expands when tapped.
		if (isAlwaysExpanded())
			mSearchView.setIconifiedByDefault(false);
		else // show if room, collapsed into an icon until tapped
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		mSearchView.setOnQueryTextListener(this);
	}

	private boolean isAlwaysExpanded()
	{
		return isAlwaysExpanded;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		mCallbacks.onQueryTextSubmit(query);
		// Returning false leaves the SearchView's own submit handling in place after the callback
		// has run.
		return false;
	}

	/**
	 * 検索クエリ送信時のリスナーインターフェース
	 */
	public interface Callbacks
	{
		/**
		 * 検索クエリ送信時のリスナーメソッド
		 *
		 * @param query 検索クエリ
		 */
		public void onQueryTextSubmit(String query);
	}
}
