/*
 * Keeps up to 50 bitmaps keyed by URL in static fields shared by the whole process. setImage
 * records each key in insertion order and, once that list exceeds 50, drops the oldest key from
 * both structures. clearCache recycles every bitmap before emptying them.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ImageCache ： アダプターでビットマップを管理する時に使用
 *
 */
public class ImageCache {
    private static final int MAX_SIZE = 50;

    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private static ArrayList<String> cacheControl = new ArrayList<String>();

    public static Bitmap getImage(String url) {
        if (cache.containsKey(url)){
            return cache.get(url);
        }else{
            return null;
        }
    }

    public static void setImage (String url, Bitmap bitmap) {
        cache.put(url, bitmap);
        // A URL stored twice is listed twice, so evicting its older listing also removes the newer
        // bitmap.
        cacheControl.add(url);
        if(cacheControl.size() > MAX_SIZE) {
            cache.remove(cacheControl.get(0));
            cacheControl.remove(0);
        }
    }

    public static void clearCache(){
        Iterator i = cache.keySet().iterator();
        while(i.hasNext()){
            Object key = i.next();
            Bitmap image = cache.get(key);
            image.recycle();
        }
        cache.clear();
        cacheControl.clear();
    }
}
