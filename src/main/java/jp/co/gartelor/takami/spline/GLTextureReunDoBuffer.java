/*
 * An undo/redo buffer whose entries are GL texture ids, so T must be Integer. A push deletes every
 * redo texture and, once the size limit is exceeded, the oldest undo texture, which frees GL
 * memory for each discarded entry. Calls must run on the thread that owns the GL context.
 */
package jp.co.gartelor.takami.spline;

import javax.microedition.khronos.opengles.GL10;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

public class GLTextureReunDoBuffer<T> extends ReunDoBuffer<T> {

	private GL10 mGL;

	public GLTextureReunDoBuffer(int bufferSize, GL10 gl) {
		super(bufferSize);
		mGL = gl;
	}

	@Override
	public void push(T t) {
		undoBuffer.add(t);
		// リドゥ用のバッファをクリア
		for (T r : redoBuffer) {
			mGL.glDeleteTextures(1, new int[]{(Integer) r}, 0);
		}
		redoBuffer.clear();
		int num = undoBuffer.size();
		MyLog.d("index", ""+num);
		/* アンドゥ用のバッファがMAX_BUFFER_SIZEを超えていたら */
		if(num > MAX_BUFFER_SIZE){
			// アンドゥ用のバッファを一つ削除
			arrangement();
		}
	}

	private void arrangement() {
		// The oldest entry sits at index 0, so a push over the limit removes exactly one texture.
		int id = (Integer) undoBuffer.get(0);

		mGL.glDeleteTextures(1, new int[]{id}, 0);

		undoBuffer.remove(0);
	}


}
