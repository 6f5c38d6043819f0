/*
 * Shows a category list in a fragment. After the activity exists, it checks connectivity and
 * either reveals a connection-error layout or adds a non-selectable header to the list and starts
 * LoadListTask. Off the UI thread, the task builds the sorted category list and its adapter,
 * formats the first non-null total, and checks whether the app named by the packageName argument
 * has a launcher activity. onPostExecute then shows either the error message or the list, plus an
 * install link when that app is absent. Tapping a row opens PostsGalleryViewerSearch, and
 * onDestroyView cancels the task and clears the image cache.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

public class PostsGalleryViewerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "PostsGalleryViewerFragment";

	/**
	 * Holds the single list-loading task; loadingTask starts a new one only when none is running,
	 * and cancelTask drops a running one.
	 */
	private AsyncTask<Void, Void, Void> mTask;
	/**
	 * Inflated lazily and reset in onDestroyView, so the next view hierarchy gets a newly inflated
	 * header.
	 */
	private View mHeader;
	/**
	 * Written by LoadListTask.doInBackground and read in onPostExecute to decide whether the
	 * install link is shown.
	 */
	private boolean isInstalled = false;
	/**
	 * Supplies packageName, loadBigCtg, loadSmallCtg and loadThumb, and is copied whole into each
	 * search intent.
	 */
	private Bundle args;

	/**
	 * Asks the package manager for every launcher activity and returns true at the first one whose
	 * package matches packageName in args; returns false when no activity is attached or nothing
	 * matches.
	 */
	private boolean isInstalled() {
		boolean ret = false;
		List<ActivityInfo> applications = new ArrayList<ActivityInfo>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		Activity activity = getActivity();
		// A detached fragment has no package manager to ask, so it reports not installed.
		if (activity == null) {
			return ret;
		}
		List<ResolveInfo> packages = activity.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : packages) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			if (activityInfo.packageName.equals(args.getString("packageName"))) {
				// イベント起動アプリがあればtrue
				ret = true;
				break;
			}
		}
		return ret;
	}

	private View getHeader() {
		if (mHeader == null) {
			mHeader = getActivity().getLayoutInflater().inflate(R.layout.pgv_listview_header, null);
		}
		return mHeader;
	}

	private void cancelTask() {
		// mayInterruptIfRunning is false, so a running doInBackground completes, but AsyncTask
		// then calls onCancelled instead of onPostExecute; a finished task is left in mTask.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(false);
			mTask = null;
		}
	}

	public void loadingTask() {
		// A call while a load is running is ignored, so only one LoadListTask runs at a time.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new LoadListTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView l = (ListView) parent;
		// getItemAtPosition accounts for the header row at position 0.
		XmlItems xmlItem = (XmlItems) l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), PostsGalleryViewerSearch.class);
		// All fragment arguments are forwarded, so the search screen also receives loadData,
		// loadThumb and packageName.
		intent.putExtras(args);
		/**
		 * カテゴリー名
		 */
		if (xmlItem.getCategoryNo().length() == 1) {
			/**
			 * 大カテゴリ
			 */
			intent.putExtra("key", "");
			// This is the large-category branch (a one-character number, e.g. "3"): the key is
			// left empty and the category number alone selects the results.
			intent.putExtra("categoryName", xmlItem.getCategoryName());
			intent.putExtra("categoryNo", xmlItem.getCategoryNo());
		} else {
			/**
			 * 小カテゴリ
			 */
			intent.putExtra("key", xmlItem.getCategoryName());
			// This is the small-category branch (e.g. "12"): the name becomes the search text and
			// "0" is sent as the category number.
			intent.putExtra("categoryName", xmlItem.getCategoryName());
			intent.putExtra("categoryNo", "0");
		}
		startActivity(intent);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here keeps onPostExecute from running against views that are being torn down.
		cancelTask();
		mHeader = null;
		ImageCache.clearCache();
		Log.d(TAG, "\u30ad\u30e3\u30c3\u30b7\u30e5\u30af\u30ea\u30a2");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pgv_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment expects arguments; args is read by isInstalled, onItemClick and
		// LoadListTask.
		if (getArguments() != null) {
			args = getArguments();
		}

		// Views are looked up through the activity, which holds the layout inflated in
		// onCreateView by this point.
		if (!utility.networkIsConnected(getActivity())) {
			/**
			 * ネットワークへ接続されていない場合
			 */
			LinearLayout w = (LinearLayout) getActivity().findViewById(R.id.pgv_wait);
			w.setVisibility(View.GONE);

			/**
			 * ネットワーク接続エラー
			 */
			LinearLayout ce = (LinearLayout) getActivity().findViewById(R.id.pgv_connectionError);
			ce.setVisibility(View.VISIBLE);
		} else {
			/**
			 * ネットワーク正常接続時
			 */
			ListView listView = (ListView) getActivity().findViewById(R.id.pgv_categoryList);
			/* ヘッダーを追加 */
			listView.addHeaderView(getHeader(), null, false);
			/* 一覧表示 */
			loadingTask();
		}
	}

	/**
	 * The task reads the fragment's args and writes isInstalled. Its view fields are looked up
	 * when the task object is created, on the UI thread inside loadingTask.
	 */
	private class LoadListTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Keeps "0" when no item carries a total or loading fails; otherwise it is replaced by the
		 * formatted total.
		 */
		private String totalItems = "0";
		/**
		 * Set only by one of the four catches; onPostExecute uses it to choose the error view over
		 * the list.
		 */
		private String errMsg = null;

		LinearLayout wait = (LinearLayout) getActivity().findViewById(R.id.pgv_wait);
		LinearLayout errView = (LinearLayout) getActivity().findViewById(R.id.pgv_error_view);
		ListView listView = (ListView) getActivity().findViewById(R.id.pgv_categoryList);
		private PostsGalleryViewerListAdapter mAdapter;

		@Override
		protected void onPreExecute() {
			wait.setVisibility(View.VISIBLE);
			errView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			PostsGalleryViewerSortCategoryList sortedList = null;
			try {
				/* カテゴリ一覧を取得 */
				sortedList = new PostsGalleryViewerSortCategoryList(args.getString("loadBigCtg"), args.getString("loadSmallCtg"));
				mAdapter = new PostsGalleryViewerListAdapter(getActivity(), sortedList.getCategoryList(), args.getString("loadThumb"));
				// Only the first item with a non-null total counts; for example, "12345" becomes
				// "12,345" in a locale that groups thousands with commas.
				for (XmlItems items : sortedList.getCategoryList()) {
					if (items.getTotalItems() != null) {
						NumberFormat nf = NumberFormat.getNumberInstance();
						totalItems = nf.format(Integer.parseInt(items.getTotalItems()));
						break;
					}
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				// Only the exception's type name goes into the shown message; the stack trace goes
				// to standard error.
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
			/* Viewerアプリが端末にインストールされているか */
			isInstalled = isInstalled();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			wait.setVisibility(View.GONE);
			/**
			 * 件数を表示
			 */
			TextView total = (TextView) getActivity().findViewById(R.id.pgv_totalItems);
			// The count is shown even after a failure, and then it reads "0".
			total.setText(getString(R.string.pgv_string_total_items, totalItems));

			if (errMsg != null) {
				errView.setVisibility(View.VISIBLE);
				TextView msg = (TextView) getActivity().findViewById(R.id.pgv_error_view_message);
				msg.setText(errMsg);
			} else {
				/**
				 * Viewerアプリへのダウンロードボタンを表示
				 */
				TextView install = (TextView) getActivity().findViewById(R.id.pgv_appInstall);
				// Hidden first so that the link appears only when the package is missing.
				install.setVisibility(View.GONE);
				if (isInstalled == false) {

					install.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a store details URI from packageName; startActivity throws
							// ActivityNotFoundException if no app handles it.
							Uri uri = Uri.parse("market://details?id=" + args.getString("packageName"));
							Intent in = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(in);
						}
					});
					install.setVisibility(View.VISIBLE);
				}
				/**
				 * カテゴリ一覧を表示
				 */
				listView.setVisibility(View.VISIBLE);
				// The adapter was built in doInBackground, and the click listener is attached only
				// on success.
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(PostsGalleryViewerFragment.this);
			}
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute after cancelTask, leaving the views as they were.
			Log.d(TAG, "\u30ed\u30fc\u30c9\u30bf\u30b9\u30af\u30ad\u30e3\u30f3\u30bb\u30eb");
		}
	}
}
