/*
 * Decodes image files off the main thread with a fixed pool of worker threads fed by one queue,
 * then hands each result to a Handler that puts it into the requesting ImageView. Callers enqueue
 * through doDownloadBitmap, and the view must already carry an Integer tag, because LoadBitmapItem
 * copies it as the task id. A finished bitmap is cross-faded in only if the view's tag still
 * equals that id; otherwise it is recycled. A missing or undecodable file shows the platform
 * delete icon instead.
 */
package jp.co.gartelor.takami.gridgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 画像を非同期で読み取る
 * <p>
 * スレッド数を制限したスレッドプールを用いて 非同期で画像を読み込む
 * </p>
 */
public class ImageLoader {
    private static final int THREAD_MAX_NUM = 3;
    /**
     * The queue is unbounded and FIFO, so offer never rejects an item and all three workers serve
     * requests in the order they were made.
     */
    private static BlockingQueue<LoadBitmapItem> downloadQueue = new LinkedBlockingQueue<LoadBitmapItem>();
    private static Handler handler;
    static {

        // The workers start when the class is first used and loop for the life of the process.
        for (int i = 0; i < THREAD_MAX_NUM; i++) {
            new Thread(new DownloadWorker()).start();
        }
        // A Handler built without a Looper binds to the thread running this static initializer.
        // The class must therefore first be touched on the main thread, as getView does.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                LoadBitmapItem item = (LoadBitmapItem) msg.obj;
                if (item.getBitmap() == null) {
                    item.getImgView().setImageResource(
                            android.R.drawable.ic_delete);
                } else {
                    ImageView _iv = item.getImgView();
                    if (_iv != null) {
                        // The tag is unboxed and compared as an int. A mismatch means the view was
                        // rebound to another position during decoding, so the result is dropped
                        // and its bitmap recycled.
                        if ((Integer)_iv.getTag() == item.getTaskid()
                                && item.getBitmap() != null) {
                            ImageView iv = item.getImgView();
                            Bitmap bmp = item.getBitmap();
                            BitmapDrawable bd = new BitmapDrawable(
                                    iv.getResources(), bmp);
                            TransitionDrawable draw = new TransitionDrawable(
                                    new Drawable[] {
                                            iv.getResources().getDrawable(
                                                    R.drawable.icon_dot), bd });
                            // This gives the new drawable the bounds of the drawable it replaces.
                            draw.setBounds(iv.getDrawable().getBounds());
                            iv.setImageDrawable(draw);
                            draw.setCrossFadeEnabled(true);
                            draw.startTransition(600);
                        } else if(item.getBitmap()!=null) {
                            item.getBitmap().recycle();
                        }
                    }
                }
            }
        };
    }

    /**
     * 非同期での画像読み込み取得を開始する
     * 
     * @param imgView
     *            ロードした画像のセット先ImageView
     * @param filePath
     *            ロード対象の画像ファイルのパス
     */
    public static void doDownloadBitmap(ImageView imgView, String filePath) {
        LoadBitmapItem item = new LoadBitmapItem(imgView, filePath);
        downloadQueue.offer(item);
    }

    /**
     * 実際に画像を読み込むRunnableタスク
     * 
     */
    private static class DownloadWorker implements Runnable {
        @Override
        public void run() {
            while (true) {
                LoadBitmapItem item;
                try {
                    // take blocks until an item arrives. An interruption is logged, and the loop
                    // waits again.
                    item = downloadQueue.take();
                } catch (Exception ex) {
                    Log.e("ERROR", "", ex);
                    continue;
                }
                File imgPath = new File(item.getFilePath());
                if (!imgPath.exists()) {
                    Message msg = new Message();
                    msg.obj = item;
                    item.setBitmap(null);
                    handler.sendMessage(msg);
                    continue;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.getFilePath(), opts);
                int pixel = item.getPixelSize();
                // For example, an 80x60 image with a 100 px icon gives 0, which BitmapFactory
                // treats as 1.
                opts.inSampleSize = opts.outWidth > opts.outHeight ? opts.outWidth
                        / pixel : opts.outHeight / pixel;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inJustDecodeBounds = false;
                Bitmap scaleImg = BitmapFactory
                        .decodeFile(item.getFilePath(), opts);
                if (scaleImg == null) {
                    Log.d("ImageLoadTask", "IMAGE_NULL");
                    Message msg = new Message();
                    msg.obj = item;
                    item.setBitmap(null);
                    handler.sendMessage(msg);
                    continue;
                }
                // Images still narrower than the icon after decoding are scaled up to its width.
                // For example, 80x60 with a 100 px icon scales by 1.25 to 100x75. Wider images
                // keep their decoded size.
                float imgScale = (float) pixel / scaleImg.getWidth();
                if (imgScale > 1) {
                    scaleImg = Bitmap.createScaledBitmap(scaleImg,
                            (int) (scaleImg.getWidth() * imgScale),
                            (int) (scaleImg.getHeight() * imgScale), false);
                }
                item.setBitmap(scaleImg);
                Message msg = new Message();
                msg.obj = item;
                handler.sendMessage(msg);

            }
        }
    }

}
