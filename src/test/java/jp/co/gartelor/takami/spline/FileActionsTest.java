/*
 * Checks the file-action lists against the external storage state: TestActivity's DropDownSpinner
 * with its DropDownLibraryAdapter, and the popup adapters for the file, tool and cloud menus. The
 * rows helper turns a whole adapter into one string of item, label and icon resource name, so each
 * menu is compared in a single assertion. Each test sets the storage state through
 * ShadowEnvironment before building the activity or adapters it checks.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.gartelor.takami.spline.widget.DropDownLibraryAdapter;
import jp.co.gartelor.takami.spline.widget.DropDownSpinner;
import jp.co.gartelor.takami.spline.widget.PopupWindowAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file-action lists: TestActivity's drop-down and the popup adapters. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

	/** Each row of the adapter as "tag label icon-name", joined by " | ". */
	private static String rows(Adapter adapter, ListView parent) {
		// Each row is inflated fresh with no convert view; a row without textView1 adds no label,
		// so tool menu entries read as "item icon".
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			TextView label = (TextView) row.findViewById(R.id.textView1);
			ImageView icon = (ImageView) row.findViewById(R.id.thumbnail);
			out.append(i > 0 ? " | " : "").append(adapter.getItem(i)).append(' ')
					.append(label == null ? "" : label.getText() + " ")
					.append(row.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		}
		return out.toString();
	}

	@Test
	public void testActivityOpensWithItsDropDownListOfFileActions() {
		// Storage is mounted before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		DropDownSpinner spinner = (DropDownSpinner) a.findViewById(R.id.dropDownSpinner1);
		ImageView closed = (ImageView) spinner.getChildAt(0);
		// The closed spinner shows the save button at full opacity.
		assertEquals(R.drawable.btnsave, shadowOf(closed.getDrawable()).getCreatedFromResId());
		assertEquals(1f, closed.getAlpha(), 0f);

		spinner.performClick();
		// The popup is read from the spinner's mPopup field to confirm the click opened it.
		IcsListPopupWindow popup = ReflectionHelpers.getField(spinner, "mPopup");
		assertTrue(popup.isShowing());
		ListView list = popup.getListView();
		DropDownLibraryAdapter adapter = (DropDownLibraryAdapter) spinner.getAdapter();
		// Three actions; row 1 is the library save, tagged lib_save and enabled in both the
		// adapter and its view.
		assertEquals(3, list.getAdapter().getCount());
		View row = adapter.getDropDownView(1, null, list);
		assertEquals("Save to library", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("lib_save", adapter.getItem(1));
		assertTrue(adapter.isEnabled(1));
		assertTrue(row.isEnabled());
	}

	@Test
	public void withoutExternalStorageTheFileActionsAreDisabled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		DropDownSpinner spinner = (DropDownSpinner) a.findViewById(R.id.dropDownSpinner1);
		// Without storage the closed image is drawn at half opacity.
		assertEquals(0.5f, spinner.getChildAt(0).getAlpha(), 0f);
		DropDownLibraryAdapter adapter = (DropDownLibraryAdapter) spinner.getAdapter();
		assertFalse(adapter.isEnabled(0));
		assertFalse(adapter.getDropDownView(0, null, spinner).isEnabled());
		Context c = RuntimeEnvironment.getApplication();
		// Even with a null parent, the first row of the file menu and row 2 of the cloud menu come
		// back disabled.
		assertFalse(new PopupWindowAdapter.FileMenuAdapter(c).getView(0, null, null).isEnabled());
		assertFalse(new PopupWindowAdapter.DocomoCloudAdapter(c).getView(2, null, null).isEnabled());
	}

	@Test
	public void thePopupAdaptersListTheirItems() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(c);
		// The cloud menu's first two rows share the ic_cloud_gray icon, and its load row reuses
		// the library load icon.
		assertEquals("save Save ic_menu_save | lib_save Save to library ic_librarysave | load Load from library ic_libraryload",
				rows(new PopupWindowAdapter.FileMenuAdapter(c), parent));
		assertEquals("brush pop_brush | spuit pop_spuit | eraser pop_eraser | fill pop_fill",
				rows(new PopupWindowAdapter.ToolMenuAdapter(c), parent));
		assertEquals("list Cloud files ic_cloud_gray | save Save to cloud ic_cloud_gray | load Load from cloud ic_libraryload",
				rows(new PopupWindowAdapter.DocomoCloudAdapter(c), parent));
		// With storage mounted, the file menu's first row is enabled, the opposite of the
		// unmounted case.
		assertTrue(new PopupWindowAdapter.FileMenuAdapter(c).getView(0, null, parent).isEnabled());
	}
}
