/*
 * A 256 by 256 textured quad drawn as a brush stamp. Its size, color, erase color and mode are
 * static, so every brush instance shares one setting. setColor2, setEaraseColor and setSize update
 * that shared state, and brushMode or eareseMode choose which color drawGL applies. drawGL places,
 * rotates and scales the quad and then lets the texture base class draw it.
 */
package jp.co.gartelor.takami.spline;

import javax.microedition.khronos.opengles.GL10;

public abstract class BrushObject extends TextureObject {

    public static final int BRUSH_WIDTH = 256;
    public static final int BRUSH_HEIGHT = 256;

    private static float size = 2.f;
    /**
     * Only a starts at 1; r, g and b stay 0 until setColor2 is called.
     */
    private static float r, g, b, a = 1.f;
    private static int[] colors;
    private static float eraseRed, eraseGreen, eraseBlue, eraseAlpha;

    private static boolean isBrush;
    
    public BrushObject(int formatId, int textureId) {
        super(formatId, textureId, BRUSH_WIDTH, BRUSH_HEIGHT);
        // Constructing any brush switches the shared mode back to brush.
        isBrush = true;
    }

    /**
     * Expects at least three values from 0 to 255. For example, 255, 128, 0 gives r 1.0, g about
     * 0.502 and b 0. The array is kept as given for getIntColors.
     */
    public static void setColor2(float _a, int... _colors) {
    	colors = _colors;
    	a = _a;
        r = (float) _colors[0] / 0xff;
        g = (float) _colors[1] / 0xff;
        b = (float) _colors[2] / 0xff;
    }
    
    public static void setEaraseColor(final float r, final float g, final float b, final float a) {
    	eraseRed = r;
    	eraseGreen = g;
    	eraseBlue = b;
    	eraseAlpha = a;
    }

    public static void setSize(float _size) {
        // Stores half the argument, with a floor of 2: setSize(60) stores 30, and setSize(3)
        // stores 2.
        size = _size / 2.f;
        if (size < 2.f) size = 2.f;
    }

    public static float getSize() {
        return size;
    }

    public static float getAlpha() {
    	return a;
    }

    public static float[] getColors() { //Brush設定用
        return new float[] { r, g, b, a };
    }
    
    public static int[] getIntColors() { //保存用
    	return colors;
    }
    
    public static float[] getEraseColors() {
    	return new float[] { eraseRed, eraseGreen, eraseBlue, 1.f };
    }

    public static void brushMode() {
    	isBrush = true;
    }
    
    public static void eareseMode() {
    	isBrush = false;
    }

    public void drawGL(GL10 gl, float x, float y) {
        drawGL(gl, x, y, 0.f);
    }

    public void drawGL(GL10 gl, float x, float y, float angle) {

        gl.glLoadIdentity();
        gl.glTranslatef(x, y, 0);

        gl.glRotatef(angle, 0, 0, 1);
        // Translating back by half the size after the rotation makes the quad turn about its
        // centre at (x, y). Scaling then maps the 256 texture units to size units.
        gl.glTranslatef(-size / 2.f, -size / 2.f, 0);
        gl.glScalef(size / BrushObject.BRUSH_WIDTH, size / BrushObject.BRUSH_HEIGHT, 1);

        if (isBrush) {
            // The color is premultiplied by alpha squared. With a of 0.5, each channel and the
            // alpha are multiplied by 0.25.
            gl.glColor4f(r * a * a, g * a * a, b * a * a, a * a );    	
        } else {
        	gl.glColor4f(eraseRed, eraseGreen, eraseBlue, 1.f);
        }
        super.drawGL(gl);
        // Resetting to opaque white keeps later draws from inheriting the brush tint.
        gl.glColor4f(1f, 1f, 1f, 1f);
    }
    
    /**
     * Applies the same color choice as drawGL without drawing anything.
     */
    public void setGLcolor(final GL10 gl) {
        if (isBrush) {
            gl.glColor4f(r * a * a, g * a * a, b * a * a, a * a );    	
        } else {
        	gl.glColor4f(eraseRed, eraseGreen, eraseBlue, 1.f);
        }
    }

    static class Brush extends BrushObject {

        public Brush(int formatId, int textureId) {
            super(formatId, textureId);
        }
        @Override
        int getTextureWidht() {
            return BrushObject.BRUSH_WIDTH;
        }
        @Override
        int getTextureHeight() {
            return BrushObject.BRUSH_HEIGHT;
        }
    }
}
