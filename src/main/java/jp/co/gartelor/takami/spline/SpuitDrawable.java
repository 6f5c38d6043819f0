/*
 * Shows a dropper icon: a LayerDrawable whose mask layer is tinted with a picked colour and whose
 * square bounds are kept centred on a given point.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class SpuitDrawable {

	private LayerDrawable layerDrawable;
	private Rect rect;
	int halfSize;
	
	public SpuitDrawable(Context c) {
		
		layerDrawable=(LayerDrawable) c.getResources().getDrawable(R.drawable.spuit );
		
		int size=c.getResources().getDimensionPixelSize( R.dimen.spuit_size );
		
		rect=new Rect(0, 0, size, size);
		halfSize=size/2;
		
		layerDrawable.setBounds(rect);
	}
	/**
	 * SRC_IN keeps the mask's shape and replaces its colour. The offset moves the square's centre
	 * onto (x, y): with size 100 and the rect at (0, 0), x=300 and y=200 give the bounds (250,
	 * 150, 350, 250).
	 */
	public void setSputi(int x,int y,int color){
		
		Drawable d=layerDrawable.findDrawableByLayerId(R.id.mask);
		d.setColorFilter(color,PorterDuff.Mode.SRC_IN);
		layerDrawable.setDrawableByLayerId(R.id.mask,d);
		layerDrawable.invalidateSelf();
		
		int dx=x-rect.left-halfSize;
		int dy=y-rect.top-halfSize;
		
		rect.offset(dx, dy);
		layerDrawable.setBounds(rect);
	}
	public LayerDrawable getDrawble(){
		return layerDrawable;
	}

	public void destory(){
		layerDrawable.setCallback(null);
	}

}
