/*
 * Serializable brush settings: brush number, color, alpha and size. The one-argument constructor
 * uses brush 0, alpha 255 and size 60.
 */
package jp.co.gartelor.takami.spline;

import java.io.Serializable;

public class BrushSet implements Serializable {

    public int brushNum;
    public int color;
    public int alpha;
    public float brushSize;

    public BrushSet(final int color) {
        this.color = color;
        brushSize = 60;
        alpha = 255;
        brushNum = 0;
    }

    public BrushSet(final int num, final int color, final int alpha, final float size) {
        brushNum = num;
        this.color = color;
        this.alpha = alpha;
        brushSize = size;
    }
}
