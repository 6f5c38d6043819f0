/*
 * Pairs a color with a byte array and holds both as given.
 */
package jp.co.gartelor.takami.spline;

public class CacheValue {

    public int mColor;
    public byte[] mBytes;

    public CacheValue(int color, byte[] bytes) {
        mColor = color;
        mBytes = bytes;
    }

}
