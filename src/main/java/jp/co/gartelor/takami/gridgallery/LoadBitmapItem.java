/*
 * Carries one decode request from the caller to a worker thread and back to the handler: the
 * target view, file path, the view's tag as task id, the icon size and the resulting bitmap.
 */
package jp.co.gartelor.takami.gridgallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 画像を非同期参照するための情報保持用クラス
 * <p>画像をセットするImageViewの参照、画像のパス、Viewに紐付いたTaskの情報
 * </p>
 */
public class LoadBitmapItem {
    /**
     * The reference is weak so a queued request does not keep a discarded view alive. getImgView
     * returns null once the view has been collected.
     */
    private WeakReference<ImageView> mIv;
    private String path;
    int taskId;
    private int pixelSize;
    private Bitmap img;
    public LoadBitmapItem(ImageView iv, String filePath) {
        mIv = new WeakReference<ImageView>(iv);
        path = filePath;
        // Unboxing throws if the view has no tag or a non-Integer tag, so the tag must be set
        // before this constructor runs.
        taskId = (Integer) iv.getTag();
        pixelSize = iv.getResources().getDimensionPixelSize(
                R.dimen.icon_size);
    }

    public int getPixelSize(){
        return pixelSize;
    }
    public ImageView getImgView(){
        return mIv.get();
    }
    public void setBitmap(Bitmap image){
        img=image;
    }
    public Bitmap getBitmap(){
        return img;
    }
    public String getFilePath() {
        return path;
    }
    public int getTaskid() {
        return taskId;
    }
}
