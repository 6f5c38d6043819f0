/*
 * Gets one thumbnail bitmap for a URL, from ImageCache when present and otherwise through
 * HttpGetImage, caching any download, and shows it in the given ImageView when done. Fetching runs
 * under a lock on the context, so tasks sharing one context fetch one at a time. A later task for
 * the same URL therefore finds the earlier result in the cache.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ThumbnailGetTask extends AsyncTask<Void, Void, Void> {

	private final static String TAG="ThumbnailGetTask";
	private Context context;
	private Bitmap dscImage;
	private String url;
	private ImageView imageView;
	private ProgressBar progress;

	public ThumbnailGetTask(Context context, String url, ImageView imageView, ProgressBar progress) {
		this.context = context;
		this.url = url;
		this.imageView = imageView;
		this.progress = progress;
	}

	@Override
	protected Void doInBackground(Void... unused) {

		// thumbnailを取得
        synchronized(context) {
        	
            // キャッシュから画像を取得してみる
            Bitmap image = ImageCache.getImage(url);
           
            if (image == null)
            {
                // キャッシュに無ければネットから取得する
                HttpGetImage hgi = new HttpGetImage(url);
                image = hgi.getImage();
               
                // A failed download is not cached, so a later task for the same URL tries again.
                if (image != null)
                {
                    // ネットから取得した画像をキャッシュに登録する
                    ImageCache.setImage(url, image);
                }
            }
            dscImage = image;

		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		
		// The adapter keeps each row's current URL in the view's tag; if the row was rebound, the
		// tag differs and the result is dropped. endTask still runs in either case.
		if(url.equals(imageView.getTag())){
			if (dscImage != null) {
				imageView.setImageBitmap(dscImage);
			}
			else {
				// When no bitmap was obtained, the no-image placeholder is shown.
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.pgv_no_image_s));				
			}
			progress.setVisibility(View.GONE);
	    	imageView.setVisibility(View.VISIBLE);
		}
		TaskControl.endTask(url);
	}
}
