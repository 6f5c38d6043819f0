/*
 * Holds a textured quad for OpenGL ES 1.x. The constructor fills a direct native-order vertex
 * buffer and an index buffer once, and subclasses call drawGL to point GL at them and draw two
 * triangles.
 */
package jp.co.gartelor.takami.myopengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class TextureObject {

    /**
     * Bytes per vertex: two position floats plus two texture-coordinate floats at 4 bytes each,
     * giving a 16-byte stride.
     */
    protected static final int VERTEX_SIZE = (2 + 2) * 4;
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;

    public TextureObject(int tw, int th) {
        // 頂点の設定
        ByteBuffer vbb = ByteBuffer.allocateDirect(4 * VERTEX_SIZE);
        // Four vertices of 16 bytes need 64 bytes, and native byte order lets GL read the floats
        // directly from this buffer.
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();

        // The quad spans (0,0) to (tw,th); u runs from 1 at x=0 to 0 at x=tw, so the texture
        // appears mirrored horizontally.
        float vtx[] = {
            0f, 0f,     1f, 0f, // 左下
            tw, 0f,     0f, 0f, // 右下
            tw, th,     0f, 1f, // 右上
            0f, th,     1f, 1f  // 左上
        };
        vertexBuffer.put(vtx);
        ((Buffer) vertexBuffer).flip();

        // 順番
        short vtxIdx[] = {0, 1, 2, 2, 3, 0};
        // Indices 0,1,2 and 2,3,0 split the quad into two triangles sharing the diagonal from
        // vertex 0 to vertex 2.
        ByteBuffer ibb = ByteBuffer.allocateDirect(vtxIdx.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(vtxIdx);
        ((Buffer) indexBuffer).flip();

    }

    protected void drawGL(GL10 gl) {

        ((Buffer) vertexBuffer).position(0);
        // Position is reset to 0 because each draw leaves it at 2 for the texture-coordinate
        // pointer.
        gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertexBuffer);

        ((Buffer) vertexBuffer).position(2);
        // Float position 2 is byte offset 8, where the texture coordinates start; with the 16-byte
        // stride, both pointers read the same interleaved buffer.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE, vertexBuffer);


        // Draws 6 indices; the vertex and texture-coordinate client arrays must be enabled on the
        // context for these pointers to be used.
        gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
    }
}
