/*
 * Lists search results page by page for the key and category number received in the intent.
 * LoadListTask resets the list state, creates a PostsGalleryViewerSearchGetRegisteredList that
 * stays one page ahead, and installs the adapter with a loading footer. Scrolling near the end
 * runs additionalReading, which fetches one more page and appends the buffered page through
 * addListData. When the buffered next page is empty, the footer is removed and followingData stops
 * further loads. Tapping a result opens PostsGalleryViewerDetail with the item's fields, and a
 * submitted query or the refresh item starts a new search or a reload.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PostsGalleryViewerSearch extends SherlockListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, MySearchView.Callbacks {
	/**
	 * Loading starts once the last visible row is within 5 of the end; e.g. with 30 rows and 10
	 * visible from 16, 25 <= 26, so a load starts.
	 */
	private static final int START_LOADING = 5;

	private PostsGalleryViewerSearchListAdapter mAdapter;
	private PostsGalleryViewerSearchGetRegisteredList mRegisteredList;
	/**
	 * Rows backing the adapter: created by getList, grown by addListData, and set to null on each
	 * reload.
	 */
	private List<XmlItems> mList;
	private View mFooter;
	/**
	 * Holds whichever task ran last, the initial LoadListTask or a page load; both starters skip
	 * while it is running.
	 */
	private AsyncTask<Void, Void, Void> mTask;
	/**
	 * True while a further page may exist and the footer is shown; it is set on each reload and
	 * cleared by invisibleFooter once the buffered next page is empty.
	 */
	private boolean followingData;
	/**
	 * Forwarded into every intent this screen starts, and read for loadData and loadThumb.
	 */
	private Bundle args;

	/**
	 * インテントから受け取る値
	 */
	private String key, categoryName, categoryNo;

	private View getFooter() {
		if (mFooter == null) {
			mFooter = getLayoutInflater().inflate(R.layout.pgvsearch_listview_footer, null);
		}
		return mFooter;
	}

	private void invisibleFooter() {
		// nextList holds the page after the rows already shown, so an empty one means there is
		// nothing left to load.
		if (mRegisteredList.getNextList().isEmpty()) {
			followingData = false;
			/* フッターを閉じる */
			getListView().removeFooterView(getFooter());
		}
	}

	/**
	 * The first call creates the list and immediately fills it with the current page, so the new
	 * adapter starts with data.
	 */
	private List<XmlItems> getList() {
		if (mList == null) {
			mList = new ArrayList<XmlItems>();
			addListData();
		}
		return mList;
	}

	private PostsGalleryViewerSearchListAdapter getAdapter() {
		if (mAdapter == null) {
			// Because this runs inside the argument of setListAdapter, the footer is added before
			// the adapter is set; a reload nulls both so they are rebuilt together.
			mAdapter = new PostsGalleryViewerSearchListAdapter(getApplicationContext(), getList(), args.getString("loadThumb"));
			/* フッター追加 */
			getListView().addFooterView(getFooter());
		}
		return mAdapter;
	}

	private void loadingTask() {
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new LoadListTask().execute();
		}
	}

	/**
	 * 追加読み込み
	 */
	private void additionalReading() {
		// Nothing happens once the last page is reached or while another load runs.
		if (followingData) {
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Advances one page: the buffered next page becomes nowList and the
							// following page is fetched; errors are only logged, and onPostExecute
							// still runs.
							mRegisteredList.getData();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						addListData();
						mAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		}
	}

	private void addListData() {
		// Moves the current page into the shown rows and empties it, so a repeat call adds
		// nothing; it then checks whether the footer should go.
		List<XmlItems> retDataList = getList();
		retDataList.addAll(mRegisteredList.getNowList());
		mRegisteredList.nClear();

		invisibleFooter();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/* 追加読み込み */
		if (followingData) {
			if (TaskControl.getTaskState()) {
				/* 読み込みタスクが実行されていないなら */
				if (totalItemCount - START_LOADING <= firstVisibleItem + visibleItemCount) {
					/*
					 * 追加読み込み
					 */
					additionalReading();
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView l = (ListView) parent;

		if (followingData) {
			// While the footer is present it occupies the last position and is skipped; after
			// removal, every position is a result.
			if (position != l.getCount() - 1) {
				XmlItems xmlItem = (XmlItems) l.getItemAtPosition(position);
				Intent intent = new Intent(getApplicationContext(), PostsGalleryViewerDetail.class);
				intent.putExtras(args);
				intent.putExtra("comment", xmlItem.getComment());
				intent.putExtra("goodCount", xmlItem.getGood());
				intent.putExtra("date", xmlItem.getDate());
				intent.putExtra("device", xmlItem.getDevice());
				intent.putExtra("penName", xmlItem.getPenName());
				intent.putExtra("tag", xmlItem.getTag());
				intent.putExtra("fileName", xmlItem.getFileName());
				startActivity(intent);
			}
		} else {
			XmlItems xmlItem = (XmlItems) l.getItemAtPosition(position);
			Intent intent = new Intent(getApplicationContext(), PostsGalleryViewerDetail.class);
			intent.putExtras(args);
			intent.putExtra("comment", xmlItem.getComment());
			intent.putExtra("goodCount", xmlItem.getGood());
			intent.putExtra("date", xmlItem.getDate());
			intent.putExtra("device", xmlItem.getDevice());
			intent.putExtra("penName", xmlItem.getPenName());
			intent.putExtra("tag", xmlItem.getTag());
			intent.putExtra("fileName", xmlItem.getFileName());
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.pgvsearch);
		Intent intent = getIntent();

		// The extras carry key, categoryName and categoryNo, plus the values forwarded from the
		// caller's arguments.
		args = intent.getExtras();
		key = intent.getStringExtra("key");
		categoryName = intent.getStringExtra("categoryName");
		categoryNo = intent.getStringExtra("categoryNo");

		/**
		 * ActionBar
		 */
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// The title is the category name, or the query text for a submitted search.
		mActionBar.setTitle(categoryName);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// When offline, only the connection-error layout is shown, and no load starts here.
		if (!utility.networkIsConnected(getApplicationContext())) {
			/**
			 * ネットワークへ接続されていない場合
			 */
			LinearLayout w = (LinearLayout) findViewById(R.id.pgv_wait);
			w.setVisibility(View.GONE);

			/**
			 * ネットワーク接続エラー
			 */
			LinearLayout ce = (LinearLayout) findViewById(R.id.pgv_connectionError);
			ce.setVisibility(View.VISIBLE);
		} else {
			/**
			 * ネットワーク正常接続時
			 */
			loadingTask();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.pgv_in_menu, menu);

		MenuItem searchMenu = menu.findItem(R.id.pgv_action_search_viewer_in_menu);
		MySearchView msv = new MySearchView(searchMenu, this);
		msv.setSearchView();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.pgv_action_refresh_viewer_in_menu) {
			/* フッターを閉じる */
			getListView().removeFooterView(getFooter());
			// The old footer is removed first because LoadListTask nulls mFooter, which would
			// otherwise leave it in the list with no reference.
			loadingTask();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * MySearchViewからの送信
	 */
	@Override
	public void onQueryTextSubmit(String query) {
		// Each query opens a new instance of this screen on top of the current one, searching the
		// text with categoryNo "0" and the query as the title.
		Intent intent = new Intent(getApplicationContext(), PostsGalleryViewerSearch.class);
		intent.putExtras(args);
		/**
		 * カテゴリー名
		 */
		intent.putExtra("key", query);
		intent.putExtra("categoryName", query);
		intent.putExtra("categoryNo", "0");
		startActivity(intent);
	}

	/**
	 * リストを読み込む
	 */
	private class LoadListTask extends AsyncTask<Void, Void, Void> {

		private String errMsg = null;

		LinearLayout wait = (LinearLayout) findViewById(R.id.pgv_wait);
		LinearLayout errView = (LinearLayout) findViewById(R.id.pgv_error_view);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pgvsearch_display);

		@Override
		protected void onPreExecute() {
			// Resets all paging state on the UI thread before the fetch, so a reload starts from
			// an empty list, a new footer and loading enabled.
			mAdapter = null;
			mList = null;
			mFooter = null;
			followingData = true;
			wait.setVisibility(View.VISIBLE);
			errView.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The constructor fetches page 1, and the second getData moves it to nowList and
				// fetches page 2; afterwards, nowList holds page 1, nextList holds page 2, and
				// page is 3.
				mRegisteredList = new PostsGalleryViewerSearchGetRegisteredList(args.getString("loadData"), key, categoryNo);
				mRegisteredList.getData();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				errMsg = getString(R.string.pgv_message_exception, "URISyntaxException");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				errMsg = getString(R.string.pgv_message_exception, "ClientProtocolException");
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				errMsg = getString(R.string.pgv_message_exception, "XmlPullParserException");
			} catch (IOException e) {
				e.printStackTrace();
				errMsg = getString(R.string.pgv_message_exception, "IOException");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			wait.setVisibility(View.GONE);

			if (errMsg != null) {
				errView.setVisibility(View.VISIBLE);
				TextView msg = (TextView) findViewById(R.id.pgv_error_view_message);
				msg.setText(errMsg);
			} else {
				layout.setVisibility(View.VISIBLE);
				setListAdapter(getAdapter());
				getListView().setOnScrollListener(PostsGalleryViewerSearch.this);
				getListView().setOnItemClickListener(PostsGalleryViewerSearch.this);
				// Needed because the check inside getList ran before getAdapter added the footer;
				// with an empty page 2, this call removes it.
				invisibleFooter();
			}
		}
	}
}
