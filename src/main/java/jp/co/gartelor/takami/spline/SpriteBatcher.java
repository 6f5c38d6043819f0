/*
 * Fills a direct vertex buffer with one quad per drawSprite between beginBatch and endBatch, then
 * draws it through an index table built once in the constructor. Vertices are interleaved as x, y,
 * u, v, so endBatch points both GL arrays into the same buffer at different offsets.
 */
package jp.co.gartelor.takami.spline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Batches the brush stamps of a stroke replay: each drawSprite adds one textured quad, w x h,
 * centred on (x, y) and turned by angle degrees about its centre, as BrushObject.drawGL stamps it;
 * endBatch draws the whole batch with one glDrawElements, using the texture and colour the caller
 * has bound. The vertex and texture-coordinate client states must be enabled.
 */
public class SpriteBatcher {

	/** x, y, u, v per vertex. */
	private static final int VERTEX_FLOATS = 4;
	/**
	 * Bytes per vertex, four floats of four bytes each, so 16; GL uses it as the step from one
	 * interleaved vertex to the next.
	 */
	private static final int STRIDE = VERTEX_FLOATS * 4;

	private FloatBuffer vertices;
	private ShortBuffer indices;
	private final float[] quad = new float[4 * VERTEX_FLOATS];
	private int count;

	public SpriteBatcher(int maxSprites) {
		// Four vertices of 16 bytes per sprite, so maxSprites 100 needs 6400 bytes; the GL pointer
		// calls read direct, native-order buffers.
		ByteBuffer vb = ByteBuffer.allocateDirect(maxSprites * 4 * STRIDE);
		vb.order(ByteOrder.nativeOrder());
		vertices = vb.asFloatBuffer();
		ByteBuffer ib = ByteBuffer.allocateDirect(maxSprites * 6 * 2);
		ib.order(ByteOrder.nativeOrder());
		indices = ib.asShortBuffer();
		for (int i = 0; i < maxSprites; i++) {
			short v = (short) (i * 4);
			// Two triangles per quad share corners 0 and 2, so sprite 1 gives 4,5,6,6,7,4; the
			// cast to short holds these numbers only while maxSprites * 4 fits in a short.
			indices.put(new short[] { v, (short) (v + 1), (short) (v + 2), (short) (v + 2), (short) (v + 3), v });
		}
		// Flip sets the limit to the indices written, so the whole table reads from position 0.
		indices.flip();
	}

	public void beginBatch() {
		count = 0;
		vertices.clear();
	}

	public void drawSprite(float x, float y, float w, float h, float angle) {
		float rad = (float) Math.toRadians(angle);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float hw = w / 2f;
		float hh = h / 2f;
		// Corners in the order and with the texture coordinates of TextureObject's quad.
		corner(0, -hw, -hh, cos, sin, x, y, 0f, 1f);
		corner(1, hw, -hh, cos, sin, x, y, 1f, 1f);
		corner(2, hw, hh, cos, sin, x, y, 1f, 0f);
		corner(3, -hw, hh, cos, sin, x, y, 0f, 0f);
		vertices.put(quad);
		count++;
	}

	/**
	 * Rotates the offset (cx, cy) about the centre and adds it; at angle 90, corner (-hw, -hh)
	 * lands at (x + hh, y - hw).
	 */
	private void corner(int i, float cx, float cy, float cos, float sin, float x, float y, float u, float v) {
		int at = i * VERTEX_FLOATS;
		quad[at] = x + cx * cos - cy * sin;
		quad[at + 1] = y + cx * sin + cy * cos;
		quad[at + 2] = u;
		quad[at + 3] = v;
	}

	public void endBatch(GL10 gl) {
		if (count == 0) {
			return;
		}
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, STRIDE, vertices);
		// Texture coordinates start two floats into each vertex, and the pointer is taken from the
		// buffer's current position.
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, vertices);
		indices.position(0);
		// Six indices per quad; count is reset afterwards, so a second endBatch with no drawSprite
		// in between draws nothing.
		gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indices);
		count = 0;
	}

	public void destory() {
		vertices = null;
		indices = null;
	}
}
