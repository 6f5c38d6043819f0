/*
 * An ImageView that serves as its own loader callbacks. onCreateLoader starts an ImageLoadTask for
 * the bundle's file, and onLoadFinished puts the decoded bitmap into a two-layer fading drawable
 * when the result's position matches the view's tag. The view is always measured as a square.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 画像の読み込みと表示を非同期で行うImageView
 * 
 */
public class LoaderImageView extends ImageView implements
        LoaderManager.LoaderCallbacks<ImageAdapter.ImageData> {
    WeakReference<Bitmap> image;
    Drawable defaultIcon;
    TransitionDrawable feadImage;
    String path;
    int oldTag=-1;
    
    public LoaderImageView(Context context) {
        super(context);
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the first call has effect, so later calls with another resource keep the first icon.
     * Both layers start as that icon, and the transition is started only here.
     */
    public void setIconRes(int iconRes) {
        if (defaultIcon == null) {
            defaultIcon = getResources().getDrawable(iconRes);
            feadImage = new TransitionDrawable(new Drawable[] { defaultIcon,
                    defaultIcon });
            feadImage.setCrossFadeEnabled(true);
            feadImage.startTransition(600);
        }
    }

    @Override
    public synchronized Loader<ImageAdapter.ImageData> onCreateLoader(int id, Bundle args) {
        path = args.getString(ImageAdapter.KEY_FILE);
        return new ImageLoadTask(getContext(), args);
    }

    @Override
    public synchronized void onLoadFinished(Loader<ImageAdapter.ImageData> loader,
            ImageAdapter.ImageData data) {
        // The view's tag must be an Integer position. Results for any other position are ignored.
        int tagPosition = (Integer) getTag();
        if (tagPosition == data.position) {
            if (data.image != null) {
                if (image != null) {
                    // A second result for the same view recycles the bitmap it showed before.
                    image.get().recycle();
                    image = null;
                }
                image = new WeakReference<Bitmap>(data.image);
                BitmapDrawable bd = new BitmapDrawable(getResources(),
                        image.get());
                // This replaces the layer whose id getId(1) reports with the new bitmap.
                feadImage.setDrawableByLayerId(feadImage.getId(1), bd);
                setImageDrawable(feadImage);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ImageAdapter.ImageData> loader) {
    }

    @Override
    public void onMeasure(int width,int height){
        // The width spec is passed as both dimensions, so height follows width. For example, a 120
        // px wide grid cell is also 120 px tall.
        super.onMeasure(width,width);
    }
}
