/*
 * Builds one action-bar tab for each pgv_apps entry flagged as enabled, and each tab hosts a
 * PostsGalleryViewerFragment configured from that entry's own typed array. appIndex maps tab
 * positions back to pgv_apps positions, and selectedNavigationItem holds the current tab position,
 * set in onCreate and updated in onTabSelected. The refresh menu item and search submission both
 * use these two fields to find the current entry. The ad image opens a URL taken from resources.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostsGalleryViewer extends SherlockFragmentActivity
    implements TabListener.Callbacks, MySearchView.Callbacks
{
	static final private String TAG = "PostsGalleryViewer";
	private ActionBar mActionBar;
	private int selectedNavigationItem = 0;
	/**
	 * Filled in tab order, so appIndex.get(tabPosition) gives the pgv_apps index; with entries 0
	 * and 2 enabled and 1 disabled it holds [0, 2], and tab 1 maps to entry 2.
	 */
	private List<Integer> appIndex;		// 有効なアプリのインデックが格納される

	public PostsGalleryViewer() {
		super();
		appIndex = new ArrayList<Integer>();
	}

	private TypedArray getAppArrays(int id) {
		return getResources().obtainTypedArray(id);
	}
	
	private int getAppLength() {
		return getAppArrays(R.array.pgv_apps).length();
	}
	
	private int getAppsResId(int index) {
		return getAppArrays(R.array.pgv_apps).getResourceId(index, -1);
	}
	
	/**
	 * Reads the entry by slot: 0 app id, 2 package name, 5 to 11 loader and post strings, 12 a
	 * string-array resource for "save", and 13 the scan flag, which defaults to true. Slot 1 is
	 * the enabled flag and slots 3 and 4 are titles, so those are not copied.
	 */
	private Bundle getArgs(int index) {
		TypedArray ta = getAppArrays(getAppsResId(index));
		Bundle b = new Bundle();
		b.putInt("appId", ta.getInt(0, -1));
		b.putString("packageName", ta.getString(2));
		b.putString("loadThumb", ta.getString(5));
		b.putString("loadImage", ta.getString(6));
		b.putString("loadBigCtg", ta.getString(7));
		b.putString("loadSmallCtg", ta.getString(8));
		b.putString("loadData", ta.getString(9));
		b.putString("postLike", ta.getString(10));
		b.putString("postDl", ta.getString(11));
		
		// A missing slot 12 yields -1, which stores a null "save" array instead of resolving a
		// resource.
		int resId = ta.getResourceId(12, -1);
		if (resId < 0) {
			b.putStringArray("save", null);
		} else {
			b.putStringArray("save", getResources().getStringArray(resId));
		}

		b.putBoolean("scan", ta.getBoolean(13, true));
		return b;
	}
	
	/**
	 * Slot 3 is used only when the default locale equals Locale.JAPAN (ja_JP); any other locale,
	 * including plain "ja", gets slot 4.
	 */
	private String getAppTitle(int index) {
		TypedArray ta = getAppArrays(getAppsResId(index));
		return Locale.JAPAN.equals(Locale.getDefault()) ?
				ta.getString(3) : ta.getString(4);
	}

	private View.OnClickListener getOnClickListner() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.pgv_ads_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.pgv);

		ImageView ads = (ImageView)this.findViewById(R.id.pgv_ads);
		ads.setOnClickListener(getOnClickListner());
		
		int selectedAppId = getResources().getInteger(R.integer.pgv_drawingsquare_id);
		// The intent's "appId" extra overrides the resource default when present.
		selectedAppId = getIntent().getIntExtra("appId", selectedAppId);
		
		mActionBar = getSupportActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setDisplayHomeAsUpEnabled(true);
        
        int fragIndex = 0;
        for (int i=0; i<getAppLength(); ++i) {
        	TypedArray ta = getAppArrays(getAppsResId(i));
        	
        	// Disabled entries get no tab and no appIndex slot, so tab positions and pgv_apps
        	// indices diverge after the first skipped entry.
        	if (ta.getBoolean(1, false)) {
        		appIndex.add(i);
        		// An entry without slot 0 defaults to selectedAppId and therefore always matches;
        		// if several entries match, the last one wins.
        		int appId = ta.getInt(0, selectedAppId);
        		if (appId==selectedAppId)
        			selectedNavigationItem = fragIndex;
        		++fragIndex;
        		
        		String appTitle = getAppTitle(i);
        		mActionBar.addTab(
        			mActionBar.newTab().setText(appTitle)
        			.setTabListener(new TabListener<PostsGalleryViewerFragment>(
        				this, 
        				appTitle,
        				PostsGalleryViewerFragment.class,
        				getArgs(i))));
        	}
        }
        
        // If nothing matched, the value stays 0 and the first tab is selected.
        mActionBar.setSelectedNavigationItem(selectedNavigationItem);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.pgv_in_menu, menu);

		MenuItem item = menu.findItem(R.id.pgv_action_search_viewer_in_menu);
		MySearchView searchView = new MySearchView(item, this);
		searchView.setSearchView();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
			finish();
			ret = true;
		} else if (itemId == R.id.pgv_action_refresh_viewer_in_menu) {
        	// The fragment is looked up by the same title that was passed to that tab's
        	// TabListener in onCreate.
        	String appTitle = getAppTitle(appIndex.get(selectedNavigationItem));
        	PostsGalleryViewerFragment fragment = (PostsGalleryViewerFragment)
            		getSupportFragmentManager().
            		findFragmentByTag(appTitle);
        	fragment.loadingTask();
        	ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onQueryTextSubmit(String query) {
    	Intent intent = new Intent(getApplicationContext(), PostsGalleryViewerSearch.class);
    	// The search activity receives the current tab's full argument Bundle, and the query is
    	// used both as key and as category name, with category number "0".
    	intent.putExtras(getArgs(appIndex.get(selectedNavigationItem)));
    	intent.putExtra("key", query);
    	intent.putExtra("categoryName", query);
    	intent.putExtra("categoryNo", "0");
    	startActivity(intent);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab) {
		selectedNavigationItem = tab.getPosition();
		String appTitle = getAppTitle(appIndex.get(selectedNavigationItem));
    	mActionBar.setTitle(appTitle);
	}
}
