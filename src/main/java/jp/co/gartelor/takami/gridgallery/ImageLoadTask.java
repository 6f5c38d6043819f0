/*
 * A loader that decodes the file named in its argument bundle at roughly the icon size and returns
 * it with the position from the same bundle, for LoaderImageView's callbacks.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

/**
 * 指定パスの画像を非同期で読み込むLoder
 * 
 */
public class ImageLoadTask extends AsyncTaskLoader<ImageAdapter.ImageData> {

    private String filePath;
    int position;
    int pixel;

    public ImageLoadTask(Context context, Bundle bundle) {
        super(context);
        filePath = bundle.getString(ImageAdapter.KEY_FILE);
        position = bundle.getInt(ImageAdapter.KEY_POSITION);
        pixel = context.getResources()
                .getDimensionPixelSize(R.dimen.icon_size);
    }

    @Override
    public ImageAdapter.ImageData loadInBackground() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // This uses the longer side divided by the icon size. For example, 800x600 with a 100 px
        // icon gives 8. BitmapFactory rounds to powers of two and treats values below 1 as 1.
        opts.inSampleSize = opts.outWidth > opts.outHeight ? opts.outWidth / pixel
                : opts.outHeight / pixel;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inJustDecodeBounds = false;
        Bitmap scaleImg = BitmapFactory.decodeFile(filePath, opts);
        if(scaleImg==null){
            Log.d("ImageLoadTask","IMAGE_NULL");
        }
        // Data is returned even when decoding failed, so the receiver must check image for null.
        return new ImageAdapter.ImageData(position, scaleImg);
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new load; no earlier result is delivered from here.
        forceLoad();
    }

}
