/*
 * Paints small ARGB bitmaps from rows of characters and runs BitmapTransformation.fillBitmap from
 * a seed pixel. It then reads every pixel back as a character, so one string compares the whole
 * picture. NATIVE graphics mode gives real pixel storage, so getPixel returns what the fill wrote.
 */
package jp.co.gartelor.takami.spline.utils;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The bucket tool's flood fill: 4-connected, up to the picture's edges, and no further. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTransformationTest {

	/**
	 * Three distinct opaque colours; any other value read back prints as '0'.
	 */
	private static final int WALL = 0xFF000000, FREE = 0xFFFFFFFF, FILL = 0xFFFF0000;

	/** Fills a picture drawn as rows of '#' (wall) and '.' (free) from (x, y); 'F' marks filled pixels. */
	private static String fill(int x, int y, boolean transparent, String... rows) {
		// The width comes from the first row, so every row must be as long, or charAt throws.
		int w = rows[0].length(), h = rows.length;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				b.setPixel(i, j, rows[j].charAt(i) == '#' ? WALL : FREE);
			}
		}
		BitmapTransformation.fillBitmap(b, FILL, x, y, transparent);
		StringBuilder out = new StringBuilder();
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int c = b.getPixel(i, j);
				// '0' shows pixels that the fill set to none of the three colours, which happens
				// with transparent set, as in "FF/F0".
				out.append(c == FILL ? 'F' : c == WALL ? '#' : c == FREE ? '.' : '0');
			}
			// Rows are joined with '/' and there is no trailing separator: a 2 x 2 picture reads
			// "../.#".
			out.append(j < h - 1 ? "/" : "");
		}
		return out.toString();
	}

	@Test
	public void fillsTheWholeRegionUpToItsEdgesAndTheWalls() {
		// every span of a row is followed, also after one already known (4,1 is reached from below only)
		assertEquals("FFFF#/F#F#F/FFFFF", fill(2, 1, false, "....#", ".#.#.", "....."));
		// the last column and row are reached; a wall and a diagonal gap stop it
		assertEquals("FF#../FF#../FF#.#/FFF#.", fill(0, 0, false, "..#..", "..#..", "..#.#", "...#."));
		// From (4,0) the fill reaches (3,2), but (4,3) touches it only diagonally and stays '.'.
		assertEquals("..#FF/..#FF/..#F#/...#.", fill(4, 0, false, "..#..", "..#..", "..#.#", "...#."));
		// the first commit's own case: a 10 x 10 picture with a border in column 0
		Bitmap b = BitmapTransformation.testFill1(9, 9);
		assertEquals(FILL, b.getPixel(1, 0));
		// The pixel (0,9) in the border column keeps its own colour, so the fill did not cross
		// into column 0.
		assertEquals(0xFF0000FF, b.getPixel(0, 9));
	}

	@Test
	public void aSeedOutsideChangesNothingAndTransparentKeepsOnlyTheFill() {
		assertEquals("../.#", fill(2, 0, false, "..", ".#"));
		// A negative y is outside the picture as well; the bitmap is left as it was and nothing
		// throws.
		assertEquals("../.#", fill(0, -1, false, "..", ".#"));
		assertEquals("FF/F0", fill(0, 0, true, "..", ".#"));
		// Seeding on the wall fills the wall's own one-pixel region, so the fill follows the
		// seed's colour rather than a fixed background colour.
		assertEquals("00/0F", fill(1, 1, true, "..", ".#"));
	}
}
