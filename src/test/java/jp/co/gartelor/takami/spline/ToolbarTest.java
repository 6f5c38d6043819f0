/*
 * Builds PaintHost through Robolectric and drives its toolbar the way a user would. The first test
 * clicks and long-presses buttons and reads the host's report log. The second opens the tool
 * popup, checks its last row and picks it. It then checks the canvas tool, the toolbar icon, and
 * that the popup fragment has been removed. Each test builds a fresh activity, so no state passes
 * between them.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.gartelor.takami.spline.SplineCanvas.Tool;
import jp.co.gartelor.takami.spline.widget.PopupMenuFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ToolbarFragment and its tool popup (PopupMenuFragment) in the example host, PaintHost. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

	private static int resId(Drawable d) {
		// Robolectric records the resource id a drawable was inflated from, so icons and
		// backgrounds are compared by id instead of by pixels.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void toolbarButtonsReportTheirTool() {
		PaintHost host = Robolectric.buildActivity(PaintHost.class).setup().get();
		host.findViewById(R.id.menu_color_pallet).performClick();
		host.findViewById(R.id.menu_style).performClick();
		ColorBoxView box = (ColorBoxView) host.findViewById(R.id.menu_color_box);
		box.performClick();
		// The expected string lists the reports in the order of these calls, so the click must
		// come before the long press.
		box.performLongClick();
		assertEquals("[tool PALLET, tool STYLE, tool COLORBOX, colour box long press]", host.reports.toString());
		// the colour box swapped its colours; undo and redo wait for a history
		assertFalse(box.isFirst);
		assertFalse(host.findViewById(R.id.menu_undo).isEnabled());
		assertFalse(host.findViewById(R.id.menu_redo).isEnabled());
	}

	@Test
	public void theToolPopupReportsTheChosenRow() {
		PaintHost host = Robolectric.buildActivity(PaintHost.class).setup().get();
		host.findViewById(R.id.menu_tool).performClick();
		// Screen.idle() runs the pending main-thread work, so the popup fragment that the click
		// added is in the manager before it is looked up by its tag "tools".
		Screen.idle();
		PopupMenuFragment popup = (PopupMenuFragment) host.getSupportFragmentManager().findFragmentByTag("tools");
		ListView list = popup.getListView();
		assertEquals(4, list.getAdapter().getCount());
		// Passing null as the convertView makes the adapter inflate row 3, the last of the four
		// rows, afresh.
		TextView row = (TextView) list.getAdapter().getView(3, null, list);
		assertEquals("3", row.getText().toString());
		assertEquals(R.drawable.pop_fill, resId(row.getCompoundDrawables()[0]));
		assertEquals(R.drawable._abc_menu_dropdown_panel_holo_light, resId(list.getBackground()));

		// Position 3 and id 3 choose the fill row, for which the canvas must switch to Tool.Baketu
		// and the toolbar icon to btnfill.
		list.performItemClick(row, 3, 3);
		// The choice is handled on the main thread, so the work is run again before the tool, the
		// icon and the fragment are checked.
		Screen.idle();
		assertEquals(Tool.Baketu, host.surface.getTool());
		assertEquals(R.drawable.btnfill, resId(((ImageButton) host.findViewById(R.id.menu_tool)).getDrawable()));
		assertNull(host.getSupportFragmentManager().findFragmentByTag("tools"));
	}
}
