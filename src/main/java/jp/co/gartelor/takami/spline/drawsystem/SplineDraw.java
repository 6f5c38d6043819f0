/*
 * Collects one stroke's touch points and stamps a bitmap brush along a spline computed from them.
 * setStartPoint clears the list, and move and end points append to it. drawLine passes the list
 * and the brush size to SplineLogic.seekSpline, then draws each returned point with the brush
 * shader shifted onto it. setBrushBitmap must run before drawLine, because drawLine reads the
 * paint's shader.
 */
package jp.co.gartelor.takami.spline.drawsystem;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.spline.SplineLogic;
import jp.co.gartelor.takami.spline.SplineRenderer;

public class SplineDraw implements LineDraw
{
	private ArrayList<SplineLogic.SplinePoint> mTouchList = new ArrayList<>();
	private Matrix mMatrix = new Matrix();

	private Paint mPaint;
	private float mSize;

	public SplineDraw(){
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private boolean isRotate;
	public void setBrushBitmap(Bitmap btimap,boolean rotate){
		mPaint.setShader(new BitmapShader(btimap,
                Shader.TileMode.CLAMP,Shader.TileMode.CLAMP));
		isRotate = rotate;
	}

	@Override
	public void setStartPoint(float x, float y) {
		mTouchList.clear();
		mTouchList.add(new SplineLogic.SplinePoint(x,y,SplineLogic.SplinePoint.START));
	}

	@Override
	public void setMovePoint(float x, float y) {
		mTouchList.add(new SplineLogic.SplinePoint(x,y,SplineLogic.SplinePoint.MOVE));
	}

	@Override
	public void setEndPoint(float x, float y) {
		mTouchList.add(new SplineLogic.SplinePoint(x, y, SplineLogic.SplinePoint.END));
	}

	@Override
	public void drawLine(Canvas canvas) {
		// With fewer than two points no spline is computed and nothing is drawn.
		if(mTouchList.size() >= 2) {
			List<SplineRenderer.DrawPoint> buf =
                    SplineLogic.seekSpline(mTouchList, (int) mSize);
			if(buf != null) {
				for (SplineRenderer.DrawPoint p : buf) {
					// A point whose x is -1 ends drawing of this stroke; any later points in buf
					// are not drawn.
					if(p.point.x != -1){
						// Places the brush bitmap so its centre sits on the point: for size 20 at
						// (100,50), the bitmap origin goes to (90,40).
						mMatrix.setTranslate(p.point.x - mSize/2,p.point.y - mSize/2);
						// preRotate turns the brush by the point's angle about its own centre
						// before the translation is applied.
						if(isRotate) mMatrix.preRotate(p.angle,mSize/2,mSize/2);

						mPaint.getShader().setLocalMatrix(mMatrix);
						canvas.drawPoint(p.point.x, p.point.y, mPaint);
					}else return;
				}
			}
		}
	}

	@Override
	public void setLineWidthSize(float size){
		mSize = size;
		mPaint.setStrokeWidth(size);
	}

}
