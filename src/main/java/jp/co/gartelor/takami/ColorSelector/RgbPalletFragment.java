/*
 * Draws three horizontal bars shading from black to full red, green and blue, and logs where a
 * touch lands on the blue bar. The bar rectangles and gradients are set only by onDraw, so the
 * touch handler uses geometry from the first draw.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RgbPalletFragment extends AbsColorFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    super.setView(new RgbSelectView(getActivity()));
    return v;
  }
  private class RgbSelectView extends ColorView {
    private Paint mPaint;
    private RectF rRect, gRect, bRect;
    private int[] rColor = new int[] { 0xFF000000, 0xFFFF0000 };
    private int[] gColor = new int[] { 0xFF000000, 0xFF00FF00 };
    private int[] bColor = new int[] { 0xFF000000, 0xFF0000FF };
    private Shader r, g, b;
    
    public RgbSelectView(Context context) {
      super(context);
      mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
      mPaint.setStyle( Paint.Style.FILL );
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // With width 600 and height 1000 the bars span x 60..540, are 60 px tall and start at y 100,
      // 220 and 340.
      if(rRect == null) {
        int width = getWidth();
        //R
        int left = (int) (width*0.1f);
        int right = (int) (width*0.9f);
        int height = getHeight();
        int top = (int)(height * 0.1f);
        int boundSize = (int) (width*0.2f*0.5f);
        rRect = new RectF(left, top, right, top+boundSize);
        top+= (float)(boundSize * 2);
        gRect = new RectF(left, top, right, top+boundSize);
        top+= (float)(boundSize * 2);
        bRect = new RectF(left, top, right, top+boundSize);
        // Each gradient fades horizontally from black at the bar's left edge to the full channel
        // at its right edge.
        r = new LinearGradient(left, 0, right, 1, rColor, null, Shader.TileMode.CLAMP);
        g = new LinearGradient(left, 0, right, 1, gColor, null, Shader.TileMode.CLAMP);
        b = new LinearGradient(left, 0, right, 1, bColor, null, Shader.TileMode.CLAMP);
      }
      mPaint.setShader(r);
      canvas.drawRect(rRect, mPaint);
      mPaint.setShader(g);
      canvas.drawRect(gRect, mPaint);
      mPaint.setShader(b);
      canvas.drawRect(bRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      switch(event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        // Only the blue bar is tested; unit is the horizontal fraction across it, from 0 at the
        // left edge towards 1 at the right.
        if(bRect.contains(event.getX(), event.getY())) {
          float unit = (event.getX()-bRect.left) / bRect.width();
          Log.d("Color","" + stopIndex(bColor, unit)); 
        }
      }
      return true;
    }
    
    private int stopIndex(int colors[], float unit) {
      if (unit <= 0) {
        // At or past the ends it returns the first or last color entry; in between it returns
        // unit*(length-1) truncated, which with these two-entry arrays is 0.
        return colors[0];
      } else if(unit >= 1) {
        return colors[colors.length - 1];
      }
      
      float p = unit * (colors.length - 1);
      return (int)p;
    }
  }
}
