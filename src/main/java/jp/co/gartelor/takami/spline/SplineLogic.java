/*
 * Turns a list of touch points into drawing points along a cubic spline through them, and gives
 * each point the heading from the point before it. Every path builds the same tridiagonal system
 * for the tangent at each touch point and solves it with triDiagonal for x and y together. It then
 * evaluates a segment as a cubic in t, written in Horner form. seekSplineNoRemove draws a whole
 * stroke in one call and leaves the input unchanged. seekSpline is called repeatedly on a growing
 * list, edits that list and emits one segment per call, and hands over to startSeekSpline while
 * fewer than four points exist.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SplineLogic {
	private static final String TAG = "SplineLogic";
	/**
	 * Equals 180/π to float precision, so multiplying the radians from Math.atan2 by it gives
	 * degrees.
	 */
	private static final float TO_DEGREES = 57.295776f;
	
	/**
	 * The spacing between samples is INTERVAL_LEN times the half brush size, but never less than
	 * INTERVAL_MIN_LEN; for example, a half size of 4 gives 0.5, which is raised to 0.6.
	 */
	static final float INTERVAL_LEN = 0.125f;
	static final float INTERVAL_MIN_LEN = 0.6f;
	
	private static boolean DEBUG_MODE=false;
	
	private SplineLogic() {
	}

	/**
	 * Draws every segment of the stroke and never modifies touchPoints; fewer than four points
	 * throws. The number of samples per segment comes from the segment's integer-truncated length
	 * and from size, not from the interval constants.
	 */
	public static List<SplineRenderer.DrawPoint> seekSplineNoRemove(List<SplinePoint> touchPoints,int size)throws IllegalArgumentException{

		List<SplineRenderer.DrawPoint> drawPoints=new ArrayList<SplineRenderer.DrawPoint>();

		final int N = touchPoints.size();

		if (N < 4) {
			throw new IllegalArgumentException();
		}
		
		drawPoints.add(new SplineRenderer.DrawPoint(touchPoints.get(0).point));

		float[] l = new float[N];
		float[] d = new float[N];
		float[] u = new float[N];
		float[] xda = new float[N];
		float[] yda = new float[N];


		// These end rows (2, 1 | 3·(p1−p0)) together with the inner rows (1, 4, 1 |
		// 3·(p[i+1]−p[i−1])) are the natural cubic spline equations for the tangents, so the curve
		// has zero curvature at both ends.
		d[0] = 2.0f;
		u[0] = 1.0f;
		xda[0] = -3.0f * (touchPoints.get(0).point.x - touchPoints.get(1).point.x);
		yda[0] = -3.0f * (touchPoints.get(0).point.y - touchPoints.get(1).point.y);

		for (int i = 1; i < N - 1; i++) {
			l[i] = 1.0f;
			d[i] = 4.0f;
			u[i] = 1.0f;
			xda[i] = -3.0f * (touchPoints.get(i - 1).point.x - touchPoints.get(i + 1).point.x);
			yda[i] = -3.0f * (touchPoints.get(i - 1).point.y - touchPoints.get(i + 1).point.y);

		}

		l[N - 1] = 1.0f;
		d[N - 1] = 2.0f;
		xda[N - 1] = -3.0f * (touchPoints.get(N - 2).point.x - touchPoints.get(N - 1).point.x);
		yda[N - 1] = -3.0f * (touchPoints.get(N - 2).point.y - touchPoints.get(N - 1).point.y);

		// After the call, xda and yda hold the solved tangents at each touch point; d and u are
		// overwritten.
		triDiagonal(d, u, l, xda, yda);


		for (int i = 0; i < N - 1; i++) {
			final SplinePoint p1=touchPoints.get(i);
			final SplinePoint p2=touchPoints.get(i+1);

			int w=(int) (p2.point.x-p1.point.x);
			int h=(int) (p2.point.y-p1.point.y);

			final int estimatedCount= ((int)(Math.sqrt(w*w+h*h)/size))*(N-1);

			// step is one fifth of size, clamped to 1 so that the division below can never be by
			// zero.
			int step = size / 5;
			if (step <= 0) {
				step = 1;
			}

			// Example: size 10 gives step 2, and a segment with w=12, h=16 has length 20, so Mint
			// = (20/2)/2 = 5 and t takes the values 0, 0.2, 0.4, 0.6, 0.8. The value t=1 is left
			// for the next segment.
			int Mint=((int) Math.sqrt(w*w+h*h)/step)/2;

			if(Mint<1)Mint=1;

			float Sm = 1f / (float) Mint;

			// Hermite form: the cubic is p1 at t=0 and p2 at t=1, with slopes xda[i] and xda[i+1]
			// at those ends.
			float aix = 2.0f * (p1.point.x - p2.point.x) + xda[i] + xda[i + 1];
			float bix = 3.0f * (p2.point.x - p1.point.x) - 2.0f * xda[i] - xda[i + 1];
			float cix = xda[i];
			float dix = p1.point.x;

			
			float aiy = 2.0f * (p1.point.y - p2.point.y) + yda[i] + yda[i + 1];	
			float biy = 3.0f * (p2.point.y - p1.point.y) - 2.0f * yda[i] - yda[i + 1];	
			float ciy = yda[i]; 
			float diy = p1.point.y;

			float _x = p1.point.x ;
			float _y = p1.point.y;

			float x, y;
			for (int j = 0; j < Mint; j++) {
				float t = Sm * j;

				x = ((aix * t + bix) * t + cix) * t + dix;
				y = ((aiy * t + biy) * t + ciy) * t + diy;

				// At t=0 the cubic gives exactly dix and diy, which equal _x and _y, so the first
				// sample of each segment is always skipped; any other repeated point is also
				// skipped, so no angle is computed from a zero-length step.
				if(x==_x && y==_y)continue;
				
				// The heading is measured from the last emitted sample and normalised into [0,
				// 360).
				float angle=(float) (Math.atan2(y-_y,x-_x)* TO_DEGREES);
				
				if(angle<0) {
					angle+=360;
				}

				drawPoints.add(new SplineRenderer.DrawPoint(x,y,angle));

				_x=x;
				_y=y;
			}
		}
		
		// The last touch point is appended as given, because the loop never evaluates t=1.
		drawPoints.add(new SplineRenderer.DrawPoint(touchPoints.get(N-1).point));

		return drawPoints;
	}

	
	
	private static float getLength(PointF p1,PointF p2){
		final float w=p2.x-p1.x;
		final float h=p2.y-p1.y;
		return (float) Math.sqrt(w*w+h*h);
	}
	
	private static float getLength(SplinePoint p1,SplinePoint p2){
		return getLength(p1.point,p2.point);
	}
	
	/**
	 * Returns the direction from p1 to p2 in degrees within [0, 360); for example, a step straight
	 * down the positive y axis gives 90.
	 */
	private static float getAngle(SplineRenderer.DrawPoint.MyPointF p1, SplineRenderer.DrawPoint.MyPointF p2){
		float angle=(float) (Math.atan2(p2.y-p1.y,p2.x-p1.x)* TO_DEGREES);
		if(angle<0) {
            angle+=360;
        }
		return angle;
	}
	
	
	

	/**
	 * Handles the start of a live stroke when seekSpline has only 2 or 3 points. It returns null
	 * when it must wait for more input, and it may remove or clear entries of touchPoints.
	 */
	private static List<SplineRenderer.DrawPoint> startSeekSpline( List<SplinePoint> touchPoints, float size ){

		List<SplineRenderer.DrawPoint> drawPoints=new ArrayList<SplineRenderer.DrawPoint>();
		
		// A stroke that ends at its second point draws only the first point and empties the
		// caller's list.
		if(touchPoints.get(1).type==SplinePoint.END){
			drawPoints.add(new SplineRenderer.DrawPoint(touchPoints.get(0).point.x, touchPoints.get(0).point.y));
			touchPoints.clear();
			return drawPoints;
		}
		float interval=INTERVAL_LEN*size;

		if(interval>INTERVAL_MIN_LEN)interval=INTERVAL_LEN*size;
		else interval= INTERVAL_MIN_LEN;
		
		float len=getLength(touchPoints.get(0).point,touchPoints.get(1).point);

		// A second point closer than one interval is dropped so that the next touch can replace
		// it; nothing is drawn yet.
		if(len<interval) {
			touchPoints.remove(1);
			return null;
		}
		if(touchPoints.size()<3){
			return null;
		}

		// Only the first three points are used to shape the opening segment, even when the list
		// holds more.
		int N=3;
		float[] l = new float[N];
		float[] d = new float[N];
		float[] u = new float[N];
		float[] xda = new float[N];
		float[] yda = new float[N];


		d[0]=1;
		u[0]=0;
		xda[0]=touchPoints.get(0).point.x;
		yda[0]=touchPoints.get(0).point.y;

		d[0] = 2.0f;
		u[0] = 1.0f;
		xda[0] = -3.0f * (touchPoints.get(0).point.x - touchPoints.get(1).point.x);
		yda[0] = -3.0f * (touchPoints.get(0).point.y - touchPoints.get(1).point.y);

		for (int i = 1; i < N-1; i++) {
			l[i] = 1.0f;
			d[i] = 4.0f;
			u[i] = 1.0f;
			xda[i] = -3.0f * (touchPoints.get(i - 1).point.x - touchPoints.get(i + 1).point.x);
			yda[i] = -3.0f * (touchPoints.get(i - 1).point.y - touchPoints.get(i + 1).point.y);
		}

		l[N-1]=0;
		d[N-1]=1;
		xda[N-1]=touchPoints.get(N-1).point.x;
		yda[N-1]=touchPoints.get(N-1).point.y;

		l[N-1] = 1.0f;
		d[N-1] = 2.0f;
		xda[N-1] = -3.0f * (touchPoints.get(N-2).point.x - touchPoints.get(N-1).point.x);
		yda[N-1] = -3.0f * (touchPoints.get(N-2).point.y - touchPoints.get(N-1).point.y);

		triDiagonal(d, u, l, xda, yda);

		// Only the segment from point 0 to point 1 is drawn here; later segments come from
		// seekSpline.
		final int i=0;
		final SplinePoint p1=touchPoints.get(i);
		final SplinePoint p2=touchPoints.get(i+1);
		
		len=getLength(p1,p2) ;
		// Mint stays fractional. With len 5.5 and interval 1, the loop runs j = 0..6, and t
		// reaches 6/5.5 ≈ 1.09, just past point 1.
		final float Mint=len/interval;
		
		float Sm = 1f / Mint;

		float aix = 2.0f * (p1.point.x - p2.point.x) + xda[i] + xda[i + 1];
		float bix = 3.0f * (p2.point.x - p1.point.x) - 2.0f * xda[i] - xda[i + 1];
		float cix = xda[i];
		float dix = p1.point.x;

		
		float aiy = 2.0f * (p1.point.y - p2.point.y) + yda[i] + yda[i + 1];	
		float biy = 3.0f * (p2.point.y - p1.point.y) - 2.0f * yda[i] - yda[i + 1];	
		float ciy = yda[i]; 
		float diy = p1.point.y;

		float new_x ,  new_y ;
		final float max=Mint+1;
		
		SplineRenderer.DrawPoint oldPoint=null;
		
		for (int j = 0; j < max; j++) {
			float t = Sm * j;

			new_x = ((aix * t + bix) * t + cix) * t + dix;
			new_y = ((aiy * t + biy) * t + ciy) * t + diy;
			
			// Each sample is emitted one step late, once the next sample exists and its angle
			// toward that sample is known, so the final sample is never added.
			if(j==0){
				oldPoint=new SplineRenderer.DrawPoint(new_x, new_y);
			}else{
				final SplineRenderer.DrawPoint newPoint=new SplineRenderer.DrawPoint(new_x, new_y);
				final float angle=getAngle(oldPoint.point,newPoint.point);
				
				oldPoint.angle=angle;
				
				drawPoints.add(oldPoint);
				oldPoint=newPoint;
			}
		}
		
		return drawPoints;
	}
	
	/**
	 * Live-stroke entry point that draws the segment from touchPoints[1] to touchPoints[2]. All N
	 * points shape its tangents. It returns null when there are fewer than two points or when it
	 * is still waiting. Successive calls slide along the stroke because each successful call
	 * removes the oldest point.
	 */
	public static List<SplineRenderer.DrawPoint> seekSpline(List<SplinePoint> touchPoints,int _size)  {

		List<SplineRenderer.DrawPoint> drawPoints=null;
		final int N =  touchPoints.size();
		
		if (N < 2) {
			return null;
		}
		// The brush size is halved before the interval is computed, so _size 16 gives size 8 and
		// an interval of 1.0.
		final float size = _size/2.0f;
		
		if(N<4){
			return startSeekSpline(touchPoints, size );
		}else{
			drawPoints=new ArrayList<SplineRenderer.DrawPoint>();
		}
		
		final float interval;
		if(INTERVAL_LEN*size>INTERVAL_MIN_LEN)interval=INTERVAL_LEN*size;
		else interval= INTERVAL_MIN_LEN;
		
		SplinePoint p1=touchPoints.get(1);
		SplinePoint p2=touchPoints.get(2);
		
		float len=getLength(p1,p2);

		// A third point closer than one interval to the second is discarded and nothing is drawn;
		// the list keeps its earlier points.
		if(len<interval) {
			touchPoints.remove(2);
			return null;
		}
		
		float[] l = new float[N];
		float[] d = new float[N];
		float[] u = new float[N];
		float[] xda = new float[N];
		float[] yda = new float[N];
		
		if(touchPoints.get(N-1).type==SplinePoint.END && N<4){
			for (int i = touchPoints.size(); i < 3; i++) {
				p1=touchPoints.get(i-1);
				p2=touchPoints.get(i);
				float x=p2.point.x-p1.point.x;
				float y=p2.point.y-p1.point.y;
				touchPoints.add(2, new SplinePoint(x, y, SplinePoint.MOVE));
			}
		}

		d[0] = 2.0f;
		u[0] = 1.0f;
		xda[0] = -3.0f * (touchPoints.get(0).point.x - touchPoints.get(1).point.x);
		yda[0] = -3.0f * (touchPoints.get(0).point.y - touchPoints.get(1).point.y);

		for (int i = 1; i < N - 1; i++) {
			l[i] = 1.0f;
			d[i] = 4.0f;
			u[i] = 1.0f;
			p1=touchPoints.get(i-1);
			p2=touchPoints.get(i+1);

			xda[i] = -3.0f * (p1.point.x - p2.point.x);
			yda[i] = -3.0f * (p1.point.y - p2.point.y);

		}

		l[N - 1] = 1.0f;
		d[N - 1] = 2.0f;
		xda[N - 1] = -3.0f * (touchPoints.get(N - 2).point.x - touchPoints.get(N - 1).point.x);
		yda[N - 1] = -3.0f * (touchPoints.get(N - 2).point.y - touchPoints.get(N - 1).point.y);

		triDiagonal(d, u, l, xda, yda);

		p1=touchPoints.get(1);
		p2=touchPoints.get(2);

		// Because len ≥ interval here, Mint is at least 1. Example: len 3.5 and interval 1 give
		// Mint 3, so t is 0, 1/3, 2/3 and 1.
		int Mint=(int) (len/interval);
		
		// p1 and p2 were already taken from the list, so removing the head affects only the next
		// call, where the old point 1 becomes point 0.
		touchPoints.remove(0);
	
		float Sm = 1f / (float) Mint;
		
		float aix = 2.0f * (p1.point.x - p2.point.x) + xda[1] + xda[2];
		float bix = 3.0f * (p2.point.x - p1.point.x) - 2.0f * xda[1] - xda[2];
		float cix = xda[1];
		float dix = p1.point.x;
		
		float aiy = 2.0f * (p1.point.y - p2.point.y) + yda[1] + yda[2];	
		float biy = 3.0f * (p2.point.y - p1.point.y) - 2.0f * yda[1] - yda[2];	
		float ciy = yda[1]; 
		float diy = p1.point.y;

		float x, y;
		final int max=Mint+1;
		SplineRenderer.DrawPoint oldP=null,newP;
		// The sample at t=0 is not emitted, because the previous call already ended there; the
		// sample at t=1 is emitted, so consecutive calls join without gaps or duplicates.
		for (int j = 0; j < max; j++) {
			float t = Sm * j;
			x = ((aix * t + bix) * t + cix) * t + dix;
			y = ((aiy * t + biy) * t + ciy) * t + diy;
			
			if(j==0){
				oldP=new SplineRenderer.DrawPoint(x, y);
			}else{
				newP=new SplineRenderer.DrawPoint(x, y);
				float angle=getAngle(oldP.point, newP.point);
				if(angle<0) {
                    angle+=360;
                }
				newP.angle=angle;
				drawPoints.add(newP);
				
				oldP=newP;
			}
		}

		return drawPoints;
	}


	
	/**
	 * Thomas algorithm for a tridiagonal matrix with diagonal d, upper diagonal u and lower
	 * diagonal l. The matrix is factored once and then solves both right-hand sides, x and y,
	 * replacing them with the solutions. d and u are modified in place. All arrays must have the
	 * same length N ≥ 2, and no pivot may become zero.
	 */
	private static void triDiagonal(float[] d, float[] u, float[] l, float[] x, float[] y) {

		final int N = d.length;
		u[0] /= d[0];
		for (int i = 1; i < N - 1; i++) {
			d[i] -= u[i - 1] * l[i];
			u[i] = u[i] / d[i];
		}

		// The last row has no upper entry, so its pivot is updated outside the loop, which stops
		// at N−2.
		d[N - 1] = d[N - 1] - u[N - 2] * l[N - 1];

		x[0] /= d[0];

		for (int i = 1; i < N; i++) {
			x[i] = (x[i] - l[i] * x[i - 1]) / d[i];	
		}

		y[0] /= d[0];

		for (int i = 1; i < N; i++) {
			y[i] = (y[i] - l[i] * y[i - 1]) / d[i];
		}
		
		// Back substitution uses the normalised upper diagonal left by the forward pass.
		for (int i = N - 2; i >= 0; i--) {
			x[i] -= x[i + 1] * u[i];
		}
		for (int i = N - 2; i >= 0; i--) {
			y[i] -= y[i + 1] * u[i];
		}

	}

	
	
	/**
	 * One sampled touch with a type flag; seekSpline and startSeekSpline check only for END.
	 */
	public static class SplinePoint{
		public static final int START = 0;
		public static final int MOVE = 1;
		public static final int END = 2;
		
		public final PointF point;
		public final int type;
		
		public SplinePoint(float x, float y,int type) {
			this.point=new PointF(x, y);
			this.type=type;
		}
		public String toString(){
			return String.format("x:%f,y:%f", point.x,point.y);
		}
	}
	
}
