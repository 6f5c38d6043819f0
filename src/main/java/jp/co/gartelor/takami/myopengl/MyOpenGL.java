/*
 * Turns pixel data into OpenGL ES textures and back. One createTexture uploads an Android Bitmap
 * as it is. The other copies raw RGBA rows into a zero-filled buffer whose sides getPower rounds
 * up to powers of two, then uploads that. createTextureBitmap pads the same way when it builds a
 * Bitmap from raw RGBA bytes. Each texture method leaves its new texture bound to GL_TEXTURE_2D on
 * the given context.
 */
package jp.co.gartelor.takami.myopengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class MyOpenGL {

    /**
     * テクスチャ作成
     */
    public static int createTexture(GL10 gl, Bitmap bitmap) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        int id = textures[0];
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // The minifying filter is set to GL_NEAREST, which needs no mipmaps, so the single level 0
        // upload is enough for the texture to sample; the default minifying filter expects
        // mipmaps.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        return id;
    }

    /**
     * テクスチャ作成（２のべき乗にリサイズを前提とした関数）
     * @param bitmapBuffer メモリに展開したBitmapデータ
     * @param texW Bitmapの幅
     * @param texH Bitmapの高さ
     * @return テクスチャID
     */
    public static int createTexture(GL10 gl, ByteBuffer bitmapBuffer, int texW, int texH) {
        // Both sides are rounded up to powers of two, e.g. 100x50 becomes 128x64, so repByte holds
        // 128*64*4 = 32768 bytes, all zero until rows are copied in.
        int abW = getPower(texW);
        int abH = getPower(texH);


        // アライメントの変更
        byte[] repByte = new byte[abW * abH * 4];
        ByteBuffer buffer = ByteBuffer.allocate(texW * 4);
        ((Buffer) buffer).flip();
        // Each source row of texW*4 bytes is cut out of bitmapBuffer with position and limit, then
        // copied to offset y*abW*4; with texW 100 and abW 128, row 1 lands at byte 512, leaving
        // 112 zero bytes of transparent padding after each 400-byte row. bitmapBuffer must hold at
        // least texW*texH*4 bytes.
        for (int y = 0; y < texH; y++) {
            ((Buffer) buffer).clear();
            ((Buffer) bitmapBuffer).position(y * texW * 4);
            ((Buffer) bitmapBuffer).limit(y * texW * 4 + texW * 4);
            
            buffer.put(bitmapBuffer);
            ((Buffer) buffer).flip();
            byte[] bytes = buffer.array();
            
            for (int i = 0; i < bytes.length; i++) {
                repByte[y * abW * 4 + i] = bytes[i];
            }
        }
        ((Buffer) buffer).clear();
        ((Buffer) bitmapBuffer).flip();
        ByteBuffer buffer2 = ByteBuffer.allocate(abW * abH * 4);
        buffer2.put(repByte);
        ((Buffer) buffer2).flip();
        

        int[] tempTextures = new int[1];
        gl.glGenTextures(1, tempTextures, 0);
        int textures = tempTextures[0]; // テクスチャID

        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures); // テクスチャをバインド
        // Blending is switched on for the whole context, not just for this texture, and stays on
        // after returning.
        gl.glEnable(GL10.GL_BLEND); // ブレンド
        // The padded abW x abH buffer is uploaded, so texture coordinates covering only the source
        // image reach texW/abW and texH/abH rather than 1.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
                abW, abH, 0, GL10.GL_RGBA,
                GL10.GL_UNSIGNED_BYTE,
                buffer2 ); // テクスチャをセット

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        ((Buffer) buffer2).clear();
        
        return textures;
    }

    /**
     * 生成したテクスチャデータをBitmapに展開（Bitmapのサイズは２のべき乗になる）
     * @param bitmapBuffer 生成したテクスチャデータ
     * @param bitmapW 展開するデータの幅
     * @param bitmapH 展開するデータの高さ
     * @return 生成したBitmap
     */
    public static Bitmap createTextureBitmap(ByteBuffer bitmapBuffer, int bitmapW, int bitmapH) {
        // The bytes are read through array(), so bitmapBuffer needs an accessible backing array;
        // rows are RGBA and bitmapW*4 bytes apart.
        byte[] bAr =  bitmapBuffer.array();
        int texW = getPower(bitmapW);
        int texH = getPower(bitmapH);


        // Pixels are stored with stride texW, so a 100x50 input gives a 128x64 Bitmap whose extra
        // columns and rows stay 0, transparent black.
        int[] colors = new int[texW * texH];
        for (int y = 0; y < bitmapH; y++) {
            for (int x = 0; x < bitmapW; x++) {
                // Each byte is masked with 0xFF before shifting so a byte of -1 contributes 255
                // instead of sign-extending; the R, G, B, A bytes are rearranged into the ARGB int
                // order the Bitmap config uses.
                int a = (bAr[x * 4 +        y * bitmapW * 4 + 3] & 0xFF) << 24;
                int r = (bAr[x * 4 +        y * bitmapW * 4]     & 0xFF) << 16;
                int g = (bAr[x * 4 +        y * bitmapW * 4 + 1] & 0xFF) <<  8;
                int b = (bAr[x * 4 +      y * bitmapW * 4 + 2] & 0xFF);

                int a1 = a + r + g + b;
                colors[x + y * texW] = a1;
            }
        }
        return Bitmap.createBitmap(colors, texW, texH, Bitmap.Config.ARGB_8888);
    }

    /**
     * size以上で最小の２のべき乗を計算し返す
     * @return ２のべき乗
     */
    public static int getPower(int size) throws IllegalArgumentException {
        // Zero or negative sizes throw instead of returning 1.
        if (size < 1) {
            throw new IllegalAccessError();
        }
        int abSize;
        // Doubles from 1 until it reaches size: 100 goes 1, 2, ..., 64, 128 and returns 128, while
        // 64 returns 64 itself.
        for (abSize = 1; abSize < size; abSize *= 2);
        return abSize;
    }
}
