/*
 * Supplies a spinner's save and library menu. The closed spinner shows a single save button image.
 * The drop-down lists one row per string in the library_adapter_data array, with the icon from
 * icons and the tag from TAGS at the same position. External storage state is read once in the
 * constructor; if storage is not mounted, every row is disabled and the button is dimmed. Row
 * views are recycled through a ViewHolder kept in the view's tag, and the popup adapters in this
 * package reuse that holder.
 */
package jp.co.gartelor.takami.spline.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.gartelor.takami.spline.R;

public class DropDownLibraryAdapter extends ArrayAdapter<String> {

	LayoutInflater inf;
	String[] data;
	boolean isStorageMounted = false;
	/**
	 * Icons are indexed by the same position as data and TAGS, so the string resource must hold no
	 * more entries than this array.
	 */
	int[] icons = {
			 R.drawable.ic_menu_save,
			 R.drawable.ic_librarysave,
			 R.drawable.ic_libraryload,
	}; 
	
	public static final String[] TAGS = {
		"save",
		"lib_save",
		"load"
	};
	
	@Override
	public int getCount() {
		return data.length;
	}
	
	@Override
	public String getItem(int position) {
		// With three tags, position 3 gives 3 > 2, so null is returned instead of an index error.
		return (position > TAGS.length - 1)? null: TAGS[position];
	}
	
	public DropDownLibraryAdapter(Context context) {
		super(context, R.layout.file_item);
		
		inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Storage state is captured only here, so a later mount or unmount is not seen by this
		// adapter instance.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			isStorageMounted = true;
		}
		data = context.getResources().getStringArray(R.array.library_adapter_data);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if(convertView == null) {
			
			convertView = inf.inflate(R.layout.file_item, parent, false);
			//テキストとサムネの取り出し
			ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
			TextView tv = (TextView)convertView.findViewById(R.id.textView1);
			holder = new ViewHolder(iv, tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		holder.mTextView.setText(data[position]);
		holder.thumbnail.setImageResource(icons[position]);
		if(!isStorageMounted) { 
			convertView.setEnabled(false);
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every row gets the same answer, so the whole drop-down is either selectable or not.
		return isStorageMounted;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			final ImageView iv =  new ImageView(getContext());
			iv.setImageResource(R.drawable.btnsave);
			iv.setBackgroundResource(R.drawable.abs__spinner_ab_default_holo_light);
			if(!isStorageMounted) {
				// Below API 11 the int overload takes 0–255, so 128 is about half, matching 0.5f
				// on newer versions.
				if(Build.VERSION.SDK_INT >= 11) {
					iv.setAlpha(0.5f);
				} else {
					iv.setAlpha(128);
				}
			}
			convertView = iv;
		}
		return convertView;
	}
	
	
	static class ViewHolder {
		ImageView thumbnail;
		TextView mTextView;
		
		public ViewHolder(ImageView iv, TextView tv) {
			thumbnail = iv;
			mTextView = tv;
		}
	}
	
}
