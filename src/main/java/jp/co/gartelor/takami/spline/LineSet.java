/*
 * A serializable stroke record holding the brush number, integer RGB, alpha, size, erase flag and
 * the list of points drawn. Serializing it requires SplineRenderer.DrawPoint to be serializable as
 * well.
 */
package jp.co.gartelor.takami.spline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LineSet implements Serializable {

    /**
     * シリアルバージョンID.
     */
    private static final long serialVersionUID = 1L;

    private int num;
    private int r, g, b;
    private float a;
    private float size;

    private boolean isErase;

    private List<SplineRenderer.DrawPoint> points;

    /**
     * Reads the first three color values and ignores any beyond them.
     */
    public LineSet(final int num, final float size, boolean isErase, final float a, final int... colors) {
        points = new ArrayList<SplineRenderer.DrawPoint>();
        this.num = num;
        this.r = colors[0];
        this.g = colors[1];
        this.b = colors[2];
        this.a = a;
        this.size = size;
        this.isErase = isErase;
    }

    public int getPointSize() {
        return points.size();
    }

    public void setPoint(final SplineRenderer.DrawPoint point) {
        points.add(point);
    }

    public void setPoints(final List<SplineRenderer.DrawPoint> points) {
        // Appends to the current points instead of replacing them.
        this.points.addAll(points);
    }

    public List<SplineRenderer.DrawPoint> getPoints() {
        // Returns the live list, so changes made by a caller alter this stroke.
        return points;
    }

    public int getBrushNum() {
        return num;
    }

    public float getRed() {
        // Colors are kept as integers and scaled when read; for example, 128 gives about 0.502.
        return r / 255f;
    }

    public float getGreen() {
        return g / 255f;
    }

    public float getBlue() {
        return b / 255f;
    }

    public float getAlpha() {
        return a;
    }

    public float getSize() {
        return size;
    }

    public boolean isErase() {
        return isErase;
    }

    public int[] getColors() {
        return new int[] { r, g, b };
    }

}
