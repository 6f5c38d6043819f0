/*
 * Draws a 256-pixel dropper as three quads cut from a single 1024×256 texture. The bottom and top
 * quads are drawn untinted, and the mask quad between them is tinted with the colour from
 * setColor.
 */
package jp.co.gartelor.takami.spline;

import javax.microedition.khronos.opengles.GL10;

public class SpuitObject{
	
	private final SpuitTexture bottom,mask,top;

	private float colorRed , colorGreen , colorBlue ,colorAlpha ;

	private int textureId;
	
	public SpuitObject() {
		super();
		bottom=new SpuitTexture(0, 0);
		mask=new SpuitTexture(512, 0);
		top=new SpuitTexture(256, 0);
	}
	
	/**
	 * Reads exactly four values, red, green, blue and alpha, in that order.
	 */
	public void setColor( float... rgba ){
		
		colorRed=rgba[0];
		colorGreen=rgba[1];
		colorBlue=rgba[2];
		colorAlpha=rgba[3];
		
	}

	public void setTextureId(int id){
		textureId=id;
	}
	public int getTextureId(){
		return textureId;
	}
	/**
	 * Resets the modelview matrix and shifts the origin by −128 so that the 256-pixel quads are
	 * centred on (x, y). Texture binding and client state are left to the caller; textureId is
	 * only stored here.
	 */
	public void drawGL( GL10 gl ,float x,float y ){
		gl.glLoadIdentity();
		
		gl.glTranslatef(x-128,y-128, 0);
        gl.glColor4f(1, 1, 1,1);
				
		bottom.drawGL(gl);

		gl.glColor4f(colorRed, colorGreen, colorBlue, colorAlpha);
		
		mask.drawGL(gl);

		gl.glColor4f(1, 1, 1,1);		
		top.drawGL(gl);
	}
	private class SpuitTexture extends TextureObject {

		/**
		 * The three slices sit at x offsets 0 (bottom), 256 (top) and 512 (mask) in this atlas.
		 */
		static final int TEXTURE_WIDTH=1024,TEXTURE_HEIGHT=256; 
		
		public SpuitTexture(int x_offset,int y_offset) {
			super(x_offset, y_offset, 256,256);
		}
		
		@Override
		int getTextureWidht() {
			return TEXTURE_WIDTH;
		}

		@Override
		int getTextureHeight() {
			return TEXTURE_HEIGHT;
		}
		
	}

}
