/*
 * Starts the viewer screens against the local StubServer and checks them. It checks the tabs
 * against the enabled apps in the resources, the category rows and the total against the server's
 * feed, and navigation from a category or the search menu to the search list. It also checks
 * refresh, the ad and install intents, a recreated screen, and the error view when no server
 * answers. loadedList waits for the categories, which load in the background, before any check.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StubServer;

import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.get;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.next;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.post;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.start;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.uniqueTag;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's entry screens: tabs, categories, search, refresh, ad, install button, errors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsGalleryViewerTest {

	private static ListView loadedList(android.app.Activity a) throws InterruptedException {
		final ListView list = (ListView) a.findViewById(R.id.pgv_categoryList);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Starts after the header views, so position i maps to a category item.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((XmlItems) list.getItemAtPosition(i)).getCategoryName());
		}
		return names;
	}

	private static String total(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.pgv_totalItems)).getText().toString();
	}

	private static String servedTotal() throws Exception {
		// The first <id> element of the big-category feed carries the number that the screen shows
		// as its total.
		String xml = get(StubServer.BASE + "/posts/category/big");
		return xml.substring(xml.indexOf("<id>") + 4, xml.indexOf("</id>"));
	}

	@Test
	public void opensWithATabPerEnabledAppAndListsTheCategories() throws Exception {
		post("first", "pen", uniqueTag(), Color.RED);
		post("second", "pen", uniqueTag(), Color.BLUE);
		PostsGalleryViewer viewer = start(PostsGalleryViewer.class, new Intent());
		ListView list = loadedList(viewer);

		TypedArray apps = viewer.getResources().obtainTypedArray(R.array.pgv_apps);
		int enabled = 0;
		for (int i = 0; i < apps.length(); i++) {
			// Each entry of pgv_apps is itself a typed array whose index 1 marks the app as
			// enabled; a missing value counts as disabled.
			enabled += viewer.getResources().obtainTypedArray(apps.getResourceId(i, -1)).getBoolean(1, false) ? 1 : 0;
		}
		ActionBar bar = viewer.getSupportActionBar();
		assertEquals(enabled, bar.getTabCount());
		assertEquals("DrawingSquare", bar.getTabAt(0).getText());
		assertEquals("DrawingSquare", bar.getTitle());
		// The expected names follow the list's row order, headers excluded.
		assertEquals(Arrays.asList("General", "New posts", "Animals", "cat", "dog", "Scenery", "sky", "sea"), names(list));
		assertEquals(servedTotal() + " drawings posted", total(viewer));
		// "New posts" shows the newest drawing's thumbnail, 128 pixels wide.
		final ImageView thumb = (ImageView) list.getChildAt(2).findViewById(R.id.pgv_listrow_thumb);
		// A width of 128 shows that the loaded thumbnail has replaced whatever the row showed
		// first.
		waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 128);
	}

	@Test
	public void individualViewerShowsOneApp() throws Exception {
		// appId 1 selects a single app, so the bar shows a plain title instead of tabs.
		PostsGalleryIndividuallyViewer viewer = start(PostsGalleryIndividuallyViewer.class, new Intent().putExtra("appId", 1));
		ListView list = loadedList(viewer);
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, viewer.getSupportActionBar().getNavigationMode());
		assertEquals("DrawingSquare", viewer.getSupportActionBar().getTitle());
		assertEquals("General", names(list).get(0));

		// turned: the restored list stands alone in its container
		PostsGalleryIndividuallyViewer turned = Robolectric.buildActivity(PostsGalleryIndividuallyViewer.class, viewer.getIntent()).setup().recreate().get();
		loadedList(turned);
		// One child shows that recreating did not stack a second list on top of the restored one.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.pgv_fragment_container)).getChildCount());
	}

	@Test
	public void categoryOpensTheSearchList() throws Exception {
		String tag = uniqueTag();
		post("my cat", "pen", tag + " cat", Color.GREEN);
		PostsGalleryViewer viewer = start(PostsGalleryViewer.class, new Intent());
		ListView list = loadedList(viewer);
		// The position counts headers; while the list is at its top, the child index is the same.
		int cat = list.getHeaderViewsCount() + names(list).indexOf("cat");
		list.performItemClick(list.getChildAt(cat), cat, cat);

		PostsGalleryViewerSearch search = next(viewer, PostsGalleryViewerSearch.class);
		assertEquals("cat", search.getSupportActionBar().getTitle());
		final ListView found = search.getListView();
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			XmlItems item = (XmlItems) found.getItemAtPosition(i);
			// A row without data, such as a footer, gives a null item and is skipped.
			assertTrue(item == null || item.getTag().contains("cat"));
		}
		// Results are newest first, so the drawing just posted with the "cat" tag comes first.
		assertEquals("my cat", ((XmlItems) found.getItemAtPosition(0)).getComment());
	}

	@Test
	public void searchMenuOpensTheSearchList() throws Exception {
		String tag = uniqueTag();
		post("found", "pen", tag, Color.GREEN);
		final ListView found = PgvTestSupport.search(tag).getListView();
		assertEquals("found", ((XmlItems) found.getItemAtPosition(0)).getComment());
	}

	@Test
	public void refreshLoadsTheCategoriesAgain() throws Exception {
		final PostsGalleryViewer viewer = start(PostsGalleryViewer.class, new Intent());
		loadedList(viewer);
		// The post comes after the first load, so the served total now differs from the total on
		// screen until refresh runs.
		post("another", "pen", uniqueTag(), Color.YELLOW);
		// The expected text is read from the server after the post and before the click.
		final String expected = servedTotal() + " drawings posted";
		viewer.findViewById(R.id.pgv_action_refresh_viewer_in_menu).performClick();
		waitFor(() -> expected.equals(total(viewer)));
	}

	@Test
	public void adImageOpensItsLink() throws Exception {
		PostsGalleryViewer viewer = start(PostsGalleryViewer.class, new Intent());
		viewer.findViewById(R.id.pgv_ads).performClick();
		// The ad opens its link as an ACTION_VIEW intent.
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(viewer.getString(R.string.pgv_ads_url), intent.getDataString());
	}

	@Test
	public void installButtonOpensTheStorePageOfTheApp() throws Exception {
		// Started without extras, the screen still shows an install button, which opens the store
		// page of that package.
		PostsGalleryIndividuallyViewer viewer = start(PostsGalleryIndividuallyViewer.class, new Intent());
		loadedList(viewer);
		View install = viewer.findViewById(R.id.pgv_appInstall);
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=jp.co.zalveza.drawingsquare", intent.getDataString());
	}

	@Test
	public void unreachableServerShowsItsMessage() throws Exception {
		Bundle args = new Bundle();
		args.putString("appName", "Closed");
		for (String key : new String[] {"loadThumb", "loadBigCtg", "loadSmallCtg", "loadData"}) {
			// Every URL the screen loads points at port 1 on the loopback address, where nothing
			// is listening, so each request fails.
			args.putString(key, "http://127.0.0.1:1/" + key);
		}
		final PostsGalleryIndividuallyViewer viewer = start(PostsGalleryIndividuallyViewer.class, new Intent().putExtras(args));
		waitFor(() -> viewer.findViewById(R.id.pgv_error_view).getVisibility() == View.VISIBLE);
		// The expected message is pgv_message_exception formatted with "IOException".
		assertEquals(viewer.getString(R.string.pgv_message_exception, "IOException"),
				((TextView) viewer.findViewById(R.id.pgv_error_view_message)).getText().toString());
	}
}
