/*
 * A LinearLayout that shows or hides itself with a fade. alpha() flips the opened flag first, then
 * open() or close() sets visibility from that flag and runs a 300 ms alpha animation, 0 to 1 when
 * opening and 1 to 0 when closing.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

/**
 *  AlphaView：透明度変更のViewクラス
 *
 */
public class AlphaView extends LinearLayout {
    private int duration = 300;
    private boolean opened = true;

    public AlphaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // opened starts true, so the view always starts VISIBLE whatever the layout says.
        visible();
    }

    public boolean isOpened() {
        return opened;
    }

    public synchronized void alpha() {
        if (opened) {
            opened = false;
            close();
        } else {
            opened = true;
            open();
        }
    }

    private void visible() {
        if (opened) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
         }
    }

    private void open() {
        visible();

        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(duration);
        startAnimation(anim);
    }

    private void close() {
        visible();

        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(duration);
        startAnimation(anim);
    }

}
