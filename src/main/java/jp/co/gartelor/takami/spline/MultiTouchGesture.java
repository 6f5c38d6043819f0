/*
 * Turns raw touch events into two listener streams: pinch and two-finger scroll for
 * OnMultiTouchListener, and single-finger taps, scrolls and flings relayed from a GestureDetector
 * to OnSimpleGestureListener. Each event goes first to the ScaleGestureDetector and then to a
 * state machine keyed on the masked action. Once a second pointer lands, that machine consumes the
 * rest of the gesture, so the GestureDetector sees nothing more until the next first-finger down.
 * Two-finger moves stay silent until a pointer leaves a 20-pixel circle around its down point.
 * After that, a spread change over 45 pixels within ten moves switches to pinch, which lets scale
 * callbacks through and stops scroll callbacks.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class MultiTouchGesture {
	private static final String TAG = "MultiTouchGesture";
	private OnMultiTouchListener listener;
	/**SimpleGestureListener an instance.*/
	private OnSimpleGestureListener simpleListener;
	private ScaleGestureDetector scaleGesture;
	/**Gesture an instance.**/
	private GestureDetector gesture;
	/**Application Context*/
	private Context context;
	
	/**
	 * Counts moves made after a pointer has left its grace circle, and only the first ten of them
	 * may switch on pinch mode. It is reset on every second-pointer down.
	 */
	private int historyCount;
	/**Pinch event raised Flag.*/
	private boolean onPinch;
	/**Set once a pointer leaves its grace circle after the multi touch down.*/
	private boolean onEvent;
	/**touch start point x*/
	private float startX_1,startX_2;
	/**touch start point y*/
	private float startY_1,startY_2;
	
	/**touch pointer id*/
	private int p1_id,p2_id;
	/**pinch move total distance.*/
	private float totalDistance,firstDistance;
	/**
	 * Focus of the two pointers (their midpoint) at the previous move, used to turn each move into
	 * a scroll delta.
	 */
	private float oldFoucsX,oldFoucsY;
	/**
	 * Grace radius in pixels; pointInCircle tests the squared distance against 400, which is this
	 * value squared.
	 */
	private static final double BEHAVIOR_GRACE = 20d;
	/**
	 * Only SingleDown, MultiDOWN and MultiUP are ever assigned. The two multi states make
	 * onMultiGesture consume the event.
	 */
	private TouchEventType eventType;
	private CircleF p1Circle,p2Circle;
	private static final float OUT_PLAY = 1.03f;
	private static final float IN_Play = 0.97f;
	
	public MultiTouchGesture(Context context) {
		this.context = context;
		scaleGesture = new ScaleGestureDetector(this.context, onScaleGesture);
		gesture = new GestureDetector(this.context, onGestureListener);
		context.getResources().getDimensionPixelSize(R.dimen.touchSpan);
		p1Circle = new CircleF();
		p2Circle = new CircleF();
	}

	/**
	 * Set OnMultiTouchListener.
	 * @param l
	 */
	public void setOnMultiTouchListener(OnMultiTouchListener l){
		this.listener = l;
	}
	
	public void removeOnMultiTouchListener(){
		this.listener = null;
	}
	
	/**
	 * Set SimpleGestureListener.
	 * @param listener
	 */
	public void setSimpleGestureListener(OnSimpleGestureListener listener){
		this.simpleListener = listener;
	}
	
	/**
	 * Set null to SimpleGestureListener.
	 */
	public void removeOnSimpleGestureListener(){
		this.simpleListener = null;
	}
	
	/**
	 * Because listener becomes null, later onTouchEvent calls return false without reaching the
	 * cleared detectors.
	 */
	public void removeListeners(){
		simpleListener = null;
		listener = null;
		gesture = null;
		scaleGesture = null;
		context = null;
	}
	/**
	 * ScalePinch Gesture.
	 */
	private ScaleGestureDetector.OnScaleGestureListener onScaleGesture = new ScaleGestureDetector.OnScaleGestureListener() {
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Clears pinch mode, so later two-finger moves send multiScroll again.
			onPinch = false;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = detector.getScaleFactor();
			// Scale factors are forwarded only after multiMoveEvent has seen enough change in
			// finger spread, and earlier ones are dropped. The listener is non-null here because
			// onTouchEvent feeds this detector only when it is set.
			if(onPinch){
				listener.onPinch(scale,detector.getFocusX(),detector.getFocusY());
			}
			return true;
		}
	};
	
	
	/**
	 * Relays each callback to simpleListener and keeps the default return value, except
	 * onDoubleTap, which reports the event as handled. simpleListener is non-null here because
	 * onTouchEvent feeds this detector only when it is set.
	 */
	private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){


		@Override
		public boolean onDoubleTap(MotionEvent e) {
			simpleListener.onDoubleTap(e);
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			simpleListener.onDown(e);
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			simpleListener.onFling(e1, e2, velocityX, velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			simpleListener.onLongPress(e);
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			simpleListener.onScroll(e1, e2, distanceX, distanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			simpleListener.onShowPress(e);
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			simpleListener.onSingleTopConfimed(e);
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			simpleListener.onSingleTapUp(e);
			return super.onSingleTapUp(e);
		}
		
	};
	
	/**
	 * TouchEvent Method.
	 * @param event TouchEvnet
	 * @return interface doTouchEvent Method,EventConsum.
	 */
	public boolean onTouchEvent(MotionEvent event){
		// Nothing is processed without a multi-touch listener. The scale detector sees every event
		// so its span tracking stays continuous, while the GestureDetector gets only the events
		// the state machine did not consume.
		if(listener!=null){
			scaleGesture.onTouchEvent(event);
			if (onMultiGesture(event))return true;
			if(simpleListener!=null)return gesture.onTouchEvent(event);
		}
		return false;
	}
	
	private boolean onMultiGesture(MotionEvent e){
		int action = MotionEventCompat.getActionMasked(e);
		switch (action){
			case MotionEvent.ACTION_DOWN:
				eventType = TouchEventType.SingleDown;
				break;
			case MotionEvent.ACTION_UP:
				// A gesture that had a second pointer stays MultiUP at this point, so it reports
				// mulitTouchEnd instead of onSingleUP.
				if(eventType == TouchEventType.SingleDown && simpleListener != null){
					simpleListener.onSingleUP(e);
				}
				if(eventType == TouchEventType.MultiUP){
					listener.mulitTouchEnd();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Each new second pointer starts fresh: the counters are cleared, and the start
				// points, grace circles, focus and spread are recorded.
				historyCount = 0;
				totalDistance = 0;
				eventType = TouchEventType.MultiDOWN;
				setTouchDownDetector(e);
				if(simpleListener != null)simpleListener.onMultiDown(e);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				eventType = TouchEventType.MultiUP;
				// A tap: the second pointer lifted before either pointer left its grace circle.
				if(!onEvent && simpleListener != null){
					simpleListener.onMultiTap(e);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only moves with two or more pointers in MultiDOWN are tracked. After a pointer
				// lifts, moves are consumed but ignored.
				switch (eventType){
					case MultiDOWN:
						if(e.getPointerCount() > 1)multiMoveEvent(e);
						break;
				}
				break;
		}
		return (eventType == TouchEventType.MultiDOWN) || (eventType == TouchEventType.MultiUP);
	}
	
	/**
	 * With three or more pointers down, only those at indices 0 and 1 are tracked.
	 */
	private void setTouchDownDetector(MotionEvent e){
		p1_id = e.getPointerId(0);
		p2_id = e.getPointerId(1);
		
		int p1_index = e.findPointerIndex(p1_id);
		int p2_index = e.findPointerIndex(p2_id);
		float p1_x,p1_y,p2_x,p2_y;
		p1_x = e.getX(p1_index);
		p1_y = e.getY(p1_index);
		p2_x = e.getX(p2_index);
		p2_y = e.getY(p2_index);
		
		float x = p2_x - p1_x;
		float y = p2_y - p1_y;
		// Example: pointers at (100,100) and (160,180) give a spread of 100 and a focus of
		// (130,140).
		float distance = (float) Math.sqrt(x*x+y*y);
		float foucsX = (p1_x + p2_x) * 0.5f;
		float foucsY = (p1_y + p2_y) * 0.5f;
		
		startX_1 = p1_x;
		startY_1 = p1_y;
		startX_2 = p2_x;
		startY_2 = p2_y;
		p1Circle.set(p1_x,p1_y,BEHAVIOR_GRACE);
		p2Circle.set(p2_x,p2_y,BEHAVIOR_GRACE);
		oldFoucsX = foucsX;
		oldFoucsY = foucsY;
		firstDistance = distance;
		onEvent = false;
	}
	
	private void multiMoveEvent(MotionEvent e){
		int p1_index = e.findPointerIndex(p1_id);
		int p2_index = e.findPointerIndex(p2_id);
		float p1_x,p1_y,p2_x,p2_y;
		p1_x = e.getX(p1_index);
		p1_y = e.getY(p1_index);
		p2_x = e.getX(p2_index);
		p2_y = e.getY(p2_index);
		
		float x = p2_x - p1_x;
		float y = p2_y - p1_y;
		float distance = (float) Math.sqrt(x*x+y*y);
		float foucsX = (p1_x + p2_x) * 0.5f;
		float foucsY = (p1_y + p2_y) * 0.5f;
		
		// Until a pointer leaves its circle, moves produce no callbacks. The move that leaves the
		// circle only sets the flag.
		if(!onEvent){
			if(!pointInCircle(p1Circle, p1_x, p1_y)||!pointInCircle(p2Circle, p2_x, p2_y))
				onEvent = true;
		}else{
			if(!onPinch){
				// A focus shift from (130,140) to (135,138) sends multiScroll(5,-2).
				float m_x = foucsX - oldFoucsX;
				float m_y = foucsY - oldFoucsY;
				listener.multiScroll(m_x, m_y);
			}
			// A spread starting at 100 and reaching 146 within these ten moves gives |100-146| =
			// 46 > 45, which switches to pinch.
			if(historyCount++ <10){
				totalDistance += Math.abs(foucsX - oldFoucsX) + Math.abs(foucsY - oldFoucsY);
				if(Math.abs(firstDistance - distance) > 45f){
					onPinch = true;
				}
			}
		}
		// Updated on every move, including those inside the grace circles, so the first scroll
		// delta is measured from the previous move, not from the down point.
		oldFoucsX = foucsX;
		oldFoucsY = foucsY;
	}
	
	/**
	 * True when the point lies within 20 pixels of the circle's centre, that is, when the squared
	 * distance is under 400.
	 */
	private boolean pointInCircle(CircleF c,float x,float y){
		float distX = c.x - x;
		float distY = c.y - y;
		float disSquared = distX * distX + distY * distY;
		return disSquared < 400;
	}
	
	private static class CircleF{
		private float x,y;
		private double radius;
		
		public CircleF(){};
		
		public CircleF(float x,float y,double radius){
			this.x = x;
			this.y = y;
			this.radius = radius;
		}
		
		public void set(float x,float y,double radius){
			this.x = x;
			this.y = y;
		}
	};
	
	enum TouchEventType{
		SingleDown,MultiDOWN,MOVE,MultiMOVE,SingleUP,MultiUP,Finish
	}
	
	
	/**
	 * Implemented by the owner to receive pinch scale factors with their focus, two-finger scroll
	 * deltas, and the final release of a multi-touch gesture.
	 */
	interface OnMultiTouchListener{
		
		/**
		 * onPinch Gesture Listener.
		 * @param scale
		 * @param focusX
		 * @param focusY
		 */
		public void onPinch(float scale,float focusX,float focusY);
		
		/**
		 * Multi Touch Scroll Event
		 * @param x
		 * @param y
		 */
		public void multiScroll(float x,float y);
		
		/**
		 * MultiTouch END
		 */
		public void mulitTouchEnd();
	}
	
	/**
	 * Receives the single-finger callbacks relayed from GestureDetector, plus the multi-down,
	 * multi-tap and single-up events raised by onMultiGesture.
	 */
	interface OnSimpleGestureListener{

		
		/**singleTouchDown Event*/
		public void onDown(MotionEvent e);
		
		/**singleTouchDoubleTap Event*/
		public void onDoubleTap(MotionEvent e);
		
		/**singleTouch ShwoPress Event*/
		public void onShowPress(MotionEvent e);
		
		/**singleTouch long Press Event*/
		public void onLongPress(MotionEvent e);
		
		/**singleTouch onScroll*/
		public void onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY);
		
		/**MultiTouch tap Event*/
		public void onMultiTap(MotionEvent e);
		
		/**MultiTouch down Event*/
		public void onMultiDown(MotionEvent e);
		
		/**singleTouch fling Event*/
		public void onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY);
		
		/**singleTouch tap Event(double tapCheck Time fin)*/
		public void onSingleTapUp(MotionEvent e);
		
		
		
		/**singleUP Event*/
		public void onSingleUP(MotionEvent e);
		
		/**singleTopConfirm Event*/
		void onSingleTopConfimed(MotionEvent e);
		
		
		public void onTouchFinish();
		
		public void onDoubleTapEvent(MotionEvent e);
		
	}
	
	
	
}
