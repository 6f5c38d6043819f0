/*
 * Static helpers shared by the viewer tests. post, get and served talk to the local StubServer
 * through Apache HttpClient. start and next build activities with Robolectric and follow the
 * intent that one screen started. waitFor and settle alternate between idling the main looper and
 * sleeping in real time, so that both posted main-thread work and background threads can progress.
 * search chains these steps: it starts the viewer, submits the query, follows to the search screen
 * and waits for rows.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PostsService;
import standin.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the viewer's tests: posting through the service's HTTP side, waiting, screens. */
final class PgvTestSupport {

	/**
	 * Not instantiable; only the static methods are used.
	 */
	private PgvTestSupport() {
	}

	/** A tag no other test uses, so each test finds its own posts. */
	static String uniqueTag() {
		return "t" + System.nanoTime();
	}

	/** Posts a drawing of 200x100 pixels in one colour, as the painting screen does. */
	static void post(String title, String penName, String tags, int color) throws Exception {
		StubServer.start();
		Bitmap drawing = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		drawing.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and the server gets the
		// exact pixels.
		drawing.compress(Bitmap.CompressFormat.PNG, 100, png);
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("TITLE", new StringBody(title, utf8));
		entity.addPart("PN", new StringBody(penName, utf8));
		entity.addPart("TAG", new StringBody(tags, utf8));
		entity.addPart("CATEGORY", new StringBody("0"));
		entity.addPart("DEVICE", new StringBody("2"));
		entity.addPart("IMG", new ByteArrayBody(png.toByteArray(), "image/PNG", "temp.png"));
		HttpPost request = new HttpPost(StubServer.BASE + PostsService.POST_PATH);
		request.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		// Checking the status here stops a test at a failed post instead of later, when its post
		// is missing from a search.
		assertEquals(200, client.execute(request).getStatusLine().getStatusCode());
		client.getConnectionManager().shutdown();
	}

	static String get(String url) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// The whole body is read as UTF-8, and the finally block shuts the client down even
			// when execute throws.
			return EntityUtils.toString(client.execute(new HttpGet(url)).getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** A field of the first post the server finds for the key, as its search page gives it. */
	static String served(String key, String member) throws Exception {
		// The key goes into the URL unencoded, so it must be URL-safe, as the tags from uniqueTag
		// are. The group captures the text up to the next '<', so an empty element gives "".
		Matcher m = Pattern.compile("<" + member + ">([^<]*)<").matcher(get(StubServer.BASE + "/posts/search?q=" + key + "&p=1&s=0"));
		// Fails the test when the search page holds no post for the key.
		assertTrue(m.find());
		return m.group(1);
	}

	/** Runs the main looper and lets background tasks work until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before every round, so a condition that already holds returns
		// at once. Otherwise there are up to 1000 rounds, each advancing the looper's clock by 20
		// ms and sleeping 20 ms, which is about 20 seconds of real time.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A final check after the loop, so running out of rounds fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets the main looper and background tasks run for a while. */
	static void settle() throws InterruptedException {
		// A fixed ten rounds, about 200 ms of real time, for cases where the test expects nothing
		// to happen and so has no condition to wait for.
		for (int i = 0; i < 10; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		StubServer.start();
		// The component is set on the given intent itself, in the app package
		// "jp.co.gartelor.takami.spline", and setup() takes the activity through create, start and
		// resume.
		return Robolectric.buildActivity(cls, intent.setClassName("jp.co.gartelor.takami.spline", cls.getName())).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// Robolectric removes the intent from its queue, so a second call sees the activity
		// started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This catches a click that opened some other screen before that screen is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Opens the viewer, submits the query in its search menu and waits for the result list. */
	static PostsGalleryViewerSearch search(String query) throws Exception {
		PostsGalleryViewer viewer = start(PostsGalleryViewer.class, new Intent());
		viewer.findViewById(R.id.pgv_action_search_viewer_in_menu).performClick();
		// setQuery with submit set to true acts like the user pressing search in the field found
		// in the window.
		find(viewer.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
		PostsGalleryViewerSearch search = next(viewer, PostsGalleryViewerSearch.class);
		assertEquals(query, search.getIntent().getStringExtra("key"));
		final ListView list = search.getListView();
		// The adapter is null or empty until the background load delivers rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return search;
	}

	/**
	 * Depth-first and root first; returns the first match in child order, or null when none is
	 * found.
	 */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for an AlertDialog with this message and returns it. */
	static AlertDialog dialog(final String message) throws InterruptedException {
		// The latest dialog is read afresh each round, so a dialog shown later replaces an earlier
		// one. String.valueOf turns a null message into "null" rather than throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
