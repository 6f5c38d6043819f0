/*
 * Binds each XmlItems entry to a row of the search result list, filling in the comment, pen name,
 * like count, a device icon and a thumbnail loaded by a ThumbnailGetTask. Rows are recycled
 * through a ViewHolder kept in each row's tag, so every call resets each view it touches. Before a
 * task starts, the row's thumbnail URL is stored on the ImageView's tag; a finished task uses this
 * to skip a row that now shows another item. Each started URL is also registered with TaskControl,
 * and the task releases it when it finishes.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

class PostsGalleryViewerSearchListAdapter extends ArrayAdapter<XmlItems> {
	
	/**
	 * Device codes are compared with XmlItems.getDevice(); any other value, including null, shows
	 * the unknown-device icon.
	 */
	private static final String IPHONE = "0";
	private static final String IPAD = "1";
	private static final String ANDROID = "2";
	
	static class ViewHolder {
		TextView penName;			// 投稿者
		TextView good;				// いいね
		TextView comment;			// コメント
		ImageView device;			// デバイス
		ImageView thumbNail;		// サムネイル
		ProgressBar waitBar;
	}
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Prefix joined with each item's file name to form the thumbnail URL, e.g. "thumbs/" + "a.png"
	 * gives "thumbs/a.png".
	 */
	private String loadThumb;
	
	
	public PostsGalleryViewerSearchListAdapter(Context context, List<XmlItems> objects, String loadThumb) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses the
		// adapter's default one.
		super(context, 0, objects);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loadThumb = loadThumb;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			// ★ 新規にViewHolderを作る時
			convertView = mInflater.inflate(R.layout.pgvsearch_listrow, null);
			
			// ★ ViewHolderを作成
			holder = new ViewHolder();
			holder.comment = (TextView) convertView.findViewById(R.id.pgvsearch_comment);
			holder.penName = (TextView) convertView.findViewById(R.id.pgvsearch_penName);
			holder.good = (TextView) convertView.findViewById(R.id.pgvsearch_good);
			holder.device = (ImageView) convertView.findViewById(R.id.pgvsearch_device);
			holder.thumbNail = (ImageView) convertView.findViewById(R.id.pgvsearch_thumb);
			holder.waitBar = (ProgressBar) convertView.findViewById(R.id.pgvsearch_wait);
			// The holder is stored on the row, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
			
		} else {
			// ★既存のViewHolderを再利用する時
			holder = (ViewHolder) convertView.getTag();
		}
		
		// ★データから情報を取得
		XmlItems item = getItem(position);
		if (item != null) {
			// コメント
			String cmt = item.getComment();
			// TextUtils.isEmpty is true for both null and "", so either one falls back to the
			// no-comment text; the pen name below is handled the same way.
			if (TextUtils.isEmpty(cmt)) {
				cmt = context.getString(R.string.pgv_string_seal_nocomment);
			}
			holder.comment.setText(cmt);
			

			// 投稿者
			String pname = item.getPenName();
			if (TextUtils.isEmpty(pname)) {
				pname = context.getString(R.string.pgv_string_seal_noname);
			}
			holder.penName.setText(pname);

            // いいね
            holder.good.setText( item.getGood() );

			// device種類
			if (IPHONE.equals(item.getDevice())) {
				holder.device.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_ic_iphone));
			} else if (IPAD.equals(item.getDevice())) {
				holder.device.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_ic_ipad));				
			} else if (ANDROID.equals(item.getDevice())) {
				holder.device.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_ic_android));				
			} else {
				holder.device.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_ic_unknown));				
			}

			// 画像を取得
			holder.waitBar.setVisibility(View.VISIBLE);
			// The spinner shows and the image hides until the task's onPostExecute swaps them
			// back. The placeholder is set so a recycled row does not briefly show the previous
			// item's picture.
			holder.thumbNail.setVisibility(View.GONE);
			String thumbUrl = this.loadThumb + item.getFileName();
			holder.thumbNail.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_no_image_s));
			try {
				// The tag must be set before execute, because ThumbnailGetTask only updates the
				// view when this tag still equals its own URL.
				holder.thumbNail.setTag(thumbUrl);
				
				ThumbnailGetTask task = new ThumbnailGetTask(context, thumbUrl, holder.thumbNail, holder.waitBar);
				task.execute();
				// Each URL registered here is removed by TaskControl.endTask in
				// ThumbnailGetTask.onPostExecute.
				TaskControl.startTask(thumbUrl);
			} catch (Exception e) {
				// If creating or starting the task throws, the row shows the error image at once
				// and the spinner is hidden.
				holder.thumbNail.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_error_s));
				holder.waitBar.setVisibility(View.GONE);
				holder.thumbNail.setVisibility(View.VISIBLE);
			}

		}
		
		return convertView;
 
	}

}
