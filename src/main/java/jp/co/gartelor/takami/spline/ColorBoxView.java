/*
 * A compound view with two overlapping color swatches inflated from a layout. Each swatch image is
 * a layer list whose second layer is tinted to its color. changeColorBox, which also runs on a
 * click, swaps which swatch is drawn on top, and isFirst flips to track it. onDestroy clears
 * drawables and references before the view is dropped.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

public class ColorBoxView extends LinearLayout implements View.OnClickListener {

	ImageView color1, color2;
	Drawable d1, d2;
	RelativeLayout relative;
	
    boolean isFirst;
    
	public ColorBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    LayoutInflater.from(context).inflate(R.layout.colorbox, this);
		setFocusable(false);
		setFocusableInTouchMode(false);

		// 画像ID取得
		color1 = (ImageView) findViewById(R.id.imageView1);
		// Requires each image to be a LayerDrawable with at least two layers.
		d1 = ((LayerDrawable) color1.getDrawable()).getDrawable(1);
		color2 = (ImageView) findViewById(R.id.imageView2);
		d2 = ((LayerDrawable) color2.getDrawable()).getDrawable(1);
		
		relative = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		
		isFirst = true;
	}

	public ColorBoxView(Context context) {
		this(context, null);
	}

	public void setColor(int c1, int c2) {
	    // SRC mode paints the layer with the plain color in place of its own pixels.
	    d1.setColorFilter(c1, PorterDuff.Mode.SRC);
		d2.setColorFilter(c2, PorterDuff.Mode.SRC);
		invalidate();
	}

    public void changeColorBox(){
        View v1 = relative.getChildAt(0);
        View v2 = relative.getChildAt(1);

        // Adding the two children back in reverse order puts the former bottom one last, and the
        // RelativeLayout draws the last child on top. This expects exactly two children.
        relative.removeAllViews();
        relative.addView(v2);
        relative.addView(v1);
        
        isFirst = !isFirst;
    }
    
    @Override
    public void onClick(View v) {
        changeColorBox();
    }

    public void onDestroy(){
    	color1.setImageDrawable(null);
    	color2.setImageDrawable(null);
    	this.setBackgroundDrawable(null);
    	// Clearing the callbacks stops the drawables from referring back to a view. After this,
    	// setColor and changeColorBox must not be called, since the swatch fields are null.
    	d1.setCallback(null);
    	d2.setCallback(null);
    	color1 = null;
    	color2 = null;
    	d1 = null;
    	d2 = null;
    	MyLog.d("ColorBoxView","onDestroy");
    }

}
