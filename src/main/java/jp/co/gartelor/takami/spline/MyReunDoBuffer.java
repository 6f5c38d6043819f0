package jp.co.gartelor.takami.spline;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * ReUndo Memoリスト管理クラス|
 *
 * @param <T>
 *            バッファーに保持する値の型
 */
public class MyReunDoBuffer<T> implements Serializable{

    /**
     * Serializable, so the TreeMap contents are written with it and T must be serializable too.
     */
    private static final long serialVersionUID = 1L;

    /** バッファーできる最大個数 **/
    public final int MAX_BUFFER_SIZE;

    /** undoリスト(キャシュを足す場合はTreeMap) */
    protected TreeMap<Integer, T> undoBuffer;

    /**
     * コンストラクタ(バッファー個数を指定)
     * @param bufferSize
     *            バッファーできる個数
     */
    public MyReunDoBuffer(int bufferSize) {
        this.MAX_BUFFER_SIZE = bufferSize;
        this.undoBuffer = new TreeMap<Integer, T>();
    }

    /**
     * バッファーにPush(追加)する|キャッシュ制限有|
     *
     * @param key
     *            キー
     * @param value
     *            Undoバッファーに加えるもの
     */
    public void push(final Integer key, final T value) {

        // When full, the lowest key is evicted before inserting, even if the key being pushed is
        // already present and nothing needed to go.
        if (undoBuffer.size() >= MAX_BUFFER_SIZE) {
            undoBuffer.remove(undoBuffer.firstKey());
        }
        // Removing first makes a re-push of an existing key replace its value rather than add a
        // second entry.
        undoBuffer.remove(key);
        undoBuffer.put(key, value);
    }

    public int getBuffeSize() {
        return undoBuffer != null ? undoBuffer.size() : 0;
    }

    /**
     * 指定したキーのデータを削除する
     */
    public void remove(Integer key) {
        undoBuffer.remove(key);
    }

    /**
     * バッファーをクリアする
     */
    public void release() {
        undoBuffer.clear();
    }

    /**
     * データを取得する。
     *
     * @return Undo or Redoバッファー
     */
    public T get(Integer key) {
        return undoBuffer.get(key);
    }

    /**
     * 末尾データのみコピーする(バッファーには追加しない)
     */
    public T copy() {

        // This looks up the highest key, so it returns the newest entry whatever the keys are.
        return !undoBuffer.isEmpty() ? undoBuffer.get(undoBuffer.lastKey())
                : null;
    }

    public boolean isBufferTop() {
        return undoBuffer.size() == 1;
    }
}
