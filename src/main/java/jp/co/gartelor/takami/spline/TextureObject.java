/*
 * Base class for one textured quad in GL10 client arrays. The constructor fills a direct vertex
 * buffer in native byte order with four vertices of eight floats each (x, y, r, g, b, a, u, v) and
 * fills an index buffer for two triangles. drawGL only sets the pointers and draws; it binds no
 * texture and enables no client state.
 */
package jp.co.gartelor.takami.spline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class TextureObject {
	/**
	 * These fields are static, so each construction overwrites the values that every instance
	 * sees.
	 */
	public static float textureWidth,textureHeight;
	
	/**
	 * The stride in bytes: 8 floats × 4 bytes.
	 */
	protected static final int VERTEX_SIZE=32;
	protected int mTextureId;
	protected FloatBuffer vertexBuffer;
	protected ShortBuffer indexBuffer;

	
	abstract int getTextureWidht();
	abstract int getTextureHeight();
	
	/**
	 * getTextureWidht and getTextureHeight are called from this constructor, so subclasses must
	 * return values that do not depend on their own fields. The UVs map the pixel rectangle (x, y,
	 * maxWidht, maxHeight) into the atlas; the mask slice, for example, gives u 0.5 to 0.75 and v
	 * 0 to 1. Vertex y=0 receives v2.
	 */
	public TextureObject(int x,int y,int maxWidht,int maxHeight) {
		
		// four vertices of VERTEX_SIZE bytes each
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * VERTEX_SIZE);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		
		
		textureWidth=getTextureWidht();
		
		textureHeight=getTextureHeight();
		
		float u1=x/textureWidth,v1=y/textureHeight;
		
		float u2=u1+maxWidht/textureWidth,v2=v1+maxHeight/textureHeight;

        // WITHOUT VBO
        vertexBuffer.put(new float[] {
            /*  x,      y,      r,  g,  b,  a,  u,  v */
        		0,        0,         1,  0,  0,  1,  u1, v2,
        		maxWidht, 0,         1,  0,  0,  1,  u2, v2,
        		maxWidht, maxHeight, 1,  0,  0,  1,  u2, v1,
        		0,        maxHeight, 1,  0,  0,  1,  u1, v1,
        });
		vertexBuffer.flip();

		short[] indices = new short[] { 0, 1, 2, 2, 3, 0 };
		ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect( indices.length * 2 );
		indexByteBuffer.order(ByteOrder.nativeOrder());
		
		indexBuffer = indexByteBuffer.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.flip();
	}

	protected void drawGL( GL10 gl  ){

		vertexBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertexBuffer);
		
        // The position is counted in floats, so 6 skips x, y, r, g, b and a and lands on u; the
        // colour columns are never passed to GL.
        vertexBuffer.position(6);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertexBuffer);

        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}

	public void setTextureId(int i){
		mTextureId=i;
	}  
	public int getTextureId(){
		return mTextureId;
	}	


}
