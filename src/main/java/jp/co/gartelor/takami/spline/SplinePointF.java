/*
 * Holds a touch point together with a Type. The constructor maps an int code to Type: 0 becomes
 * STRART, 1 becomes MOVE, and any other value becomes END.
 */
package jp.co.gartelor.takami.spline;

import android.graphics.PointF;

public class SplinePointF {
	
	enum Type {
		STRART,MOVE,END
	}

	private final PointF mPoint;
	public final Type mType;
	
	
	public SplinePointF(float x, float y,int type) {
        mPoint =new PointF(x, y);

        switch (type) {
		case 0:
			mType=Type.STRART;
			break;
        case 1:
            mType=Type.MOVE;
            break;
        default:
			mType=Type.END;
			break;
		}
    }
	
    public PointF getPoint(){
    	return mPoint;
    }
    
}
