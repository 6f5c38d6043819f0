/*
 * Backs a list or grid of gallery entries, turning each entry of a shared list into a row that
 * shows a thumbnail and, in the list layout, a formatted date and a delete button. getView reuses
 * rows through a ViewHolder. It shows a cached thumbnail from ImageCache when one exists, and
 * otherwise shows the placeholder icon and queues a background decode with ImageLoader. Each image
 * view and delete button is tagged with its current position, so stale decode results can be
 * dropped and the delete dialog reports the right entry.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    /**
     * Bundle keys shared with ImageLoadTask and LoaderImageView, which read the file path and
     * position from loader arguments under these names.
     */
    static final String KEY_FILE = "file";
    static final String KEY_POSITION = "position";
    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, so removals here and changes made by the
     * caller affect each other.
     */
    List<GalleryDBUtils.GalleyData> data;
    private int layoutId;
    private int icon_res;

    public ImageAdapter(Context c, int icon_res, int layputId, List<GalleryDBUtils.GalleyData> datas) {
        this.mContext = c;
        this.icon_res = icon_res;
        layoutId = layputId;
        data = datas;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public void remove(int position){
        // notifyDataSetChanged makes the view rebind its visible rows, which also refreshes the
        // position tags that the delete buttons rely on.
        data.remove(position);
        notifyDataSetChanged();
    }

    // create or reuse the row view for each item referenced by the Adapter

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(layoutId, null);
            LoaderImageView iv = (LoaderImageView) v
                    .findViewById(R.id.icon_image);
            TextView tv = null;
            ImageButton btn=null;
            // Only the list layout has a date text and a delete button. In the grid layout both
            // holder fields stay null, and the binding below skips them.
            if (layoutId == R.layout.list_item) {
                tv = (TextView) v.findViewById(R.id.dataText);
                btn = (ImageButton) v
                        .findViewById(R.id.deleteBtn);
                // A focusable child in a list row keeps the row itself from receiving item clicks,
                // so the button is made non-focusable.
                btn.setFocusable(false);
                btn.setFocusableInTouchMode(false);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read from the button's tag at click time, not captured
                        // here, because this listener is created once while the row is rebound to
                        // other positions. The dialog is shown under the tag "delete", which it
                        // passes back to the activity's onItemSelect. mContext must be a
                        // GalleryActivity.
                        MyYNDialogFragment dialog = MyYNDialogFragment
                                .newInstance(
                                        R.string.dialog_delete_title,
                                        R.string.dialog_delete_msg,
                                        (Integer) v.getTag(),
                                        android.R.drawable.ic_menu_delete);
                        dialog.show(((GalleryActivity) mContext)
                                .getSupportFragmentManager(), "delete");
                    }
                });
            } else if (layoutId == R.layout.grid_item) {
            }

            holder = new ViewHolder();
            holder.iv = iv;
            holder.iv.setIconRes(icon_res);
            holder.tv = tv;
            holder.btn=btn;
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        Bitmap bmp=ImageCache.get(data.get(position).thumbnailPath);
        if(bmp!=null){
            holder.iv.setTag(position);
            holder.iv.setImageBitmap(bmp);
        }else{
            holder.iv.setImageResource(icon_res);
            // The tag must be set before doDownloadBitmap, because LoadBitmapItem copies it as the
            // task id. When the decode finishes, ImageLoader applies the bitmap only if the view's
            // tag still equals that id.
            holder.iv.setTag(position);
            ImageLoader.doDownloadBitmap(holder.iv, data.get(position).thumbnailPath);
        }
        if (holder.tv != null) {
            // The stored date is read as milliseconds since the epoch. The kk pattern gives the
            // hour of day as 01 to 24.
            long ldate = Long.valueOf(data.get(position).date);
            holder.tv.setText(DateFormat.format("yyyy/MM/dd,kk:mm:ss", ldate));
        }
        if(holder.btn!=null){
            holder.btn.setTag(position);
        }

        return v;
    }

    private static class ViewHolder {
        LoaderImageView iv;
        TextView tv;
        ImageButton btn;
    }

    class LoadTask extends AsyncTask<String, Void, ImageData> {
        Context context;
        int position;
        ImageView iv;

        public LoadTask(Context context, int position, ImageView iv) {
            this.context = context;
            this.position = position;
            this.iv = iv;
        }

        @Override
        protected ImageData doInBackground(String... params) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(params[0], opts);
            int pixel = context.getResources().getDimensionPixelSize(
                    R.dimen.icon_size);
            int scale;
            if (opts.outWidth > opts.outHeight) {
                // The sample size is the longer side divided by the icon size. For a 1200x800
                // image and a 100 px icon that is 12, which BitmapFactory rounds down to the power
                // of two 8, giving 150x100. A result below 1, from an image smaller than the icon,
                // decodes at full size.
                scale = opts.outWidth / pixel;
            } else {
                scale = opts.outHeight / pixel;
            }
            opts.inSampleSize = scale;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inJustDecodeBounds = false;
            Bitmap scaleImg = BitmapFactory.decodeFile(params[0], opts);
            if (scaleImg == null) {
                Log.d("ImageLoadTask","IMAGE_NULL");
            }
            // A cancelled task yields null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            return isCancelled() ? null : new ImageData(position, scaleImg);
        }

        @Override
        protected void onPostExecute(ImageData result) {
            super.onPostExecute(result);
            if (!this.isCancelled()) {
                BitmapDrawable bd = new BitmapDrawable(mContext.getResources(),
                        result.image);
                Drawable d = mContext.getResources().getDrawable(icon_res);
                TransitionDrawable draw = new TransitionDrawable(
                        new Drawable[] { d, bd });
                iv.setImageDrawable(draw);
                draw.setCrossFadeEnabled(true);
                draw.startTransition(600);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * 非同期で読み込んだ画像を持ち運ぶクラス
     * 
     */
    public static class ImageData {
        int position;
        Bitmap image;

        public ImageData(int position, Bitmap image) {
            this.position = position;
            this.image = image;
        }
    }
}
