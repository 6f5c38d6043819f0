/*
 * Starts CanvasActivity and plays the GL thread's part on the test thread. The constructor
 * registers storage, sets up the activity, takes the GL view and renderer from its private fields,
 * sends the surface callbacks and draws a first frame. Touch helpers send MotionEvents to the GL
 * view; since the renderer only acts on its queued input during onDrawFrame, callers then call
 * frame(). One GL10 serves every frame of a Screen, so glCalls sees all calls since it was last
 * read. The static helpers (idle, settle, menu, dialog, waitFor, draw, touch on a view) work with
 * any activity.
 */
package jp.co.gartelor.takami.spline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import jp.co.gartelor.takami.ColorSelector.ColorPickerActivity;
import standin.GLStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The painting screen started as Android starts it, with the GL thread's part played on its
 * renderer with the GL stand-in: surface created and sized as the view, then frames on demand.
 */
final class Screen {

	final ActivityController<CanvasActivity> controller;
	final CanvasActivity activity;
	final GLSurfaceView view;
	final SplineRenderer renderer;
	/**
	 * One GL10 per Screen; glCalls reads its record and then clears it.
	 */
	final GL10 gl = GLStandIn.create();
	/**
	 * downTime is shared by touch and touch2, so the second finger's events belong to the gesture
	 * begun by the last ACTION_DOWN.
	 */
	private long downTime;
	/**
	 * Holds the intent of the last picker launch, so returnFrom can deliver the result against it.
	 */
	private Intent picker;
	/**
	 * The field is static, so it keeps growing across all Screens in the run; it starts at 0, so
	 * the first touch has time 300.
	 */
	private static long clock;

	/** Starts it on a device whose storage has room (true) or is full (false). */
	Screen(boolean freeStorage) {
		// Storage is registered before the activity is built, so it is in place from the first
		// lifecycle call; full storage means zero free and zero available blocks.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 262144,
				freeStorage ? 131072 : 0, freeStorage ? 131072 : 0);
		controller = Robolectric.buildActivity(CanvasActivity.class).setup();
		activity = controller.get();
		// These private fields are read by name, so renaming them in CanvasActivity breaks every
		// test.
		view = field("mGLview");
		renderer = field("mRenderer");
		// The surface size comes from the view after setup has laid it out.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
		frame();
	}

	Screen() {
		this(true);
	}

	/** One frame on the GL thread, then the main thread's queue. */
	void frame() {
		// The frame runs first, so anything the renderer posts to the main thread is queued; idle
		// then runs it.
		renderer.onDrawFrame(gl);
		idle();
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Lets a second pass in steps of 10 ms, as a display's frames do, so animations (the action
	 * bar's show and hide, a scroller's snap) run to their end.
	 */
	static void settle() {
		ShadowLooper looper = shadowOf(getMainLooper());
		// 100 steps of 10 ms add up to one second.
		for (int ms = 0; ms < 1000; ms += 10) {
			SystemClock.sleep(10);
			// Each step runs at most 20 tasks, so a task that keeps reposting itself cannot hold
			// one step forever.
			for (int n = 0; n < 20 && !looper.isIdle(); n++) {
				looper.runOneTask();
			}
		}
	}

	/** The GL calls of the frames since the last call. */
	List<String> glCalls() {
		// The list is taken before the record is cleared.
		List<String> calls = GLStandIn.of(gl).calls();
		GLStandIn.of(gl).clear();
		return calls;
	}

	<T> T field(String name) {
		return ReflectionHelpers.getField(activity, name);
	}

	ActionBar bar() {
		return activity.getSupportActionBar();
	}

	/** Taps tab i, as a user does (a tap on the open tab reselects it). */
	void tab(int i) {
		bar().getTabAt(i).select();
		idle();
	}

	int iconLevel(int tab) {
		return bar().getTabAt(tab).getIcon().getLevel();
	}

	/** Picks an item of the options menu as a user does. */
	static void menu(FragmentActivity activity, int id) {
		// The first idle lets pending menu creation and invalidation finish; the second runs what
		// the item's handler posted.
		idle();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
	}

	void menu(int id) {
		menu(activity, id);
	}

	/** One finger drawn through the points on the canvas, then a frame. */
	void stroke(float... xy) {
		// xy needs at least one pair; with one pair, DOWN and UP land on the same point. LINE's
		// six pairs give DOWN, five MOVEs and UP.
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		// UP repeats the last point, so the gesture ends where the last move went.
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		frame();
	}

	boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only DOWN sets downTime, so every event of a gesture carries the same down time.
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
		boolean done = view.dispatchTouchEvent(e);
		e.recycle();
		return done;
	}

	/** Two fingers: action with pointer index 1 for POINTER_DOWN/UP, positions of both. */
	void touch2(int action, float x1, float y1, float x2, float y2) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids are 0 and 1, matching the pointer indexes.
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x1;
		coords[0].y = y1;
		coords[1].x = x2;
		coords[1].y = y2;
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT (8) puts pointer index 1 into the action; for
		// example ACTION_POINTER_DOWN, 5, becomes 0x105.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
				action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps a tab that opens the colour and brush picker, and hands back what the picker returns. */
	void pickerReturns(int tab, BrushSet set) {
		tab(tab);
		// Takes the intent the tab started, then returns RESULT_OK with the BrushSet under
		// "colors" as the picker would.
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("colors", set));
		idle();
	}

	/** Taps a tab that opens the colour and brush picker and starts the picker as Android does. */
	ColorPickerActivity openPicker(int tab) {
		tab(tab);
		picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is drawn once, because its views lay out their drawing on the first draw.
		ColorPickerActivity p = Robolectric.buildActivity(ColorPickerActivity.class, picker).setup().get();
		draw(p);
		return p;
	}

	/** The picker has finished: its result comes back to the painting screen. */
	void returnFrom(Activity p) {
		assertTrue(p.isFinishing());
		// The code and intent are the ones the picker set with setResult before finishing.
		shadowOf(activity).receiveResult(picker, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
	}

	/** Draws the screen once, as the display does (views lay out their drawing on the first draw). */
	static void draw(Activity a) {
		idle();
		View decor = a.getWindow().getDecorView();
		// The decor view must already be laid out with a nonzero size, because createBitmap
		// rejects zero sizes.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A one-finger touch on any view, at a time 300 ms after the last one. */
	static void touch(View v, int action, float x, float y) {
		// Each event is stamped 300 ms after the previous one, with a down time of 0: the first
		// call gets 300, the next 600.
		clock += 300;
		MotionEvent e = MotionEvent.obtain(0, clock, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The dialog of the fragment shown with this tag, or null. */
	static Dialog dialog(FragmentActivity activity, String tag) {
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns null when there is no fragment with the tag, when it has no dialog yet, or when
		// the dialog has been dismissed.
		return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
	}

	Dialog dialog(String tag) {
		return dialog(activity, tag);
	}

	/** Runs the main thread until the condition holds (background tasks and the server answer meanwhile). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds of wall-clock time with a "timed out" failure.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Real sleeps let background threads and the server make progress; each idle then runs
			// what they posted to the main thread.
			Thread.sleep(20);
			idle();
		}
	}
}
