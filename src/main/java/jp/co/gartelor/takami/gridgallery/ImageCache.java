/*
 * Holds decoded bitmaps in one process-wide LRU cache keyed by file path, sized by pixel bytes,
 * and recycles each bitmap as it leaves the cache.
 */
package jp.co.gartelor.takami.gridgallery;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class ImageCache {
    static int LIMIT = 30;
    private ImageCache() {
    }

    /**
     * The limit is in bytes as measured by sizeOf: an eighth of the app's heap.
     */
    static LruCache<String, Bitmap> cache=new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)){

        @Override
        protected int sizeOf(String key, Bitmap value) {
                // For example, a 100x75 ARGB_8888 bitmap counts 400 bytes per row times 75 rows,
                // which is 30000.
                return value.getRowBytes()*value.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key,
                Bitmap oldValuem, Bitmap newValue) {
            // This runs on eviction, on removal, on evictAll and when a put replaces a key. A
            // bitmap returned by get may therefore be recycled later, so callers must not keep
            // using it after it can have left the cache.
            if(!oldValuem.isRecycled()){
                oldValuem.recycle();
            }
        }};
    public static void release(){
        cache.evictAll();
    }
    public static Bitmap get(String key){
        return cache.get(key);
    }
    public static void push(String key,Bitmap value){
        Log.d("TAG",key+","+value.getWidth());
        cache.put(key, value);
    }
}
