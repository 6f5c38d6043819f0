/*
 * A linear layout that inflates a bar of app icons and then applies its own XML attributes to it.
 * It removes the one icon whose id matches its own app id, and it can slide the bar in with an
 * animation. After construction, removeAppIcon removes an icon by id.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import jp.co.gartelor.takami.mytakamilibs.R;

public class AppsScrollView extends LinearLayout {



    public AppsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.layout_apps, this);
        
        LinearLayout l1 = (LinearLayout) findViewById(R.id.appBar1);
        
        final TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.AppsScrollView);
        // With the attribute absent, myId is -1, which also matches an icon that has no id
        // attribute.
        int myId =  tArray.getInteger(R.styleable.AppsScrollView_app_myid, -1);
        // Every child of appBar1 is cast to AppIconView, so the bar layout must hold only icons.
        // The loop breaks right after removing, so no index is skipped.
        for (int i = 0; i < l1.getChildCount(); i++) {
        	AppIconView view = (AppIconView) l1.getChildAt(i);
        	if (myId == view.getAppId()) {
        		view.setImageDrawable(null);
        		l1.removeView(view);
        		break;
        	}
        }
        
        boolean isAnime = tArray.getBoolean(R.styleable.AppsScrollView_app_anime, false);
        if (isAnime) {
        	Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_left);
        	l1.startAnimation(anim1);
        }
	}
    
    public void removeAppIcon(final int num) {
    	LinearLayout ll = (LinearLayout) findViewById(R.id.appBar1);
    	int len = ll.getChildCount();
    	for (int i = 0; i < len; i++) {
			View v = ll.getChildAt(i);
			// Unlike the constructor, this check passes over non-icon children. Only the first
			// icon with the given id is removed.
			if (v instanceof AppIconView) {
				AppIconView _v = (AppIconView) v;
				if (num == _v.getAppId()) {
					ll.removeView(_v);
					return;
				}
			}
		}
    }
}
