/*
 * Opens the colour and brush picker, ColorPickerActivity, from the painting screen through Screen.
 * Each test touches a tab's views at computed coordinates, closes with the home item or the back
 * key, and then checks the painting screen's colour1 field, BrushObject's colours, the renderer's
 * tool, or a drawn stroke's brush, size and alpha. The last test checks that the tab index is
 * stored in the "colorSelector" preferences and reopened next time.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.gartelor.takami.ColorSelector.ColorPickerActivity;
import jp.co.gartelor.takami.mytakamilibs.view.BlockScrollView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The colour and brush picker, started from the painting screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	/** The view of the picker tab with this title (under the fragment's wrapper and root). */
	private static View tabView(ColorPickerActivity p, String title) {
		// If no fragment has this tag yet, getView() is called on null and throws, so the tab must
		// already have been created.
		ViewGroup wrapper = (ViewGroup) p.getSupportFragmentManager().findFragmentByTag(title).getView();
		return ((ViewGroup) wrapper.getChildAt(0)).getChildAt(0);
	}

	/** Touches the HSV view at (x, y) from the centre of its ring and square as drawn. */
	private static void hsvTouch(View hsv, float x, float y) {
		// The width is halved in integer arithmetic, so a width of 301 gives 150. The same origin
		// is used for y, which hits the centre only when the view is as tall as it is wide.
		float origin = hsv.getWidth() / 2;
		Screen.touch(hsv, MotionEvent.ACTION_DOWN, origin + x, origin + y);
		Screen.touch(hsv, MotionEvent.ACTION_UP, origin + x, origin + y);
	}

	@Test
	public void aColourFromThePaletteOrTheHsvRingAndSquareComesBackWithHomeAndBackChangesNothing() {
		Screen s = new Screen();
		ColorPickerActivity p = s.openPicker(0);
		View palette = tabView(p, "Palette");
		// The palette has a 10% margin and 8 cells per row, and the cell width is truncated to an
		// integer. For a width of 400, margin is 40 and cell is 40. The touch at (140, 80) lands
		// mid-cell in column 2 of row 1, which is index 1*8+2 = 10.
		float margin = palette.getWidth() * 0.1f;
		float cell = (int) ((palette.getWidth() - 2 * margin) / 8);
		// cell 10: row 1, column 2
		Screen.touch(palette, MotionEvent.ACTION_DOWN, margin + 2.5f * cell, margin / 2 + 1.5f * cell);
		shadowOf(p).clickMenuItem(android.R.id.home);
		s.returnFrom(p);
		// The palette entry is forced fully opaque before it is compared.
		int picked = p.getResources().getIntArray(R.array.fc_colors1)[10] | 0xFF000000;
		assertEquals(picked, (int) s.field("color1"));
		assertArrayEquals(new int[] { Color.red(picked), Color.green(picked), Color.blue(picked) }, BrushObject.getIntColors());
		assertEquals(SplineCanvas.Tool.Brush, s.renderer.getTool());

		p = s.openPicker(0);
		p.getSupportActionBar().getTabAt(1).select();
		Screen.draw(p);
		View hsv = tabView(p, "HSV");
		// Five pixels inside the edge, straight right of centre, is on the ring at hue 0, which
		// gives pure red.
		float r = hsv.getWidth() / 2 - 5;
		hsvTouch(hsv, r, 0);
		assertEquals(Color.RED, p.getBurshSet().color);
		// The centre of the square keeps hue 0 from the ring touch and sets saturation and value
		// to 0.5.
		hsvTouch(hsv, 0, 0);
		float[] hsvOf = new float[3];
		Color.colorToHSV(p.getBurshSet().color, hsvOf);
		assertArrayEquals(new float[] { 0f, 0.5f, 0.5f }, hsvOf, 0.01f);
		shadowOf(p).clickMenuItem(android.R.id.home);
		s.returnFrom(p);
		assertEquals(p.getBurshSet().color, (int) s.field("color1"));

		int before = s.field("color1");
		p = s.openPicker(0);
		hsvTouch(tabView(p, "HSV"), r, 0);
		// The back key is sent as a full down and up pair, and colour1 must stay as it was.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		s.returnFrom(p);
		assertEquals(before, (int) s.field("color1"));
	}

	@Test
	public void theBrushTabSetsTextureSizeAndOpacityThatTheRendererThenDrawsWith() {
		Screen s = new Screen();
		ColorPickerActivity p = s.openPicker(2);
		assertEquals(2, p.getSupportActionBar().getSelectedNavigationIndex());
		View brush = tabView(p, "Brush");
		SeekBar size = (SeekBar) brush.findViewById(R.id.brushSizeBar);
		SeekBar alpha = (SeekBar) brush.findViewById(R.id.brushAlphaBar);
		// The bars are dragged to 30% and 50% of their width. The progress actually reached is
		// read back later, not assumed.
		drag(size, size.getWidth() * 0.3f);
		drag(alpha, alpha.getWidth() * 0.5f);
		BlockScrollView carousel = (BlockScrollView) brush.findViewById(R.id.scrollView);
		// The width of the carousel's first brush is the step that snapping must land on.
		int block = ((ViewGroup) carousel.getChildAt(0)).getChildAt(0).getWidth();
		// drag the carousel two and a half brushes to the left, let go and let it snap
		Screen.touch(carousel, MotionEvent.ACTION_DOWN, 300, 60);
		// Moves in 20-pixel steps. For a block of 100, x runs 300, 280, ... down to 60.
		for (int x = 300; x >= 300 - 2.5f * block; x -= 20) {
			Screen.touch(carousel, MotionEvent.ACTION_MOVE, x, 60);
		}
		Screen.touch(carousel, MotionEvent.ACTION_UP, 300 - 2.5f * block, 60);
		// The snap has to finish before the centre index and the scroll position are read.
		Screen.settle();
		int chosen = carousel.getCenterIndex();
		assertTrue("chosen " + chosen, chosen >= 2);
		assertEquals(0, carousel.getScrollX() % block);
		shadowOf(p).clickMenuItem(android.R.id.home);
		s.returnFrom(p);

		// Draws a stroke with the settings just chosen; the renderer's first buffered line carries
		// them.
		s.stroke(50, 50, 60, 60, 80, 70, 100, 90, 120, 100, 140, 130);
		LineSet line = s.renderer.mBufferLine.get(0);
		assertEquals(chosen, line.getBrushNum());
		// Size is (progress + 1) / 2, so progress 29 gives 15.0. Alpha is progress / 255, so 127
		// gives about 0.498.
		assertEquals((size.getProgress() + 1) / 2f, line.getSize(), 0f);
		assertEquals(alpha.getProgress() / 255f, line.getAlpha(), 0f);
	}

	private static void drag(SeekBar bar, float x) {
		// The drag starts at the bar's left end, at half its height.
		Screen.touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2);
		Screen.touch(bar, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2);
		Screen.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
	}

	@Test
	public void theTabOfTheLastPickedColourOpensNextTime() {
		Screen s = new Screen();
		ColorPickerActivity p = s.openPicker(0);
		assertEquals(0, p.getSupportActionBar().getSelectedNavigationIndex());
		p.getSupportActionBar().getTabAt(1).select();
		Screen.draw(p);
		hsvTouch(tabView(p, "HSV"), tabView(p, "HSV").getWidth() / 2 - 5, 0);
		shadowOf(p).clickMenuItem(android.R.id.home);
		s.returnFrom(p);
		// Index 1 is the HSV tab where the colour was picked; -1 would mean nothing was stored.
		assertEquals(1, p.getSharedPreferences("colorSelector", Context.MODE_PRIVATE).getInt("index", -1));

		p = s.openPicker(0);
		assertEquals(1, p.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(tabView(p, "HSV").isShown());
	}
}
