/*
 * Decodes the saved background picture and copies it onto a new ARGB bitmap of the requested size.
 * It then loads the saved strokes into the static list, which the surface view reads after this
 * call.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.List;

/**
 * Hands the Canvas-based SplineSurfaceView what the GL renderer leaves on pause
 * (MyRenderer.onPause): the background picture tmp.bmp (a PNG, upright) and the strokes drawn
 * over it, line.spl.
 */
public class TmpConvert {

    /** The strokes of line.spl, read by convert; SplineSurfaceView replays them, then clears the list. */
    static List<LineSet> list;

    /**
     * The GL canvas as a mutable w x h bitmap, the picture at its top left as the strokes' points
     * assume, or null when the GL renderer left none.
     */
    static Bitmap convert(Context context, int w, int h) {
        // Cleared first, so a missing picture or a failed read leaves no strokes from an earlier
        // call.
        list = null;
        Bitmap tmp = BitmapFactory.decodeFile(context.getFileStreamPath("tmp.bmp").getPath());
        if (tmp == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(tmp, 0, 0, null);
        tmp.recycle();
        try {
            // A failed stroke read still returns the picture and leaves list null.
            list = MyRenderer.readLines(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
