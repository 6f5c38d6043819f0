/*
 * Shows a fixed 8-by-8 grid of colors from the fc_colors1 resource array and lets a tap choose
 * one. The fragment replaces its content with FcColorPalletView, which lays out the cells on its
 * first draw, fills each from the array and outlines the chosen cell. A tap finds the cell under
 * the finger, records its position in the static index and reports the color through the inherited
 * selectColor method. Because index is static, the last choice is shared by every view and is
 * preselected the next time one is built.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.spline.R;

public class ColorPalletFragment extends AbsColorFragment {
  private static final String TAG = "ColorFragment";
  /**
   * Position of the chosen cell in fc_colors1, shared across all instances; it starts at 0, so the
   * first cell is preselected until a tap changes it.
   */
  private static int index;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    super.setView(new FcColorPalletView(getActivity()));
    return v;
  }
  /**
   * パレットタブ
   */
  private class FcColorPalletView extends AbsColorFragment.ColorView{
    private static final int PALLET_SIZE = 64;
    private static final int PALLET_WIDTH = 8;
    private Paint paint;
    private Paint frame;
    private RectF[] pallets;
    private List<RectF> rects;
    public FcColorPalletView(Context context) {
      super(context);
      paint = new Paint();
      paint.setStrokeWidth(3);
      frame = new Paint();
      frame.setColor(Color.WHITE);
      frame.setStyle(Paint.Style.STROKE);
      frame.setStrokeWidth(3);
      
      // Seeds the inherited selection state from the remembered cell so the outline and the
      // reported color agree before any tap.
      int colorCode = getResources().getIntArray(R.array.fc_colors1)[index];
      AbsColorFragment.selectColor = convertCodeToRGB(colorCode);
      _selectColor = colorCode;
      rects = new ArrayList<RectF>();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Geometry needs the view's width, so it is built on the first draw only; with width 800 the
      // margin is 80 and each cell is 80 px, giving left = col*80+80 and top = row*80+40.
      if(pallets == null) {
        pallets = new RectF[PALLET_SIZE];
        float mergin = getWidth() * 0.1f;
        int rectSize = (int)((getWidth() - 2*mergin)/PALLET_WIDTH);
        for(int i=0, j=0; i<pallets.length; i++) {
          // j is the row number and advances every PALLET_WIDTH cells, so cells 0-7 form row 0 and
          // cell 8 starts row 1.
          if(i % PALLET_WIDTH == 0 && i > 0) {
            j++;
          }
          int left = (int)(i % PALLET_WIDTH * rectSize + mergin);
          int top = (int)(j * rectSize + mergin/2);
          pallets[i] = new RectF(left, top, left + rectSize, top + rectSize);
          rects.add(pallets[i]);
        }
      }
      int i = 0;
      for(RectF r: pallets) {
        int[] colors = getResources().getIntArray(R.array.fc_colors1);
        // Cell i takes entry i, so fc_colors1 needs an entry for each of the 64 cells.
        int colorCode = colors[i++];
        paint.setColor(convertCodeToRGB(colorCode));
        paint.setStyle(Paint.Style.FILL);
        
        canvas.drawRect(r, paint);
        canvas.drawRect(r, frame);
      }
      paint.setColor(Color.DKGRAY);
      paint.setStyle(Paint.Style.STROKE);
      // Draws the dark gray outline last so it sits on top of the white frame of the chosen cell.
      if(index != -1) {
        canvas.drawRect(pallets[index], paint);
      }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      int i = 0;
      if(pallets != null) {
        float x = event.getX();
        float y = event.getY();
        // Scans the cells in layout order and takes the first one containing the touch; touches
        // before the first draw or outside every cell change nothing but are still consumed.
        for(RectF r:pallets) {
          if(r.contains(x, y)) {
            int[] colors = getResources().getIntArray(R.array.fc_colors1);
            int colorCode = colors[i];
            selectColor = convertCodeToRGB(colorCode);
            index = i;
            _selectColor = colorCode;
            selectColor(selectColor);
            invalidate();
            return true;
          }
          i++;
        }
      }
      return true;
    }
    
  }

}
