/*
 * Flood-fills the region of one color around a seed pixel with a new color, working on a copy of
 * the bitmap's pixels by horizontal spans. fillBitmap reads the pixels and finds the seed's color,
 * and the first fillTask fills the seed's span and queues the target-colored spans directly above
 * and below in a shared list. It then walks that list while it grows, and the second fillTask
 * widens, fills and expands each queued span the same way. The result is written back, optionally
 * clearing every pixel that is not the fill color.
 */
package jp.co.gartelor.takami.spline.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

public class BitmapTransformation {
    private BitmapTransformation(){
    }

    public static void fillBitmap(Bitmap target,int fillColor,
            int x,int y,boolean transparent){
        int w = target.getWidth();
        int h = target.getHeight();

        // A seed outside the bitmap leaves it untouched.
        if((x < 0 || x >= w) ||
                (y < 0 || y >= h)) return;

        int[] pixels = new int[w*h];
        target.getPixels(pixels,0,w,0,0,w,h);

        int targetColor = getPixleColor(pixels,x,y,w);
        // Filling with the seed's own color would change nothing, so it returns early.
        if(targetColor == fillColor) return;

        fillTask(pixels,fillColor,targetColor, x, y, w, new ArrayList<FillPoint>(), 0);
        
        if(transparent){
        	for (int i = 0; i < pixels.length; i++) {
        		// In transparent mode every pixel not equal to the fill color becomes 0, including
        		// pixels that had that color before the fill.
        		if(pixels[i] != fillColor) pixels[i] = 0;
			}
        }

        target.setPixels(pixels,0,w,0,0,w,h);

        MyLog.i("FillFinish");
    }

    private static void fillTask(int[] target,int fillColor,int targetColor,
            int x,int y,int w,List<FillPoint> buf,int index){
        if( x < 0 || x >= w ||
                y < 0 || y > target.length/w) return;

        int lx = x;int rx = x;
        // Widens the span left and right over matching pixels: a seed at x=3 on a row whose target
        // pixels run from 1 to 5 gives lx=1 and rx=5.
        while(lx > 0
                && getPixleColor(target,lx-1,y,w) == targetColor){
            lx--;
        }
        while(rx < w - 1
                && getPixleColor(target,rx+1,y,w) == targetColor){
            rx++;
        }
        fillLine(target,lx,rx,y,w,fillColor);

        buf.add(new FillPoint(lx, rx, y));

        scanLine(target,targetColor,lx,rx,y-1,y,w,buf);
        scanLine(target,targetColor,lx,rx,y+1,y,w,buf);

        // buf.size() is re-read on each pass, so spans added during the loop are processed too;
        // index 0 is the seed span, which is already filled. The loop stops after target.length*2
        // passes.
        for (int i = 1; i < buf.size(); i++) {
            fillTask(target,fillColor,targetColor, w, buf,i);
            if(i > target.length * 2) break;
        }

        MyLog.d("" + buf.size());
    }

    private static void fillLine(int[] pixels,int lx,int rx,int y,int w,int fillColor){
        for (int i = lx; i <= rx; i++)
            pixels[(y*w)+i] = fillColor;
    }

    private static void fillTask (int[] target,int fillColor,int targetColor,
            int w,List<FillPoint> buf,int index){
        FillPoint p = buf.get(index);
        int lx = p.lx; int rx = p.rx;
        int y = p.y;
        int pixColor = getPixleColor(target,lx,y,w);
        // A queued span whose left pixel is no longer the target color has already been filled
        // through another span, so it is skipped.
        if(pixColor != targetColor || pixColor == fillColor) return;

        while(lx > 0
                && getPixleColor(target,lx-1,y,w) == targetColor){
            lx--;
        }
        while(rx < w - 1
                && getPixleColor(target,rx+1,y,w) == targetColor){
            rx++;
        }

        fillLine(target,lx,rx,y,w,fillColor);

        buf.add(new FillPoint(lx,rx,y));

        scanLine(target,targetColor,lx,rx,y-1,y,w,buf);
        scanLine(target,targetColor,lx,rx,y+1,y,w,buf);
    }

    // Queues the target-colored spans of row y within [lx, rx] that are not yet recorded in buf
    private static void scanLine(int[] pixels,int targetColor,
            int lx,int rx,int y,int py,int w,List<FillPoint> buf){
        if(lx < 0 || rx >= w ||
                y >= pixels.length/w ||
                y < 0) return;
        // If a recorded span on row y already covers the whole range, nothing is queued.
        for(FillPoint p : buf)
            if(lx >= p.lx &&
                    rx <= p.rx &&
                    y == p.y) return;

        while( lx <= rx){
            // Splits the range into runs of target color: for pixels T T X T T T over 0..5, this
            // gives spans (0,1) and (3,5).
            while(lx <= rx && getPixleColor(pixels,lx,y,w) != targetColor)
                lx++;
            if(lx > rx) return;
            int _lx = lx;
            while(lx <= rx && getPixleColor(pixels,lx,y,w) == targetColor)
                lx++;
            int _rx = lx - 1;
            if(_lx > _rx) return;

            // A span already in buf is skipped, and the later spans on this row are still queued.
            boolean known = false;
            for(FillPoint p : buf)
                if(_lx >= p.lx &&
                        _rx <= p.rx &&
                        y == p.y) known = true;

            if(!known) buf.add(new FillPoint(_lx, _rx, y));
        }
    }

    private static int getPixleColor(int[] pixels,int x,int y,int w){
        return pixels[(y*w)+x];
    }

    /**
     * Builds a 10x10 green bitmap with a blue left column and fills it red from the given point; a
     * seed in the green area should stop at the blue column.
     */
    public static Bitmap testFill1(int _x,int _y){
        int size = 10;
        Bitmap b =  Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff00ff00);

        int[] pixels = new int[(b.getRowBytes()/4)*b.getHeight()];
        b.getPixels(pixels,0,b.getWidth(),0,0,b.getWidth(),b.getHeight());

        for (int i = 0; i < size; i++) {
            pixels[(i*size)] = 0xff0000ff;
        }
        b.setPixels(pixels,0,size,0,0,size,size);

        fillBitmap(b, 0xffff0000,_x,_y,false);

        b.getPixels(pixels,0,b.getWidth(),0,0,b.getWidth(),b.getHeight());

        return b;
    }


    /**
     * Records one horizontal span as its left and right x and its row, each stored as a short.
     */
    private static class FillPoint{
        final short lx , rx , y;

        public FillPoint(int lx,int rx,int y){
            this.lx = (short)lx;
            this.rx = (short)rx;
            this.y = (short)y;
        }

        public boolean equals(FillPoint o){
            return 	o.lx == lx && o.rx == rx && o.y == y;
        }

        @Override
        public String toString(){
            return String.format("lx:%d,rx:%d,y:%d",lx,rx,y);
        }
    }
}
