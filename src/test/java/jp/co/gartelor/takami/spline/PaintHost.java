/*
 * An activity that builds the painting layout in code: a toolbar container on top and, below it, a
 * frame holding the surface with a popup container laid over it. Touch events go straight to the
 * surface and each is followed by a render. The toolbar's buttons and the popup's rows call back
 * into this activity, which drives the surface (undo, redo, tool change). Like the other
 * callbacks, these calls append a short string to reports, which tests read to learn what happened
 * and in what order.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.gartelor.takami.spline.SplineCanvas.SplineCallback;
import jp.co.gartelor.takami.spline.SplineCanvas.Tool;
import jp.co.gartelor.takami.spline.fragment.ToolbarFragment;
import jp.co.gartelor.takami.spline.fragment.ToolbarFragment.ToolBar;
import jp.co.gartelor.takami.spline.widget.PopupMenuFragment;

/**
 * An example host of the painting package's parts that nothing in the program starts: the
 * Canvas-based SplineSurfaceView under a ToolbarFragment, whose tool button opens a
 * PopupMenuFragment of the tools. It hands each part its callback (SplineCallback,
 * ToolbarCallback, PopupMenuCallback, AsyncWriteCallbacks), routes touches to the canvas once and
 * renders after each, and keeps what the parts report in {@link #reports}. An intent's "picture"
 * names a file to paint on.
 */
public class PaintHost extends FragmentActivity implements SplineCallback, ToolbarFragment.ToolbarCallback,
		PopupMenuFragment.PopupMenuCallback, AsyncWriteCallbacks {

	/**
	 * TOOLS and TOOL_ICONS are parallel arrays: popup row pos selects both the tool and the icon,
	 * so they must keep the same order and length. Row 1 is Spuit and row 3 is Baketu.
	 */
	static final Tool[] TOOLS = { Tool.Brush, Tool.Spuit, Tool.Eraser, Tool.Baketu };
	static final int[] TOOL_ICONS = { R.drawable.pop_brush, R.drawable.pop_spuit, R.drawable.pop_eraser, R.drawable.pop_fill };

	SplineSurfaceView surface;
	ToolbarFragment toolbar = new ToolbarFragment();
	/**
	 * The list is synchronized so that callbacks arriving on a thread other than the main one can
	 * append to it while a test reads it.
	 */
	final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Both ids are generated at runtime so that fragment transactions can target the two
	 * containers; they have no resource entry names.
	 */
	private final int barId = View.generateViewId(), popupId = View.generateViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the painting screen's background, so that its canvas (tmp.bmp, line.spl) comes back as it was
		int back = getSharedPreferences("brushSet", MODE_PRIVATE).getInt("backColor", Color.WHITE);
		// a picture to paint on, from the file named by the intent's "picture", else the saved canvas
		String picture = getIntent().getStringExtra("picture");
		// decodeFile returns null for a file it cannot read, so an unreadable path is handled the
		// same as no "picture" extra.
		surface = new SplineSurfaceView(this, picture == null ? null : BitmapFactory.decodeFile(picture), back);
		surface.setBrushSize(20);
		surface.setColor(Color.BLUE, 255);
		surface.changeBrushType(BitmapFactory.decodeResource(getResources(), R.drawable.brush_texture1), false);
		// The listener returns true for every event, so the view's own onTouchEvent never runs and
		// each event reaches surface.onTouch exactly once; a render follows every event, including
		// each move.
		surface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				surface.onTouch(event);
				surface.render();
				return true;
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout bar = new FrameLayout(this);
		bar.setId(barId);
		root.addView(bar);
		FrameLayout body = new FrameLayout(this);
		body.addView(surface);
		// The popup container is added after the surface in the same FrameLayout, so it draws over
		// the canvas at the top left, 200 pixels wide.
		FrameLayout popup = new FrameLayout(this);
		popup.setId(popupId);
		body.addView(popup, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
		// A height of 0 with a weight of 1 gives the body all the height left under the toolbar.
		root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// commit() is asynchronous, so the toolbar's views exist only after the main looper runs
		// the transaction.
		getSupportFragmentManager().beginTransaction().add(barId, toolbar).commit();
	}

	@Override
	public void onClickToolButton(ToolBar tool) {
		reports.add("tool " + tool);
		// Only UNDO and REDO act on the surface; any other button is only reported, but a render
		// still follows.
		if (tool == ToolBar.UNDO) {
			surface.undo();
		} else if (tool == ToolBar.REDO) {
			surface.redo();
		}
		surface.render();
	}

	@Override
	public void onLongClickColorBox() {
		reports.add("colour box long press");
	}

	@Override
	public void onShowToolPopupWindow(View target) {
		// Each call adds a new PopupMenuFragment under the tag "tools", which is the tag
		// OnItemClick uses to find the popup and remove it.
		getSupportFragmentManager().beginTransaction().add(popupId, PopupMenuFragment.newInstance(TOOL_ICONS), "tools").commit();
	}

	@Override
	public void OnItemClick(int pos) {
		// pos indexes TOOLS directly and is also passed to the toolbar as the icon index.
		surface.toolChange(TOOLS[pos]);
		toolbar.setToolIcon(pos);
		Fragment popup = getSupportFragmentManager().findFragmentByTag("tools");
		getSupportFragmentManager().beginTransaction().remove(popup).commit();
	}

	@Override
	public void sendPixelColor(int color) {
		reports.add("picked " + Integer.toHexString(color));
	}

	/**
	 * The pixels are ignored.
	 */
	@Override
	public void sendPixels(byte[] pixels) {
	}

	@Override
	public void onFillBegin() {
		reports.add("fill begin");
	}

	@Override
	public void onFillDone() {
		reports.add("fill done");
	}

	@Override
	public void initFinish() {
		reports.add("ready");
	}

	@Override
	public void cachePosition(final boolean top, final boolean last) {
		// The toolbar update is posted to the main thread, because views may only be changed there
		// and this callback may arrive on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toolbar.setCachePosition(top, last);
			}
		});
	}

	@Override
	public void onPostExecute(boolean flg) {
		reports.add("written " + flg);
	}
}
