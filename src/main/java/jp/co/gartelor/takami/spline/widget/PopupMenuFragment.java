/*
 * Shows a list of icons as a popup menu. newInstance stores the drawable ids in the fragment
 * arguments, and onActivityCreated reads them back into an inner adapter, styles the list
 * background and takes the hosting activity as the click callback. Each row is a text view
 * labelled with its position number, with the icon drawn on its left. Clicks report only the
 * position.
 */
package jp.co.gartelor.takami.spline.widget;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.gartelor.takami.spline.R;

public class PopupMenuFragment extends ListFragment {

	private static final String RES_KEY = "ress";
	
	private PopupMenuCallback mCallback ;
	
	/**
	 * Implemented by the host activity; if the activity does not implement it, clicks are ignored.
	 */
	public static interface PopupMenuCallback {
		public void OnItemClick(int pos);
	}
	
	public static PopupMenuFragment newInstance(int[] iconResoures) {
		PopupMenuFragment f = new PopupMenuFragment();
		Bundle args = new Bundle();
		args.putIntArray(RES_KEY, iconResoures);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Arguments are set only by newInstance, so a fragment built another way has none here.
		int[] data = getArguments().getIntArray(RES_KEY);
		ListAdapter ad = new PopupBaseAdapter(android.R.layout.simple_list_item_1, data);
		setListAdapter(ad);
		getListView().setBackgroundResource(R.drawable._abc_menu_dropdown_panel_holo_light);
		
		if(getActivity() instanceof PopupMenuCallback) {
			mCallback = (PopupMenuCallback) getActivity();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(mCallback != null) { mCallback.OnItemClick(position); }
	};

	class PopupBaseAdapter extends BaseAdapter {

		private int[] resoures;
		private LayoutInflater inf;
		private int layoutResource;
		
		public PopupBaseAdapter(int layoutResource, int[] ress) {
			resoures = ress;
			// Needs the fragment attached, which holds when the adapter is created from
			// onActivityCreated.
			inf = getActivity().getLayoutInflater();;
			this.layoutResource = layoutResource;
		}
		
		@Override
		public int getCount() {
			return resoures.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable id boxed as an Integer.
			return resoures[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				// The row layout must be a single TextView, since the whole inflated view is cast
				// to one below.
				convertView = inf.inflate(layoutResource, null);
			}
			
			((TextView) convertView).setText(String.valueOf(position));
			((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(resoures[position], 0, 0, 0);
			
			return convertView;
		}
 	}
}
