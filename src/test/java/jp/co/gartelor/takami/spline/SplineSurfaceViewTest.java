/*
 * Tests of SplineSurfaceView inside PaintHost. start builds the host, gives the surface a
 * SurfaceStandIn holder sized as the view, and calls surfaceCreated. drawn waits on the surface's
 * mDrawCanvas executor and then drains the main looper. Strokes go through dispatchTouchEvent.
 * Results are checked on getCanvasImage, on what SurfaceStandIn.screen shows, on whether the undo
 * and redo buttons are enabled, and on the order of entries in host.reports.
 */
package jp.co.gartelor.takami.spline;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.gartelor.takami.spline.widget.PopupMenuFragment;
import standin.SurfaceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Canvas-based SplineSurfaceView in its example host (PaintHost): the test plays the
 * display's part, creating the surface with a SurfaceStandIn that hands out a canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplineSurfaceViewTest {

	/**
	 * These are the ARGB values of Color.BLUE and Color.WHITE.
	 */
	private static final int BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
	/**
	 * A horizontal line at y=100 from x=40 to x=240.
	 */
	private static final float[] LINE = { 40, 100, 80, 100, 120, 100, 160, 100, 200, 100, 240, 100 };
	private PaintHost host;
	private SurfaceHolder display;
	private long downTime;

	/** Starts the host as Android does; the display then creates the canvas's surface. */
	private void start() throws Exception {
		start(new Intent());
	}

	private void start(Intent intent) throws Exception {
		host = Robolectric.buildActivity(PaintHost.class, intent).setup().get();
		Screen.idle();
		SplineSurfaceView v = host.surface;
		display = SurfaceStandIn.create(v.getWidth(), v.getHeight());
		// The holder is replaced before surfaceCreated, so the surface draws into the canvas that
		// SurfaceStandIn hands out.
		v.mHolder = display;
		v.surfaceCreated(display);
		drawn();
	}

	/** Lets the canvas's draw thread, then the main thread, finish what they were given. */
	private void drawn() throws Exception {
		// Waits on get() of an empty task queued behind the drawing work already given to
		// mDrawCanvas, then runs what that work posted to the main thread.
		host.surface.mDrawCanvas.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get();
		Screen.idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		host.surface.dispatchTouchEvent(e);
		e.recycle();
		// Robolectric's SystemClock.sleep advances its clock, so successive events carry times 20
		// ms apart.
		SystemClock.sleep(20);
	}

	/** One finger drawn through the points (x, y pairs). */
	private void stroke(float... xy) throws Exception {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		drawn();
	}

	private void click(int id) throws Exception {
		host.findViewById(id).performClick();
		Screen.idle();
		drawn();
	}

	/** The tool button, then row of the tool popup. */
	private void tool(int row) {
		host.findViewById(R.id.menu_tool).performClick();
		Screen.idle();
		ListView list = ((PopupMenuFragment) host.getSupportFragmentManager().findFragmentByTag("tools")).getListView();
		// Clicks the row with the position and id both set to row; the popup's list hands that
		// position to PaintHost.OnItemClick.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Screen.idle();
	}

	private int canvas(int x, int y) {
		// Reads the surface's canvas bitmap, not the displayed image; SurfaceStandIn.screen gives
		// the displayed image.
		return host.surface.getCanvasImage().getPixel(x, y);
	}

	private boolean enabled(int id) {
		return host.findViewById(id).isEnabled();
	}

	@Test
	public void strokeUndoAndRedoFromTheToolbar() throws Exception {
		start();
		assertTrue(host.reports.contains("ready"));
		assertEquals(WHITE, canvas(120, 100));
		// A fresh canvas has no history, so undo starts disabled.
		assertFalse(enabled(R.id.menu_undo));

		stroke(LINE);
		assertEquals(BLUE, canvas(120, 100));
		// (120,130) is 30 pixels below the line, outside a brush of size 20.
		assertEquals(WHITE, canvas(120, 130));
		assertEquals(BLUE, SurfaceStandIn.screen(display).getPixel(120, 100));
		assertTrue(enabled(R.id.menu_undo));
		assertFalse(enabled(R.id.menu_redo));

		click(R.id.menu_undo);
		assertEquals(WHITE, canvas(120, 100));
		assertFalse(enabled(R.id.menu_undo));
		assertTrue(enabled(R.id.menu_redo));

		click(R.id.menu_redo);
		assertEquals(BLUE, canvas(120, 100));
		assertTrue(enabled(R.id.menu_undo));
		assertFalse(enabled(R.id.menu_redo));
		// Undo and redo are reported in order after the "ready" from startup.
		assertEquals("[ready, tool UNDO, tool REDO]", host.reports.toString());
	}

	@Test
	public void eyedropperAndBucketFromTheToolPopup() throws Exception {
		start();
		stroke(LINE);

		// Row 1 of PaintHost.TOOLS is Spuit.
		tool(1);
		touch(MotionEvent.ACTION_DOWN, 120, 100);
		drawn();
		// the eyedropper's ring around the picked colour, over the canvas
		assertEquals(0xFF424242, SurfaceStandIn.screen(display).getPixel(120, 100 - 29));
		assertEquals(BLUE, SurfaceStandIn.screen(display).getPixel(120, 100));
		touch(MotionEvent.ACTION_UP, 120, 100);
		// The colour is reported in hex: BLUE gives "picked ff0000ff".
		assertTrue(host.reports.contains("picked ff0000ff"));

		// Row 3 is Baketu; the colour is set after choosing the tool and before the touch.
		tool(3);
		host.surface.setColor(Color.RED, 255);
		touch(MotionEvent.ACTION_DOWN, 10, 200);
		touch(MotionEvent.ACTION_UP, 10, 200);
		drawn();
		assertTrue(host.reports.contains("fill begin"));
		assertTrue(host.reports.contains("fill done"));
		// The fill starting at (10,200) spreads through the white area to (300,20) but leaves the
		// blue line's pixels blue.
		assertEquals(Color.RED, canvas(10, 200));
		assertEquals(Color.RED, canvas(300, 20));
		assertEquals(BLUE, canvas(120, 100));

		// the fill is one step of the history
		click(R.id.menu_undo);
		// One undo turns the filled area back to white and keeps the stroke.
		assertEquals(WHITE, canvas(10, 200));
		assertEquals(BLUE, canvas(120, 100));
	}

	@Test
	public void clearFillsTheCanvasAndDropsTheHistory() throws Exception {
		start();
		stroke(LINE);
		// Clearing also empties the history, as the disabled undo and redo below show.
		host.surface.clearCanvas(Color.YELLOW);
		drawn();
		assertEquals(Color.YELLOW, canvas(120, 100));
		assertEquals(Color.YELLOW, SurfaceStandIn.screen(display).getPixel(120, 100));
		assertFalse(enabled(R.id.menu_undo));
		assertFalse(enabled(R.id.menu_redo));
	}

	@Test
	public void aSmallerPictureKeepsItsStrokesOnceTheHistoryIsFull() throws Exception {
		// A 200x240 yellow picture, smaller than the view, saved as a PNG in the app's files
		// directory.
		Bitmap picture = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.YELLOW);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start(new Intent().putExtra("picture", file.getPath()));
		// eleven strokes: the first falls out of the ten-step history into the picture
		for (int i = 0; i < 11; i++) {
			// Strokes i=0 to 10 run at y=10, 30, ..., 210, from x=20 to x=180.
			stroke(20, 10 + i * 20, 60, 10 + i * 20, 100, 10 + i * 20, 140, 10 + i * 20, 180, 10 + i * 20);
		}
		// Undo removes only the eleventh stroke, at y=210. The stroke at y=190 is still in the
		// history, and the one at y=10 remains because it has become part of the picture.
		click(R.id.menu_undo);
		// The canvas keeps the picture's width of 200, not the view's width.
		assertEquals(200, host.surface.getCanvasImage().getWidth());
		assertEquals(BLUE, canvas(100, 10));
		assertEquals(BLUE, canvas(100, 190));
		assertEquals(Color.YELLOW, canvas(100, 210));
	}

	@Test
	public void startedAfterAPaintingScreenSessionItRestoresThatCanvas() throws Exception {
		// the painting screen: background cleared to red, a black stroke, then an eraser stroke across it
		Screen s = new Screen();
		// Clears through the renderer; the frame that follows applies the clear.
		s.renderer.clearCanvas(Color.RED);
		s.frame();
		s.stroke(LINE);
		// The second tap reselects the tab that the first tap opened.
		s.tab(3);
		s.tab(3);
		s.stroke(120, 40, 120, 60, 120, 80, 120, 100, 120, 120, 120, 140, 120, 160);
		// The painting screen goes through pause, stop and destroy before the host starts, which
		// writes the canvas the host then restores.
		s.controller.pause().stop().destroy();

		start();
		assertEquals(Color.RED, canvas(300, 250));
		// (80,100) is on the black stroke and away from the eraser stroke; the eraser's vertical
		// line at x=120 crosses the stroke at (120,100), where red shows again.
		assertEquals(Color.BLACK, canvas(80, 100));
		assertEquals(Color.RED, canvas(120, 100));

		// drawing and undoing start from the restored canvas
		stroke(40, 200, 80, 200, 120, 200, 160, 200, 200, 200, 240, 200);
		// A blue stroke at y=200 on the restored canvas; undoing it brings back red there and
		// keeps the restored black stroke.
		assertEquals(BLUE, canvas(120, 200));
		click(R.id.menu_undo);
		assertEquals(Color.RED, canvas(120, 200));
		assertEquals(Color.BLACK, canvas(80, 100));
	}

	@Test
	public void theCanvasIsWrittenToPrivateStorageAndReported() throws Exception {
		start();
		stroke(LINE);
		// The host is the callback, so the write's result reaches reports through onPostExecute.
		new AsyncIntrnalWirteFile(host, "canvas.png").execute(host.surface.getCanvasImage());
		// The write shows a progress dialog as soon as it starts, and the dialog is gone once the
		// result is reported.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Screen.waitFor(() -> host.reports.contains("written true"));
		assertFalse(dialog.isShowing());
		Bitmap saved = BitmapFactory.decodeFile(host.getFileStreamPath("canvas.png").getPath());
		// The saved PNG has the surface's width and the stroke's blue at (120,100).
		assertEquals(host.surface.getWidth(), saved.getWidth());
		assertEquals(BLUE, saved.getPixel(120, 100));
	}
}
