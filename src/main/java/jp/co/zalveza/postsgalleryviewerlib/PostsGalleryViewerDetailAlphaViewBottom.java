/*
 * Bottom overlay of the detail screen: it inflates its own layout into itself, and its
 * onTouchEvent consumes every touch it receives.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PostsGalleryViewerDetailAlphaViewBottom extends AlphaView{
	
	public PostsGalleryViewerDetailAlphaViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//XMLファイルを割り当て
		inflate(context, R.layout.pgvdetail_alphaview_bottom, this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		return true;
	}
}
