/*
 * Draws a hue ring with a saturation/value square inside it and turns touches on them into a
 * color. HsvSelectView works in coordinates centred at (width/2, width/2): onDraw computes the
 * geometry once, paints the ring, rebuilds the square for the current hue and places a marker on
 * the ring at the current angle. onTouchEvent decides on the first touch whether the gesture
 * belongs to the ring or the square, keeps that choice until the finger lifts, updates hue or
 * saturation and value, and reports each result through selectColor. angle, selectHue, selectHSV
 * and the rectMove, inRect and inOval flags carry state between the two methods.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class HsvColorFragment extends AbsColorFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    super.setView(new HsvSelectView(getActivity(), _oldColor));
    return v;
  }
  private class HsvSelectView extends ColorView {
    private static final float TO_RADIANS = 0.017453294f;
    private final int CORRECTION = 30;
    private int CENTER_RADIUS = 12;
    private final int[] mColors;
    private Paint mPaint;
    private Paint mPaintC;
    private Paint mPaintOld;
    private Paint mPaintS;
    private Paint mPaintWaku;
    private Paint mPickPaint;
    private int CENTER_X;
    private int CENTER_Y;
    private RectF ovalRect;
    private float OK_X0, OK_X1, OK_Y0, OK_Y1;
    private float selectHue = 0f;
    private boolean rectMove;
    private boolean inRect;
    private boolean inOval;
    private RectF[] historyColorBox;
    private int[] mChroma;
    private Shader sg;
    private Shader lg;
    
    // 色空間(円)関連
    private int selectHSV;
    private float angle;

    public HsvSelectView(final Context context, int color) { 
      super(context);
      DisplayMetrics outMetrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
      // Scales the ring thickness with the text density, e.g. 12 becomes 24 at a scaledDensity of
      // 2.
      CENTER_RADIUS *=outMetrics.scaledDensity;
      selectColor = color;
      selectHue = getHue(selectColor);
      // Hue stops for the sweep gradient, closing on red so the ring has no seam; interpColor
      // reads the same array to turn a touch angle into the color drawn there.
      mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 
          0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
      mChroma = new int[] { Color.BLACK, Color.GRAY, Color.WHITE };
      // Centred at the origin because onDraw translates the canvas to the ring centre before
      // drawing.
      sg = new SweepGradient(0, 0, mColors, null);
      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setShader(sg);
      mPaint.setStrokeWidth(CENTER_RADIUS);
      mPaintC = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaintC.setStyle(Paint.Style.FILL);
      mPaintC.setShader(lg);
      mPaintC.setStrokeWidth(5);
      mPaintOld = new Paint();
      mPaintOld.setStyle(Paint.Style.FILL);
      mPaintOld.setColor(_oldColor);
      mPaintS = new Paint();
      mPaintS.setStyle(Paint.Style.FILL);
      mPaintS.setColor(selectColor);
      mPaintWaku = new Paint();
      mPaintWaku.setStyle(Paint.Style.STROKE);
      mPaintWaku.setColor(Color.WHITE);
      mPaintWaku.setStrokeWidth(3);
      
      // 色空間関連
      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      mPickPaint = new Paint();
      mPickPaint.setStyle(Paint.Style.FILL);
      mPickPaint.setColor(Color.RED);
      mPickPaint.setAntiAlias(true);
      mPickPaint.setStrokeWidth(2 * dm.density);
      float[] selectHSV = new float[3];
      Color.RGBToHSV(android.graphics.Color.red(selectColor), android.graphics.Color.green(selectColor), android.graphics.Color.blue(selectColor), selectHSV);
      // Forces full saturation and value so the marker shows the pure hue of the starting color,
      // and angle starts at that hue in degrees.
      selectHSV[1] = 1;
      selectHSV[2] = 1;
      this.angle = selectHSV[0];
      this.selectHSV = Color.HSVToColor(selectHSV);
    }
    
    private float getHue(int color) {
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      return hsv[0];
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(ovalRect == null) {
        int width = getWidth();
        int height = getHeight();
        CENTER_X = width/2; //描画中心x
        CENTER_Y = CENTER_X; //描画中心y
        // The square spans OK_X0..OK_X1 on both axes around the centre; with width 600, CENTER_X
        // is 300 and the square runs from -120 to 120.
        OK_X0 = -(CENTER_X - width*0.1f) / 2;
        OK_X1 = (CENTER_X - width*0.1f) / 2;
        OK_Y0 = (int)(CENTER_Y - width*0.1f / 2);
        OK_Y1 = (int)(CENTER_Y - width*0.1f / 2);
        float r = CENTER_X - mPaint.getStrokeWidth()*0.5f - width*0.1f;
        
        //カラーボックス座標計算
        int x = (int)(width * 0.1f);
        int boxSize = (int)(width * 0.2f);
        lg = new LinearGradient(OK_X0, 0, OK_X1, 0, mChroma, null, Shader.TileMode.CLAMP);
        
        ovalRect = new RectF(-r, -r, r, r);
        
        
        historyColorBox = new RectF[4];
        for(int i=0; i<4; i++) {
          // Box positions are relative to the translated centre; with width 600 and height 1000,
          // boxSize is 120 and the boxes are 60 px squares at left 0, 60, 120, 180 and top 560.
          float left = x+boxSize*2 - CENTER_X + (float)(boxSize*0.5)*i;
          float top = height*0.8f - CENTER_Y + (float)(boxSize*0.5);
          RectF box = new RectF(left, top, left + (float)(boxSize*0.5), top + (float)(boxSize*0.5));
          historyColorBox[i] = box;
        }
      }
        
      float r = CENTER_X * 0.8f;
      canvas.translate(CENTER_X, CENTER_Y);
      if(ovalRect == null) {
        ovalRect = new RectF(-r, -r, r, r);
      }
      if(rectMove) {
        // Fades the ring while the square is being dragged, so the square stands out.
        mPaint.setAlpha(40);
      } else {
        mPaint.setAlpha(255);
      }
      canvas.drawCircle(0, 0, r, mPaint);
      drawSVRegion(canvas);
      float rad = angle * TO_RADIANS;

      float cos = FloatMath.cos(rad);
      float sin = FloatMath.sin(rad);
      mPickPaint.setColor(selectHSV);
      mPickPaint.setStyle(Paint.Style.FILL);
      
      // y is negated because screen y grows downward, so angle runs counterclockwise; at 90
      // degrees the marker sits straight above the centre.
      float spotX = +r * cos;
      float spotY = -r * sin;

      canvas.translate(spotX, spotY);
      canvas.drawCircle(0, 0, mPaint.getStrokeWidth(),
          mPickPaint);
      mPickPaint.setColor(Color.WHITE);
      mPickPaint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(0, 0, mPaint.getStrokeWidth(),
          mPickPaint);
    }
    
    private void drawSVRegion(Canvas canvas) {
      float dH = 0.01f;
      // Paints the square as about 100 horizontal lines: y is the value, from black at the top
      // towards full brightness at the bottom, and each line is a 10-stop gradient with saturation
      // rising from 0 to about 0.9 left to right.
      for(float y=0; y<1; y+=dH) {
        mChroma = new int[10];
        float x = 0;
        for(int i=0; i<10; i++) {
          mChroma[i] = setHSVColor(selectHue, x, y);
          x += 0.1;
        }
        lg = new LinearGradient(OK_X0, 0, OK_X1, 0, mChroma, null, Shader.TileMode.CLAMP);
        mPaintC.setShader(lg);
        canvas.drawLine(OK_X0, OK_X0 + (OK_X1 - OK_X0) * y, OK_X1, OK_X0 + (OK_X1 - OK_X0) * y, mPaintC);
      }
    }
    
    private int setHSVColor(float h, float s, float v) {
      float[] hsv = new float[3];
      // Clamps hue to 0..359 and saturation and value to 0..1, so touches past the square's edge
      // give edge colors instead of invalid HSV input.
      if(h >= 360) {
        h = 359;
      } else if(h < 0) {
        h = 0;
      }
      if(s > 1) {
        s = 1;
      } else if (s < 0) {
        s = 0;
      }
      if(v > 1) {
        v = 1;
      } else if(v < 0) {
        v = 0;
      }
      hsv[0] = h;
      hsv[1] = s;
      hsv[2] = v;
      return Color.HSVToColor(hsv);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Touch coordinates are taken from the center that onDraw translates the drawing to.
      float x = event.getX() - CENTER_X;
      float y = event.getY() - CENTER_Y;
      float r = (float)Math.sqrt(x*x + y*y);
      // Regions are picked only while no square drag is active, and only inside CENTER_X; with
      // CENTER_X 300 and CENTER_RADIUS 24, distances above 216 count as the ring. Once set, a flag
      // stays until ACTION_UP, so a drag that leaves its region keeps controlling it.
      if(!(inRect) && r <= CENTER_X ) {
        if (r > CENTER_X-CORRECTION*2-CENTER_RADIUS) {
          inOval = true;
        } else if(!inOval && x>=OK_X0 && x<OK_X1 && y>=OK_X0 && y<OK_X1) {
          inRect = true;
        } 
      }
      switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
          if(inRect) {
            rectMove = true;
          }
          // fall through: dragging updates the color like a touch down
        case MotionEvent.ACTION_DOWN:
          if(inOval) {
            // atan2 on screen coordinates runs clockwise; it is converted to degrees, wrapped into
            // 0..360 and mirrored. A touch straight above gives -90, then 270, then 90, matching
            // the marker placement in onDraw.
            float radOld = (float)Math.atan2(y, x);
            
            // 色空間（円部分）関連
            this.angle = (float) (180f * radOld / Math.PI);
            if (angle < 0) {
              angle += 360f;
            }
            this.angle = 360 - angle;

            // The same angle as a fraction of a turn matches the sweep gradient's layout: straight
            // above gives -0.25, wrapped to 0.75, which interpColor maps midway between green and
            // yellow.
            float vel = (float)(radOld / (Math.PI * 2.0));
            if (vel < 0) {
              vel += 1f;
            }
            selectColor = interpColor(mColors, vel);
            // The marker takes the chosen ring color, and the new hue makes the next draw rebuild
            // the square.
            selectHSV = selectColor;
            mPaintS.setColor(selectColor);
            selectHue = getHue(selectColor);
            invalidate();
          } else if(inRect) {
            // Maps the touch linearly across the square, e.g. x = 0 in a -120..120 square gives
            // saturation 0.5.
            selectColor = setHSVColor(selectHue, (x-OK_X0)/(OK_X1-OK_X0), (y-OK_X0)/(OK_X1-OK_X0));
            mPaintS.setColor(selectColor);
            invalidate();
          }
          // Reports the current color on every down or move, even when the touch is in neither
          // region.
          selectColor(selectColor);
          _selectColor= selectColor;
          break;
        case MotionEvent.ACTION_UP:
          inRect = false;
          inOval = false;
          rectMove = false;
          invalidate();
          break;
      }
      return true;
    }
    
    private int interpColor(int colors[], float unit) {
      if (unit <= 0) {
        return colors[0];
      } else if(unit >= 1) {
        return colors[colors.length - 1];
      }
      
      // Scales unit onto the gaps between stops; with 7 stops, 0.75 gives p = 4.5, so stops 4 and
      // 5 blend half and half.
      float p = unit * (colors.length - 1);
      int i = (int)p;
      p -= i;
      
      int c0 = colors[i];
      int c1 = colors[i + 1];
      
      int a = ave(Color.alpha(c0), Color.alpha(c1), p);
      int r = ave(Color.red(c0), Color.red(c1), p);
      int g = ave(Color.green(c0), Color.green(c1), p);
      int b = ave(Color.blue(c0), Color.blue(c1), p);
      
      return Color.argb(a, r, g, b);
    }
    
    private int ave(int s, int d, float p) {
      // Rounds the blended channel, so halfway from 0 to 255 gives 128.
      return s + Math.round(p * (d - s));
    }
  }
}
