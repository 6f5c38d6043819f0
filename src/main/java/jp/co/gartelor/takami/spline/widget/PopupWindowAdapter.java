/*
 * Adapters for popup menus, built on a base that only holds a layout inflater. The file menu and
 * the generic base class below take labels, icons and tags as parallel arrays, the tool menu shows
 * four icon-only items, and the cloud menu lists three labelled rows. The labelled adapters
 * inflate file_item rows and reuse DropDownLibraryAdapter's ViewHolder through the view tag. They
 * check external storage on every getView call and disable rows while it is not mounted. getItem
 * returns a tag string rather than the label, so callers tell items apart by tag.
 */
package jp.co.gartelor.takami.spline.widget;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.gartelor.takami.spline.R;

public abstract class PopupWindowAdapter extends ArrayAdapter<String> {

	protected LayoutInflater inf;
	
	public PopupWindowAdapter(Context context) {
		// The layout handed to ArrayAdapter goes unused here, because the subclasses shown supply
		// their own count, items and views.
		super(context, R.layout.file_item);
		
		inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public static class FileMenuAdapter extends AbsMenuApdate {

		public FileMenuAdapter(Context context) {
			// Same labels, icons and tags as DropDownLibraryAdapter, so the two menus match only
			// while both are edited together.
			super(context,
					context.getResources().getStringArray(R.array.library_adapter_data),
					new int[] {
							R.drawable.ic_menu_save,
							R.drawable.ic_librarysave,
							R.drawable.ic_libraryload,
					},
					new String[] {
							"save", "lib_save", "load"
					});
		}
	}
	
	public static class ToolMenuAdapter extends PopupWindowAdapter {

		/**
		 * The count comes from these tags, so TAGS and icons must keep the same length, four each.
		 */
		public static final String[] TAGS = {
			"brush", "spuit", "eraser", "fill"
		};
		
		int[] icons = {
				R.drawable.pop_brush, 	
				R.drawable.pop_spuit,
				R.drawable.pop_eraser,
				R.drawable.pop_fill,		
		}; 
		
		public ToolMenuAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getCount() {
			return TAGS.length;
		}
		
		@Override
		public String getItem(int position) {
			
			return (position > TAGS.length - 1)? null: TAGS[position];
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				// tool_item rows show only an icon; no label is set.
				convertView = inf.inflate(R.layout.tool_item, parent, false);
			}
			
			((ImageView)convertView.findViewById(R.id.thumbnail)).setImageResource(icons[position]);
			
			return convertView;
		}
	}
	
	public static class DocomoCloudAdapter extends PopupWindowAdapter {

		public static final String[] TAGS = {
			"list", "save", "load"		
		};
		
		private String[] data;
		
		public DocomoCloudAdapter(Context context) {
			super(context);
			data = context.getResources().getStringArray(R.array.docomo_cloud_adapter_data);			
		}
		
		@Override
		public int getCount() {
			return data.length;
		}
		
		@Override
		public String getItem(int position) {
			return (position > TAGS.length - 1)? null: TAGS[position];
		}
		
		/**
		 * Three entries, matched by position to the cloud labels and TAGS; a label array longer
		 * than this would run past the icons.
		 */
		int[] icons = {
				R.drawable.ic_cloud_gray, 	
				R.drawable.ic_cloud_gray,
				R.drawable.ic_libraryload,		
		}; 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Re-read on each call, so a row drawn after storage changes reflects the new state.
			boolean isStorageMounted = false;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				isStorageMounted = true;
			}
			
			final DropDownLibraryAdapter.ViewHolder holder;
			if(convertView == null) {
				
				convertView = inf.inflate(R.layout.file_item, parent, false);
				//テキストとサムネの取り出し
				ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
				TextView tv = (TextView)convertView.findViewById(R.id.textView1);
				holder = new DropDownLibraryAdapter.ViewHolder(iv, tv);
				convertView.setTag(holder);
			} else {
				// Assumes recycled rows came from this adapter's own inflation, so the tag holds
				// this holder.
				holder = (DropDownLibraryAdapter.ViewHolder) convertView.getTag(); 
			}
			
			holder.mTextView.setText(data[position]);
			holder.thumbnail.setImageResource(icons[position]);
			if(!isStorageMounted) { 
				convertView.setEnabled(false);
			}
			
			return convertView;
	}
}
	
	/**
	 * Generic labelled menu. The count follows the labels, getItem follows the tags, and icons are
	 * looked up by the same position, so all three arrays should have equal length.
	 */
	private static abstract class AbsMenuApdate extends PopupWindowAdapter{

		private final String[] mData;
		protected final int[] mIcons;
		public final String[] mTags;
		
		public AbsMenuApdate(Context context, String[] data, int[] icons, String[] tags) {
			super(context);
			mData = data;
			mIcons = icons;
			mTags = tags;
		}
		
		@Override
		public int getCount() {
			return mData.length;
		}

		@Override
		public String getItem(int position) {
			// With two tags and three labels, position 2 gives 2 > 1, so the third row's item is
			// null.
			return (position > mTags.length - 1)? null: mTags[position];
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean isStorageMounted = false;
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				isStorageMounted = true;
			}
			
			final DropDownLibraryAdapter.ViewHolder holder;
			if(convertView == null) {
				
				convertView = inf.inflate(R.layout.file_item, parent, false);
				//テキストとサムネの取り出し
				ImageView iv = (ImageView)convertView.findViewById(R.id.thumbnail);
				TextView tv = (TextView)convertView.findViewById(R.id.textView1);
				holder = new DropDownLibraryAdapter.ViewHolder(iv, tv);
				convertView.setTag(holder);
			} else {
				holder = (DropDownLibraryAdapter.ViewHolder) convertView.getTag(); 
			}
			
			holder.mTextView.setText(mData[position]);
			holder.thumbnail.setImageResource(mIcons[position]);
			if(!isStorageMounted) { 
				convertView.setEnabled(false);
			}
			
			return convertView;
		}
	}
}
