/*
 * Keeps an undo list and a redo list of snapshots. push adds to undo and empties redo, undo moves
 * the newest undo entry to the front of redo and returns the entry before it, and redo moves it
 * back. After each push the undo list holds at most MAX_BUFFER_SIZE entries, with the oldest
 * dropped first.
 */
package jp.co.gartelor.takami.spline;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

/**
 * ReUndo Memoリスト管理クラス|
 *
 * @param <T>
 *            ArrayListのジェネリクス
 */
public class ReunDoBuffer<T> {

    /** undoリスト */
    protected List<T> undoBuffer = new ArrayList<T>();

    /** redoリスト */
    protected List<T> redoBuffer = new ArrayList<T>();

    /** バッファーできる最大個数(指定値 + 1) **/
    public final int MAX_BUFFER_SIZE ;

    public ReunDoBuffer() {

        // 元の値 + 1個分の容量を準備する
        MAX_BUFFER_SIZE = 51;
    }

    /**
     * コンストラクタ(バッファー個数を指定)
     *
     * @param bufferSize
     *            バッファーできる個数
     */
    public ReunDoBuffer(final int bufferSize) {

        // 元の値 + 1個分の容量を準備する
        this.MAX_BUFFER_SIZE = bufferSize + 1;
    }

    /**
     * バッファーの末尾にPush(追加)する|キャッシュ制限有|
     *
     * @param t
     *            Undoバッファーに加えるもの
     */
    public void push(T t) {

        // A new state drops any redo branch, since those entries no longer follow from the current
        // one.
        undoBuffer.add(t);
        redoBuffer.clear();

        final int bufferSize = undoBuffer.size();

        MyLog.d("index",""+bufferSize);

        // limitカウント以上なら一段シフトする
        if (bufferSize > MAX_BUFFER_SIZE) {

            // 一段シフトする
            arrangement();
        }
    }

    public int getBuffeSize(){
        return undoBuffer.size();
    }

    /**
     * バッファーをクリアする
     */
    public void release() {
        undoBuffer.clear();
        redoBuffer.clear();
    }

    /**
     * Redo、データを取得し、データをundoにも追加(ReundoMemo管理用)
     *
     * @return redoバッファー
     */
    public T redo() {

        // An empty redo list throws IndexOutOfBoundsException; isBufferEnd reports that case
        // beforehand.
        undoBuffer.add(redoBuffer.get(0));
        final T buffer = redoBuffer.get(0);
        redoBuffer.remove(0);
        return buffer;
    }

    /**
     * Undo、末尾データを取得(redoに追加、ReundoMemo管理用)
     *
     * @return Undoバッファー
     */
    public T undo() {

        // The last entry is the current state, so undo returns the one before it: [A,B,C] becomes
        // [A,B] with redo [C] and returns B. It needs two entries; with one, get(-1) throws after
        // the entry has already moved to redo, and isBufferTop reports that case.
        final int lastIndex = undoBuffer.size() - 1;
        if (lastIndex < 0) {
            throw new IllegalArgumentException();
        }

        redoBuffer.add(0, undoBuffer.get(lastIndex));
        undoBuffer.remove(lastIndex);
        return undoBuffer.get(lastIndex - 1);
    }

    /**
     * 末尾データのみコピーする(バッファーには追加しない)
     */
    public T copy() {

        return !undoBuffer.isEmpty() ? undoBuffer.get(undoBuffer.size() - 1)
                : null;
    }

    /**
     * Undo、末尾データを取得(バッファーから余分な情報は削除する)
     *
     * @return Undoバッファー
     */
    public T noStackUndo() {

        final T buffer = undo();
        // Drops the entry that undo just stored, so this step cannot be redone.
        redoBuffer.remove(0);

        return buffer;
    }

    public boolean isBufferTop(){
        return undoBuffer.size() == 1;
    }

    public boolean isBufferEnd(){
        return redoBuffer.size() == 0;
    }

    /**
     * 1段シフトする(先頭を削除する)
     */
    private void arrangement() {
        undoBuffer.remove(0);

    }
}
