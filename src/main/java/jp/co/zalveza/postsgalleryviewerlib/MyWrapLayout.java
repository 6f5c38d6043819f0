/*
 * Arranges its children left to right and wraps them onto new rows when the next one would not
 * fit, producing a tag-cloud look. Every addView overload gives an id to a child that has none,
 * because the wrapping pass links siblings by id using RelativeLayout rules. The pass runs when
 * window focus changes, by which time the children have been laid out and report real widths.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * カテゴリをタグリスト表示にする用のレイアウト
 * <p>
 * 使い方：このクラス内部でりレイアウトを追加し，内部に{@link View}を追加していく。
 */
public class MyWrapLayout extends RelativeLayout
{
	private int idCount = 0;

	public MyWrapLayout(Context context)
	{
		super(context);
	}

	public MyWrapLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyWrapLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Pre-increments, so generated ids start at 1 and never equal View.NO_ID.
	 */
	private int getIdCount()
	{
		return ++idCount;
	}

	@Override
	public void addView(View child)
	{
		// Only children without an id get one. The wrapping rules refer to siblings by id.
		if (child.getId() == View.NO_ID)
			child.setId(getIdCount());

		super.addView(child);
	}

	@Override
	public void addView(View child, int width, int height)
	{
		if (child.getId() == View.NO_ID)
			child.setId(getIdCount());

		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		if (child.getId() == View.NO_ID)
			child.setId(getIdCount());

		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index)
	{
		if (child.getId() == View.NO_ID)
			child.setId(getIdCount());

		super.addView(child, index);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		if (child.getId() == View.NO_ID)
			child.setId(getIdCount());

		super.addView(child, index, params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		final int cCnt = getChildCount();

		if (cCnt == 0) return;

		final int maxW;
		// With wrap_content the layout's own width is not a usable limit, so the display width
		// serves as the row limit.
		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			maxW = display.getWidth();
		} else
			maxW = getWidth();

		// pline holds the first child of the current row; each new row is placed below it.
		View pline = getChildAt(0);
		int currentTotal = pline.getWidth();

		for (int i = 1; i < cCnt; i++) {
			int w = getChildAt(i).getWidth();
			LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();

			// The comparison is strict, so an exact fit wraps. Example: with maxW 300 and widths
			// 100, 120, 90, the second child fits (220) and sits right of the first; the third
			// would reach 310, so it goes below the first child and starts a row of 90.
			if (maxW > currentTotal + w) {
				currentTotal += w;

				layoutParams.addRule(ALIGN_TOP, getChildAt(i - 1).getId());
				layoutParams.addRule(RIGHT_OF, getChildAt(i - 1).getId());
			} else {
				layoutParams.addRule(BELOW, pline.getId());

				pline = getChildAt(i);
				currentTotal = pline.getWidth();
			}
		}

		// Rules only take effect on the next layout pass, so one is requested once every rule has
		// been added.
		requestLayout();
	}
}
