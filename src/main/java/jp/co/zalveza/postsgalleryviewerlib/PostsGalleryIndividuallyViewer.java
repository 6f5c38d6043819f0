/*
 * Starts the gallery viewer for one app as its own activity. The app's settings come from the
 * launch extras if they already hold an app name; otherwise the app id is looked up in the
 * pgv_apps resource array, and that app's typed array is converted into a bundle. The bundle
 * becomes the viewer fragment's arguments and the action bar title. It is also passed on to the
 * search activity when a query is submitted.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

/**
 * Viewerをアプリ起動するだけのクラス
 */
public class PostsGalleryIndividuallyViewer extends SherlockFragmentActivity
		implements MySearchView.Callbacks
{
	private static final String TAG = PostsGalleryIndividuallyViewer.class.getSimpleName();
	private Bundle args;
	private PostsGalleryViewerFragment mFragment;

	private TypedArray getAppArrays(int resId)
	{
		return getResources().obtainTypedArray(resId);
	}

	private int getAppLength()
	{
		return getAppArrays(R.array.pgv_apps).length();
	}

	private int getAppsResId(int index)
	{
		return getAppArrays(R.array.pgv_apps).getResourceId(index, -1);
	}

	/**
	 * Reads one app's array in the layout PostsGalleryViewer reads: 0 is the app id, 2 the
	 * package, 3 and 4 the titles, 5 to 11 strings, 12 a string-array resource, and 13 the scan
	 * flag, which defaults to true. Index 1 is not read.
	 */
	private Bundle getArgs(int index)
	{
		TypedArray ta = getAppArrays(getAppsResId(index));

		Bundle args = new Bundle();
		args.putInt("appId", ta.getInt(0, -1));
		args.putString("packageName", ta.getString(2));
		// The first title is used only when the default locale equals Locale.JAPAN exactly; any
		// other locale, including Japanese with another region, gets the second.
		args.putString("appName", Locale.JAPAN.equals(Locale.getDefault()) ? ta.getString(3) : ta.getString(4));
		args.putString("loadThumb", ta.getString(5));
		args.putString("loadImage", ta.getString(6));
		args.putString("loadBigCtg", ta.getString(7));
		args.putString("loadSmallCtg", ta.getString(8));
		args.putString("loadData", ta.getString(9));
		args.putString("postLike", ta.getString(10));
		args.putString("postDl", ta.getString(11));

		int res = ta.getResourceId(12, -1);
		// With no resource at index 12, "save" is stored as null.
		if (res < 0) args.putStringArray("save", null);
		else
			args.putStringArray("save", getResources().getStringArray(res));
		args.putBoolean("scan", ta.getBoolean(13, true));
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.pgv);

		// Fallback app id, used when the launch intent carries no appId extra.
		int selectedAppId = getResources().getInteger(R.integer.pgv_drawingsquare_id);

		final Intent intent = getIntent();
		args = intent.getExtras();

		if (args == null)
			args = new Bundle();

		// Extras that already contain appName are used as-is. Otherwise the first app whose index
		// 0 matches the id wins; with no match, args stays the extras or an empty bundle and the
		// title becomes null.
		if (!args.containsKey("appName")) {
			selectedAppId = intent.getIntExtra("appId", selectedAppId);
			for (int i = 0; i < getAppLength(); i++) {
				int id = getAppArrays(getAppsResId(i)).getInt(0, -1);
				if (id == selectedAppId) {
					args = getArgs(i);
					break;
				}
			}
		}

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(args.getString("appName"));

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager already holds the fragment, so a new one is added
		// only on first creation to avoid a duplicate.
		mFragment = (PostsGalleryViewerFragment) fm.findFragmentById(R.id.pgv_fragment_container);
		if (mFragment == null) {
			mFragment = new PostsGalleryViewerFragment();
			mFragment.setArguments(args);

			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.pgv_fragment_container, mFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getSupportMenuInflater().inflate(R.menu.pgv_in_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.pgv_action_search_viewer_in_menu);
		MySearchView searchView = new MySearchView(searchItem, this);
		searchView.setSearchView();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		final int id = item.getItemId();
		// Home closes the activity; refresh calls loadingTask on the shown fragment; anything else
		// goes to the superclass, whose result becomes the return value.
		if (id == android.R.id.home) finish();
		else if (id == R.id.pgv_action_refresh_viewer_in_menu) {
			mFragment.loadingTask();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onQueryTextSubmit(String query)
	{
		// The search activity receives every setting in args, plus the query as both key and
		// category name, with categoryNo passed as the string "0".
		Intent searchIntent = new Intent(getApplicationContext(), PostsGalleryViewerSearch.class);
		searchIntent.putExtras(args);
		searchIntent.putExtra("key", query);
		searchIntent.putExtra("categoryName", query);
		searchIntent.putExtra("categoryNo", "0");
		startActivity(searchIntent);
	}
}
