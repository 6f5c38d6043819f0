/*
 * Drives the painting screen the way a user would, through Screen: a started CanvasActivity
 * receives touches, tab presses, keys and menu items, with GL calls recorded and the main looper
 * idled or settled between steps. Assertions read the renderer's stroke buffer, cache position,
 * matrix, scale, back colour and pixel buffer, along with the undo and redo tab icon levels, named
 * dialogs, and the files and preferences written on pause. Undo and redo are checked after a frame
 * has run. The restore test reuses the files the previous screen left behind.
 */
package jp.co.gartelor.takami.spline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The painting screen's jobs, each as a user runs it from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {

	/**
	 * Six x,y pairs forming a short diagonal stroke, used wherever a test needs one line drawn.
	 */
	private static final float[] LINE = { 50, 50, 60, 60, 80, 70, 100, 90, 120, 100, 140, 130 };

	@Test
	public void startsWithItsScreenAndTakesTouchesOnceTheFirstFrameHasRun() {
		// Gives the files directory ample free space, so start-up proceeds without the storage
		// warning seen in the last test.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 262144, 131072, 131072);
		CanvasActivity a = Robolectric.buildActivity(CanvasActivity.class).setup().get();
		Screen.idle();
		ActionBar bar = a.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Six tabs: index 1 holds the colour box view, and other tests use 3, 4 and 5 as the tool
		// toggle, undo and redo.
		assertEquals(6, bar.getTabCount());
		assertTrue(bar.getTabAt(1).getCustomView() instanceof ColorBoxView);
		LinearLayout ll = (LinearLayout) a.findViewById(R.id.LinearLayout1);
		assertTrue(ll.getChildAt(0) instanceof android.opengl.GLSurfaceView);
		assertNotNull(a.findViewById(R.id.newBtn));
		assertNotNull(a.findViewById(R.id.shareBtn));
		assertNotNull(a.findViewById(R.id.postBtn));
		WebView ad = (WebView) a.findViewById(R.id.webView1);
		// The ad web view has loaded its page during start-up.
		assertEquals("http://127.0.0.1:18089/ads", shadowOf(ad).getLastLoadedUrl());
		// The first start shows the init dialog.
		assertNotNull(Screen.dialog(a, "init"));

		Screen s = new Screen();
		// A second start shows no init dialog, and a touch-down is consumed at once.
		assertNull(s.dialog("init"));
		assertTrue(s.touch(MotionEvent.ACTION_DOWN, 10, 10));
	}

	@Test
	public void brushAndEraserStrokesAreRecordedAndStamped() {
		Screen s = new Screen();
		// Reading the GL call record here discards what start-up drew, so the count below covers
		// only this stroke.
		s.glCalls();
		s.stroke(LINE);
		LineSet line = s.renderer.mBufferLine.get(0);
		assertFalse(line.isErase());
		// With nothing picked, the brush colour is black.
		assertArrayEquals(new int[] { 0, 0, 0 }, line.getColors());
		// One glDrawElements per point of the stroke plus two more; the eraser stroke below gives
		// the same count.
		assertEquals(line.getPointSize() + 2, Collections.frequency(s.glCalls(), "glDrawElements"));
		// The first stroke raises the undo tab's icon level from 0 to 1.
		assertEquals(1, s.iconLevel(4));

		// The tool tab cycles Brush, Spuit, Eraser, so two presses reach the eraser.
		s.tab(3);
		s.tab(3);
		assertEquals(SplineCanvas.Tool.Eraser, s.renderer.getTool());
		s.stroke(LINE);
		assertTrue(s.renderer.mBufferLine.get(1).isErase());
		assertEquals(s.renderer.mBufferLine.get(1).getPointSize() + 2, Collections.frequency(s.glCalls(), "glDrawElements"));
	}

	@Test
	public void twoFingersPanZoomAndTapAndTheCanvasEasesBackIntoView() {
		Screen s = new Screen();
		// pan: both fingers 300 px to the right
		s.touch(MotionEvent.ACTION_DOWN, 50, 100);
		s.touch2(MotionEvent.ACTION_POINTER_DOWN, 50, 100, 150, 100);
		for (int x = 0; x <= 300; x += 20) {
			s.touch2(MotionEvent.ACTION_MOVE, 50 + x, 100, 150 + x, 100);
		}
		// getMatrixXPosition(0) maps screen x 0, so 1 minus it is the canvas's shift: moves in 20
		// px steps up to 300 px leave it about 280 px over, within 1 px.
		float panned = 1 - s.renderer.getMatrixXPosition(0);
		assertEquals(280, panned, 1);
		s.touch2(MotionEvent.ACTION_POINTER_UP, 350, 100, 450, 100);
		s.touch(MotionEvent.ACTION_UP, 350, 100);
		// Three seconds of looper time after both fingers lift let the canvas ease back part of
		// the way while the screen centre still maps to x of 0 or more.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		float eased = 1 - s.renderer.getMatrixXPosition(0);
		assertTrue("eased back " + eased, eased < panned && s.renderer.getMatrixXPosition(s.view.getWidth() / 2) >= 0);

		// zoom: fingers spread apart
		s.touch(MotionEvent.ACTION_DOWN, 100, 100);
		s.touch2(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 200);
		for (int d = 0; d <= 80; d += 10) {
			// Each step moves the two fingers d px further apart on both axes, from 100x100 apart
			// up to 260x260 apart; the scale must pass 1.2.
			s.touch2(MotionEvent.ACTION_MOVE, 100 - d, 100 - d, 200 + d, 200 + d);
		}
		float zoom = s.renderer.getScale();
		assertTrue("zoom " + zoom, zoom > 1.2f);
		s.touch2(MotionEvent.ACTION_POINTER_UP, 20, 20, 280, 280);
		s.touch(MotionEvent.ACTION_UP, 20, 20);
		Screen.idle();

		// a two-finger tap goes back to the whole canvas, and the next one back to the zoom
		twoFingerTap(s);
		// The first tap restores scale 1 with screen x 0 mapping to 1, and the second restores
		// exactly the earlier zoom.
		assertEquals(1f, s.renderer.getScale(), 0f);
		assertEquals(1f, s.renderer.getMatrixXPosition(0), 0f);
		twoFingerTap(s);
		assertEquals(zoom, s.renderer.getScale(), 0f);
	}

	private static void twoFingerTap(Screen s) {
		// Both pointers go down and up with no move in between; idling afterwards lets any tap
		// handling posted to the looper run.
		s.touch(MotionEvent.ACTION_DOWN, 100, 100);
		s.touch2(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		s.touch2(MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100);
		s.touch(MotionEvent.ACTION_UP, 100, 100);
		Screen.idle();
	}

	@Test
	public void toolToggleCyclesWithItsIconAndTheEyedropperPicksTheColourUnderTheFinger() {
		Screen s = new Screen();
		// Each press advances Brush to Spuit to Eraser and back to Brush, and sets the tab icon's
		// level to 1, 2, 0 to match.
		s.tab(3);
		assertEquals(SplineCanvas.Tool.Spuit, s.renderer.getTool());
		assertEquals(1, s.iconLevel(3));
		s.tab(3);
		assertEquals(SplineCanvas.Tool.Eraser, s.renderer.getTool());
		assertEquals(2, s.iconLevel(3));
		s.tab(3);
		assertEquals(SplineCanvas.Tool.Brush, s.renderer.getTool());
		assertEquals(0, s.iconLevel(3));

		// the canvas is white, the active colour black
		s.tab(3);
		// On Spuit, the action bar is hidden while the finger drags from (100,100) to (130,130)
		// and is shown again once it lifts.
		s.touch(MotionEvent.ACTION_DOWN, 100, 100);
		s.touch(MotionEvent.ACTION_MOVE, 130, 130);
		assertFalse(s.bar().isShowing());
		s.touch(MotionEvent.ACTION_UP, 130, 130);
		Screen.settle();
		assertTrue(s.bar().isShowing());
		// The white under the finger replaces color1 and the brush colour, and the tool drops back
		// to Brush with icon level 0.
		assertEquals(Color.WHITE, (int) s.field("color1"));
		assertArrayEquals(new int[] { 255, 255, 255 }, BrushObject.getIntColors());
		assertEquals(SplineCanvas.Tool.Brush, s.renderer.getTool());
		assertEquals(0, s.iconLevel(3));
	}

	@Test
	public void undoAndRedoFollowTheHistoryWithTheirTabs() {
		Screen s = new Screen();
		// No history yet, so the undo icon is at level 0.
		assertEquals(0, s.iconLevel(4));
		for (int i = 0; i < 3; i++) {
			s.stroke(LINE);
		}
		assertEquals(1, s.iconLevel(4));
		assertEquals(0, s.iconLevel(5));
		s.glCalls();

		s.tab(4);
		// One undo, followed by a frame, moves cachePosition from 3 to 2 and lights the redo icon.
		s.frame();
		assertEquals(2, s.renderer.cachePosition);
		// background, the two strokes left, the screen
		assertEquals(4, Collections.frequency(s.glCalls(), "glDrawElements"));
		assertEquals(1, s.iconLevel(5));

		// Redo returns to position 3, the newest state, so the redo icon goes dark.
		s.tab(5);
		s.frame();
		assertEquals(3, s.renderer.cachePosition);
		assertEquals(0, s.iconLevel(5));

		// Four more undos from position 3 stop at 0: the undo icon dims and the redo icon stays
		// lit.
		for (int i = 0; i < 4; i++) {
			s.tab(4);
			s.frame();
		}
		assertEquals(0, s.renderer.cachePosition);
		assertEquals(0, s.iconLevel(4));
		assertEquals(1, s.iconLevel(5));

		// a new stroke drops what could be redone
		s.stroke(LINE);
		// The new stroke sits at position 1.
		assertEquals(1, s.renderer.cachePosition);
		assertEquals(0, s.iconLevel(5));
	}

	@Test
	public void colourBoxSwapsTheActiveColourAndALongPressResetsBoth() {
		Screen s = new Screen();
		ColorBoxView box = (ColorBoxView) s.bar().getTabAt(1).getCustomView();
		RelativeLayout swatches = (RelativeLayout) box.findViewById(R.id.RelativeLayout1);
		// Index 1 of the swatch layout is drawn over index 0; a tab press swaps which swatch image
		// sits there.
		assertEquals(R.id.imageView1, swatches.getChildAt(1).getId());
		s.tab(1);
		assertEquals(R.id.imageView2, swatches.getChildAt(1).getId());
		// After the swap the brush takes white; a second press swaps back to black.
		assertArrayEquals(new int[] { 255, 255, 255 }, BrushObject.getIntColors());
		s.tab(1);
		assertArrayEquals(new int[] { 0, 0, 0 }, BrushObject.getIntColors());

		// The picker result for tab 0 sets the active colour, here red.
		s.pickerReturns(0, new BrushSet(0, Color.RED, 255, 60));
		assertArrayEquals(new int[] { 255, 0, 0 }, BrushObject.getIntColors());
		// A long press is consumed and resets color1 to black and color2 to white, with the brush
		// black again.
		assertTrue(box.performLongClick());
		assertEquals(Color.BLACK, (int) s.field("color1"));
		assertEquals(Color.WHITE, (int) s.field("color2"));
		assertArrayEquals(new int[] { 0, 0, 0 }, BrushObject.getIntColors());
	}

	@Test
	public void newCanvasFromTheButtonAndTheMenuFillsWithWhiteOrTheSecondColour() {
		Screen s = new Screen();
		// After the swap the picked blue is the colour the neutral button fills with.
		s.tab(1);
		s.pickerReturns(0, new BrushSet(0, Color.BLUE, 255, 60));
		s.stroke(LINE);

		s.activity.findViewById(R.id.newBtn).performClick();
		Screen.idle();
		AlertDialog d = (AlertDialog) s.dialog("new");
		assertEquals("Fill with white", d.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals("Fill with 2nd colour", d.getButton(BUTTON_NEUTRAL).getText().toString());
		assertEquals("Cancel", d.getButton(BUTTON_NEGATIVE).getText().toString());
		d.getButton(BUTTON_NEUTRAL).performClick();
		Screen.idle();
		// The fill sets the back colour to blue, and the last pixel of the buffer reads RGBA 0, 0,
		// 255, 255.
		assertEquals(Color.BLUE, s.renderer.getBackcolor());
		byte[] px = s.renderer.pixelBuffer.array();
		assertArrayEquals(new byte[] { 0, 0, (byte) 255, (byte) 255 }, Arrays.copyOfRange(px, px.length - 4, px.length));
		// Filling clears the history: position 0 and the undo icon at level 0.
		assertEquals(0, s.renderer.cachePosition);
		assertEquals(0, s.iconLevel(4));
		s.glCalls();
		s.frame();
		// The frame after a new canvas deletes textures.
		assertTrue(s.glCalls().contains("glDeleteTextures"));

		// The menu's clear item opens the same named dialog; here its button texts are the
		// Japanese strings.
		s.menu(R.id.clear);
		d = (AlertDialog) s.dialog("new");
		assertEquals("白で塗りつぶす", d.getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals("セカンドカラーで塗りつぶす", d.getButton(BUTTON_NEUTRAL).getText().toString());
		d.getButton(BUTTON_POSITIVE).performClick();
		Screen.idle();
		assertEquals(Color.WHITE, s.renderer.getBackcolor());
	}

	@Test
	public void backAsksBeforeLeavingAndMenuShowsOrHidesTheActionBar() {
		Screen s = new Screen();
		// The menu key toggles the action bar, hidden after the first press and shown after the
		// second.
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Screen.settle();
		assertFalse(s.bar().isShowing());
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Screen.settle();
		assertTrue(s.bar().isShowing());

		// Back only opens the back dialog; the activity finishes only after its positive button is
		// pressed.
		s.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screen.idle();
		AlertDialog d = (AlertDialog) s.dialog("back");
		assertFalse(s.activity.isFinishing());
		d.getButton(BUTTON_POSITIVE).performClick();
		Screen.idle();
		assertTrue(s.activity.isFinishing());
	}

	@Test
	public void canvasAndBrushSettingsAreKeptOnPauseAndRestoredOnTheNextStart() throws Exception {
		Screen s = new Screen();
		s.tab(1);
		// After a swap, tab 2 returns brush 3 in red, alpha 128, size 30, and the neutral fill
		// then makes red the back colour.
		s.pickerReturns(2, new BrushSet(3, Color.RED, 128, 30));
		s.activity.findViewById(R.id.newBtn).performClick();
		Screen.idle();
		((AlertDialog) s.dialog("new")).getButton(BUTTON_NEUTRAL).performClick();
		Screen.idle();
		s.frame();
		s.tab(1);
		s.stroke(LINE);
		// Pausing writes buffer.spl, line.spl, tmp.bmp and the brushSet preferences checked below.
		s.controller.pause().stop().destroy();

		Context c = RuntimeEnvironment.getApplication();
		byte[] saved = Files.readAllBytes(c.getFileStreamPath("buffer.spl").toPath());
		// buffer.spl holds 4 bytes per pixel of the surface.
		assertEquals(s.view.getWidth() * s.view.getHeight() * 4, saved.length);
		JSONArray lines = new JSONArray(new String(Files.readAllBytes(c.getFileStreamPath("line.spl").toPath()), "UTF-8"));
		assertEquals(1, lines.length());
		// The single stroke is saved with its brush number, 3, under "num".
		assertEquals(3, lines.getJSONObject(0).getInt("num"));
		assertEquals(s.view.getWidth(), BitmapFactory.decodeFile(c.getFileStreamPath("tmp.bmp").getPath()).getWidth());
		SharedPreferences prefs = c.getSharedPreferences("brushSet", Context.MODE_PRIVATE);
		assertEquals(Color.RED, prefs.getInt("color2", 0));
		assertEquals(Color.RED, prefs.getInt("backColor", 0));

		Screen next = new Screen();
		assertEquals(3, ((MyRenderer) next.renderer).brushNum);
		// The size 30 given to BrushSet reads back as 15 after restore.
		assertEquals(15f, BrushObject.getSize(), 0f);
		assertEquals(Color.RED, next.renderer.getBackcolor());
		assertArrayEquals(saved, next.renderer.pixelBuffer.array());
		// the kept stroke was replayed on the first frame and the canvas read back
		List<String> calls = next.glCalls();
		assertTrue(calls.contains("glReadPixels"));
		assertNull(next.dialog("init"));

		// kept from a taller surface: the canvas takes the rows that fit this one
		next.controller.pause().stop().destroy();
		saved = Files.readAllBytes(c.getFileStreamPath("buffer.spl").toPath());
		// One extra row of zero bytes is appended; the new start's pixel buffer still equals the
		// unappended file, so the surplus trailing row is dropped.
		Files.write(c.getFileStreamPath("buffer.spl").toPath(), new byte[s.view.getWidth() * 4], StandardOpenOption.APPEND);
		assertArrayEquals(saved, new Screen().renderer.pixelBuffer.array());
	}

	@Test
	public void withTooLittleFreeStorageItWarnsAndKeepsNothingOnPause() {
		// Screen(false) starts with too little storage: the shortage toast appears, and pause
		// writes neither the buffer nor the line file.
		Screen s = new Screen(false);
		assertEquals(s.activity.getString(R.string.strage_shortage), ShadowToast.getTextOfLatestToast());
		s.stroke(LINE);
		s.controller.pause();
		assertFalse(s.activity.getFileStreamPath("buffer.spl").exists());
		assertFalse(s.activity.getFileStreamPath("line.spl").exists());
	}
}
