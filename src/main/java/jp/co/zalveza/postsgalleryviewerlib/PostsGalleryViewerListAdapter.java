/*
 * Renders XmlItems either as a large-category heading or as a clickable small-category row with a
 * thumbnail. isEnabled splits the two by the item's mark. getView reuses rows through ViewHolder,
 * and for small categories it starts a ThumbnailGetTask on the loadThumb prefix plus the item's
 * file name.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class PostsGalleryViewerListAdapter extends ArrayAdapter<XmlItems> {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * URL prefix to which each item's file name is appended to form its thumbnail address.
	 */
	private final String loadThumb;

	public PostsGalleryViewerListAdapter(Context context, List<XmlItems> objects, String loadThumb) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loadThumb = loadThumb;
	}

	/**
	 * Only items with mark 1 are clickable; any other mark is treated as a heading, both for
	 * clicks and for the layout chosen in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		/* カテゴリー名のみの場合（＝大カテゴリ）はクリックを受け付けない */
		return getItem(position).getMark() == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row caches its child views in a ViewHolder tag, and a reused row reads them back,
		// so each branch below must reset every visibility it depends on.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pgv_listrow, null);
			holder = new ViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.pgv_listrow_groupName);
			holder.category = (LinearLayout) convertView.findViewById(R.id.pgv_listrow_category);
			holder.categoryName = (TextView) convertView.findViewById(R.id.pgv_listrow_categoryName);
			holder.categoryThumb = (ImageView) convertView.findViewById(R.id.pgv_listrow_thumb);
			holder.waitBar = (ProgressBar) convertView.findViewById(R.id.pgv_listrow_wait);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * データがnullの場合はなにもしない（閲覧データがない場合）
		 */

		XmlItems xmlItem = this.getItem(position);
		if (xmlItem != null) {
			/**
			 * カテゴリーの項目分け
			 */
			if (isEnabled(position) == false) {
				/**
				 * 大カテゴリ部
				 */
				holder.groupName.setVisibility(View.VISIBLE);
				holder.groupName.setText(xmlItem.getCategoryName());

				holder.category.setVisibility(View.GONE);
			} else {
				/**
				 * 小カテゴリ部
				 */
				holder.groupName.setVisibility(View.GONE);

				/* カテゴリ名 */
				holder.category.setVisibility(View.VISIBLE);
				holder.categoryName.setText(xmlItem.getCategoryName());
				// The spinner is visible and the image hidden as the starting state handed to
				// ThumbnailGetTask.
				holder.waitBar.setVisibility(View.VISIBLE);
				holder.categoryThumb.setVisibility(View.GONE);

				/* カテゴリーサムネイル */
				String thumbUrl = loadThumb + xmlItem.getFileName();

				/* 読み込み時画像設定 */
				holder.categoryThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_no_image_s));
				/* tagにurlをセット */
				try {
					holder.categoryThumb.setTag(thumbUrl);
					ThumbnailGetTask thumbTask = new ThumbnailGetTask(context, thumbUrl, holder.categoryThumb, holder.waitBar);
					thumbTask.execute();
				} catch (Exception e) {
					// If creating or starting the task throws, the row shows the error image at
					// once with the spinner hidden.
					holder.categoryThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_error_s));
					holder.waitBar.setVisibility(View.GONE);
					holder.categoryThumb.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row, stored in the row's tag so reuse skips findViewById.
	 */
	static class ViewHolder {
		TextView groupName, categoryName;
		LinearLayout category;
		ImageView categoryThumb;
		ProgressBar waitBar;
	}
}
