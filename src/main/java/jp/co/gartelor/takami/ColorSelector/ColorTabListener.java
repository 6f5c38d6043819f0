/*
 * Keeps one fragment per ActionBar tab alive across selections. The constructor finds a fragment
 * the fragment manager restored under the tag; if there is none, the first selection instantiates
 * one from the class. Later selections only attach and detach that fragment, so its state is kept.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;

import jp.co.gartelor.takami.spline.R;

/**
 * Shows a picker tab's fragment in R.id.parent1: adds it the first time its tab is selected, then
 * attaches and detaches it, and tells the activity which tab is open.
 */
public class ColorTabListener<T extends Fragment> implements ActionBar.TabListener {

	private final ColorPickerActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	/**
	 * Null until the first selection, unless a restored fragment was found; onTabUnselected relies
	 * on the null check.
	 */
	private Fragment mFragment;

	public ColorTabListener(ColorPickerActivity activity, String tag, Class<T> clz) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		// A fragment kept by the fragment manager across recreation is reused, hidden until its
		// tab is selected.
		mFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (mFragment != null && !mFragment.isDetached()) {
			activity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
		}
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		if (mFragment == null) {
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			ft.add(R.id.parent1, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
		// tab.getPosition() is the tab's index in the bar, so the first tab gives 0.
		mActivity.setSelectTabIndex(tab.getPosition());
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
