/*
 * Builds the app-bar views and the toast helper inside a started Robolectric activity. An
 * AppsScrollView made from an attribute set leaves out the icon whose id matches app_myid, or
 * shows all ten when no id is given. Clicking an icon starts an activity with the app's URL, and a
 * long press toasts the app's name.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartelor.takami.mytakamilibs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * A fully started activity, so views get a themed context and the shadows record started
	 * activities and toasts.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void appsBarLeavesOutItsOwnAppAndItsIconsOpenAndName() {
		// The host's call: <AppsScrollView app:app_myid="@integer/app_id_spline"/> in its layout.
		AppsScrollView bar = new AppsScrollView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.app_myid, "@integer/app_id_spline").build());
		LinearLayout icons = (LinearLayout) bar.findViewById(R.id.appBar1);
		// Nine of the ten icons remain once an own id is set.
		assertEquals(9, icons.getChildCount());
		int spline = activity.getResources().getInteger(R.integer.app_id_spline);
		for (int i = 0; i < icons.getChildCount(); i++) {
			// None of the remaining icons carries the id the attribute names.
			assertNotEquals(spline, ((AppIconView) icons.getChildAt(i)).getAppId());
		}
		AppIconView oekaki = (AppIconView) bar.findViewById(R.id.appIconView1);
		// A click starts an activity whose data is the app's URL string resource.
		oekaki.performClick();
		assertEquals(activity.getString(R.string.app_url_oekaki),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// A long press shows the app's name string as the latest toast.
		oekaki.performLongClick();
		assertEquals(activity.getString(R.string.app_name_oekaki), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appsBarWithoutAnOwnIdShowsEveryApp() {
		AppsScrollView bar = new AppsScrollView(activity, Robolectric.buildAttributeSet().build());
		// With no app_myid attribute all ten icons are present.
		assertEquals(10, ((LinearLayout) bar.findViewById(R.id.appBar1)).getChildCount());
	}

	@Test
	public void myToastShows() {
		MyToast.toastShow(activity);
		assertEquals("Test", ShadowToast.getTextOfLatestToast());
	}
}
