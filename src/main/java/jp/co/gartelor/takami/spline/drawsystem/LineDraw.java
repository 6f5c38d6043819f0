/*
 * Defines a stroke drawer that is fed start, move and end points and then renders onto a Canvas.
 */
package jp.co.gartelor.takami.spline.drawsystem;

import android.graphics.Canvas;

public interface LineDraw
{
	void setLineWidthSize(float size);
	void setStartPoint(float x,float y);
	void setMovePoint(float x,float y);
	void setEndPoint(float x, float y);
	void drawLine(Canvas canvas);
}
