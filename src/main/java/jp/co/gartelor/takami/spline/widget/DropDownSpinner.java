/*
 * Spinner that clears its remembered previous selection before each setSelection, so the selection
 * check sees a change even when the same position is chosen again.
 */
package jp.co.gartelor.takami.spline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.lang.reflect.Field;

import jp.co.gartelor.takami.spline.R;

public class DropDownSpinner extends IcsSpinner {
	
	public DropDownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.actionDropDownStyle);
	}
	
	@Override
	public void setSelection(int position) {
		ignoreOldSelectionByRefection();
		super.setSelection(position);
	}
	
	private void ignoreOldSelectionByRefection() {
		try {
			// Walks three classes up from the runtime class to reach the one declaring the field,
			// so a subclass of this spinner would shift that walk. Failures are only printed, and
			// the selection still proceeds.
			final Class<?> adapterViewClass = getClass().getSuperclass().getSuperclass().getSuperclass();
			final Field reqField = adapterViewClass.getDeclaredField("mOldSelectedPosition");
			reqField.setAccessible(true);
			reqField.setInt(this, AdapterView.INVALID_POSITION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
