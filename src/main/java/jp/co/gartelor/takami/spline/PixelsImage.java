/*
 * Wraps an ARGB_8888 bitmap of the given size. Brush bitmaps are blended onto it one brush-sized
 * rectangle at a time, each channel becoming the mean of the canvas and the brush.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PixelsImage {

    final int[] pixels;

    final Bitmap mBmp;

    final int width;

    final int height;

    public PixelsImage(int[] pixels, int w, int h) {
        this.width = w;
        this.height = h;
        mBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Copied from the newly created bitmap; setPixel later changes mBmp but not this array.
        this.pixels = new int[width * height];
        mBmp.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void setPixel(int x, int y, Bitmap brush) {

        final int b_w = brush.getWidth();
        final int b_h = brush.getHeight();

        final int[] brushs = new int[b_w * b_h];
        brush.getPixels(brushs, 0, b_w, 0, 0, b_w, b_h);

        final int[] canvas = new int[b_w * b_h];
        // The rectangle x..x+b_w, y..y+b_h must lie inside the bitmap, or Android's getPixels
        // throws IllegalArgumentException.
        mBmp.getPixels(canvas, 0, b_w, x, y, b_w, b_h);

        for (int i = 0; i < canvas.length; i++) {

            final int pixel = canvas[i];
            final int b_pix = brushs[i];

            // Integer mean per channel, so a canvas alpha of 255 and a brush alpha of 0 give 127.
            final int a = (Color.alpha(pixel) + Color.alpha(b_pix)) / 2;
            final int r = (Color.red(pixel) + Color.red(b_pix)) / 2;
            final int g = (Color.green(pixel) + Color.green(b_pix)) / 2;
            final int b = (Color.blue(pixel) + Color.blue(b_pix)) / 2;
            canvas[i] = Color.argb(a, r, g, b);
        }

        mBmp.setPixels(canvas, 0, b_w, x, y, b_w, b_h);
    }

    public int[] getPixels() {
        return pixels;
    }

    public Bitmap getBitmap() {
        return mBmp;
    }
}
