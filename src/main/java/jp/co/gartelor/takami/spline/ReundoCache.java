/*
 * LRU cache of pixel snapshots keyed by the decimal text of a long. Sizes are counted in bytes, so
 * maxSize is a byte budget; ONE_SIZE is the size of one snapshot, for example 480x800 at 4 bytes
 * gives 1536000.
 */
package jp.co.gartelor.takami.spline;

import android.support.v4.util.LruCache;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

public class ReundoCache extends LruCache<String, ByteBuffer> {

    public final int ONE_SIZE;

    public ReundoCache(final int maxSize,final int width, final int height,
            int colorByte) {
        super(maxSize);
        ONE_SIZE = width * height * colorByte;
    }

    public ReundoCache(){
        super(1);
        ONE_SIZE = 1;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, ByteBuffer oldValue, ByteBuffer newValue) {
        // On eviction, removal or replacement, clear() resets the old buffer's position and limit;
        // its bytes stay.
        MyLog.d("Cache","remove");
        ((Buffer) oldValue).clear();
    }

    @Override
    protected int sizeOf(String key, ByteBuffer value) {
        return value.capacity();
    }

    public void put(long key,ByteBuffer value){
        super.put(String.valueOf(key), value);
    }

    public void remove(long key){
        super.remove(String.valueOf(key));
    }

    public int valuesCount(){
        // Puts minus evictions from LruCache's counters: 5 puts and 2 evictions give 3.
        return putCount() - evictionCount();
    }

    public ByteBuffer get(long key){
        return super.get(String.valueOf(key));
    }
}
