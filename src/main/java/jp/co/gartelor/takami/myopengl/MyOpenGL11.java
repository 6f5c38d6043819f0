/*
 * Helpers for rendering into a texture through the GL_OES_framebuffer_object extension on an
 * OpenGL ES 1.x context. A caller can confirm the extension with
 * checkIfContextSupportsFrameBufferObject. It can then create an empty power-of-two texture with
 * createTargetTexture and pass its id to createFramebuffer, which returns a framebuffer whose
 * color output is that texture. checkGLError turns a pending GL error into a RuntimeException.
 */
package jp.co.gartelor.takami.myopengl;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class MyOpenGL11 {

    /**
     * OpenGLのエラーを確認し、エラーがある場合に、例外を発生させる
     */
    public static void checkGLError(GL10 gl) {
        int error;
        // Throws on the first nonzero code from glGetError, e.g. 0x502, and any further queued
        // errors wait for a later call; zero is GL_NO_ERROR, so nothing happens when no error is
        // pending.
        while ((error = gl.glGetError()) != 0) {
            throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * フレームバッファが使用できることをチェックします
     */
    public static boolean checkIfContextSupportsFrameBufferObject(GL10 gl) {
        return checkIfContextSupportsExtension(gl, "GL_OES_framebuffer_object");
    }

    /**
     * 指定した拡張機能が使用できることをチェックします
     */
    private static boolean checkIfContextSupportsExtension(GL10 gl, String extension) {
      // Padding the list and the name with spaces matches only whole space-separated names, so a
      // longer extension name that merely contains the requested one does not count; a null
      // extension string becomes " null " and yields false.
      String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
      return extensions.indexOf(" " + extension + " ") >= 0;
    }

    /**
     * フレームバッファを作成し、指定したテクスチャを描画先として設定する
     * @return 作成したフレームバッファID
     */
    public static int createFramebuffer(GL10 gl, int targetWidth, int targetHeight, int targetTextureId) {
        // The cast fails with ClassCastException on a context that does not implement
        // GL11ExtensionPack.
        GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
        int[] framebuffers = new int[1];
        gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
        int framebuffer = framebuffers[0];

        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer);
        int[] renderbuffers = new int[1];
        gl11ep.glGenRenderbuffersOES(1, renderbuffers, 0);
        int depthbuffer = renderbuffers[0];
        gl11ep.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, depthbuffer);
        // An RGBA8 renderbuffer of targetWidth x targetHeight is attached to color attachment 0,
        // then the texture is attached to that same point; the later attachment replaces the
        // earlier, so the texture receives the rendering.
        gl11ep.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, GL11ExtensionPack.GL_RGBA8, targetWidth, targetHeight);
        gl11ep.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES, depthbuffer);
        gl11ep.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, targetTextureId, 0);
        // An incomplete combination throws with the status code in hex.
        int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
            throw new RuntimeException("Framebuffer is not complete:" + Integer.toHexString(status));
        }   
        // Rebinding 0 restores the default framebuffer, so later drawing goes to the window until
        // the caller binds the returned id.
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
        
        return framebuffer;
    }

    /**
     * 描画先用のテクスチャを作成する（サイズは２のべき乗）
     * @return 作成したテクスチャID
     */
    public static int createTargetTexture(GL10 gl, int width, int height) {
        int textureWidth = MyOpenGL.getPower(width);
        int textureHeight = MyOpenGL.getPower(height);
        int texture;
        
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        texture = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        
        // Passing null allocates storage for textureWidth x textureHeight RGBA texels without
        // uploading data, e.g. 300x200 becomes 512x256; its contents start undefined.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0,
              GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        // GL_NEAREST minification needs no mipmaps for this single-level texture.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
              GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
              GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        return texture;    
    }
    
}
