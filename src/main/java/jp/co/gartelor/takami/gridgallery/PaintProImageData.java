/*
 * Converts bitmaps into PNG byte arrays at construction so the whole object can pass through Java
 * serialization, which a Bitmap itself does not support.
 */
package jp.co.gartelor.takami.gridgallery;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 背景色と画像を直列化可能な形で保持する
 * <p>画像はPNG形式のバイト列として保持する
 * </p>
 */
public class PaintProImageData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int backColor;
    public byte[][] images;

    public PaintProImageData(int backColor, Bitmap[] images) {
        this.backColor=backColor;
        this.images = new byte[images.length][];
        ByteArrayOutputStream stream=null;
        int i=0;
        for (Bitmap image : images) {
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect. Each byte array sits at
            // the same index as its bitmap in the input array.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            this.images[i++]=stream.toByteArray();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
