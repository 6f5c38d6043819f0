/*
 * Shows the app list fragment in a host activity, waits for its progress bar to disappear, then
 * checks its icon row. One test serves the list from StubServer and taps an icon. The other points
 * the list server string at a port that was just freed, so the connection is refused and the list
 * stays empty. OfflineHost replaces its Resources with one that rewrites only that string, reading
 * closedPort, which the test sets before building the host.
 */
package jp.co.gartelor.takami.applistlib;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import jp.co.dalnenex.takami.tkm_applist.R;
import standin.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHorizontalIconFragmentTest {

	/** A host whose app list server is a port nothing listens on. */
	public static class OfflineHost extends FragmentActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built once and cached, so every lookup through this activity sees the same override.
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only the server host string is changed; every other id falls through to
						// the real resources.
						return id == R.string._applist_server_host_name ? "http://127.0.0.1:" + closedPort : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	/**
	 * Static because Robolectric creates the activity, so the port cannot be passed through a
	 * constructor; it must be set before the host is built.
	 */
	static int closedPort;

	/** The host's call: adds the fragment, then waits until the list has loaded. */
	static View show(FragmentActivity host) throws InterruptedException {
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new ApplicationHorizontalIconFragment()).commit();
		shadowOf(getMainLooper()).idle();
		View progress = host.findViewById(R.id._app_list_progress_bar);
		// Polls up to 500 times at 20 ms each, about 10 s, for loading to finish; the assertion
		// that follows fails the test if it never does.
		for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(View.GONE, progress.getVisibility());
		return host.findViewById(R.id._app_list_hScrollView);
	}

	@Test
	public void showsAnIconPerOtherAppAndTapOpensItsStorePage() throws Exception {
		StubServer.start();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LinearLayout list = (LinearLayout) show(host);
		// Two icons come from what StubServer serves, and each carries its package name as the
		// view tag.
		assertEquals(2, list.getChildCount());
		ImageView first = (ImageView) list.getChildAt(0);
		assertEquals("standin.apps.sketchbook", first.getTag());
		assertNotNull(first.getDrawable());
		first.performClick();
		// Tapping an icon starts an activity whose data is the store details URI built from that
		// tag.
		assertEquals("market://details?id=standin.apps.sketchbook",
				shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void unreachableServerLeavesTheListEmpty() throws Exception {
		// Binding port 0 takes a free port; closing it right away leaves a port that nothing
		// listens on.
		ServerSocket socket = new ServerSocket(0);
		closedPort = socket.getLocalPort();
		socket.close();
		LinearLayout list = (LinearLayout) show(Robolectric.buildActivity(OfflineHost.class).setup().get());
		assertEquals(0, list.getChildCount());
	}
}
