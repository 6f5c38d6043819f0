/*
 * Keeps one fragment per tab and reuses it: the first selection creates and adds it, later
 * selections attach it, and leaving the tab detaches it, all within the transaction the action bar
 * passes in. The tag ties the fragment back to this listener after the activity is recreated.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

/**
 * One ActionBar tab: its fragment is created with the given arguments and added to
 * pgv_fragment_container under the tab's tag on first selection, then attached and detached as
 * the tab is selected and left. The activity hears of each selection through Callbacks.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {
	private final FragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private final Bundle mArgs;
	private Fragment mFragment;

	public TabListener(FragmentActivity activity, String tag, Class<T> clz, Bundle args) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		mArgs = args;

		// A fragment kept from an earlier instance of the activity is detached until its tab is
		// selected.
		mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
		// Detached at once so a restored fragment does not show under whichever tab is selected
		// first; it needs its own transaction because no tab transaction exists yet.
		if (mFragment != null && !mFragment.isDetached()) {
			mActivity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment == null) {
			// The arguments are used only here, at creation; a fragment found by tag keeps the
			// arguments it already had.
			mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
			ft.add(R.id.pgv_fragment_container, mFragment, mTag);
		} else {
			ft.attach(mFragment);
		}
		// The activity hears only if it implements Callbacks, and reselection never reaches it.
		if (mActivity instanceof Callbacks) {
			((Callbacks) mActivity).onTabSelected(tab);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			ft.detach(mFragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public interface Callbacks {
		void onTabSelected(ActionBar.Tab tab);
	}
}
