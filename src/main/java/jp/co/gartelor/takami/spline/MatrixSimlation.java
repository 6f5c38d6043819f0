/*
 * Holds one android.graphics.Matrix that callers build up with scale and translate operations. The
 * translation and horizontal scale are read back through a nine-value buffer, which is refreshed
 * on each read.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.Matrix;

public class MatrixSimlation {
	private Matrix mMatrix = new Matrix();
	private float[] values = new float[9];
	
	public MatrixSimlation() {
		mMatrix.getValues(values);
	}
	
	public void setFocusScale(float s,float s2,float focusX,float focusY){
		mMatrix.postScale(s,s2,focusX,focusY);
	}
	
	public void setScale(float scale, float scale2){
		mMatrix.postScale(scale,scale2);
	}
	
	public void setTranslate(float x, float y){
		mMatrix.postTranslate(x, y);
	}
	
	public void resetMatrix(){
		mMatrix.reset();
	}
	
	/**
	 * Replaces any earlier state with a scale followed by a translate. For example,
	 * setDate(10,20,2) maps (1,1) to (12,22), and getX() then returns 10.
	 */
	public void setDate(float x,float y,float scale){
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(x, y);
	}
	
	public float getX(){
		setValues();
		return values[Matrix.MTRANS_X];
	}
	
	public float getY(){
		setValues();
		return values[Matrix.MTRANS_Y];
	}
	
	public float getScale(){
		setValues();
		return values[Matrix.MSCALE_X];
	}
	
	public Matrix getMatrix(){
		return mMatrix;
	}
	
	@Override
	public String toString() {
		return String.format("x=%f,y=%f,scale=%f",getX(),getY(),getScale());
	}
	
	private void setValues(){
		mMatrix.getValues(values);
	}
}
