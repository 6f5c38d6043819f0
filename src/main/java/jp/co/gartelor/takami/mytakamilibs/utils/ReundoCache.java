/*
 * Keeps undo/redo history on two stacks: the current state is the top of the undo stack, or is
 * held in tmp after an undo, with older states below. Entries dropped by add or release go to
 * releaseObject, except the oldest entry evicted past cacheLimit, which add returns to the caller.
 * Example: after adding A, B and C, undo returns B (redo [C], undo [A]), a second undo returns A,
 * and redo returns B with undo [A, B].
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import java.util.Stack;

/** Undo / Redo デフォルト処理　*/
public abstract class ReundoCache<T> {

    private Stack<T> undoCache;

    private Stack<T> redoCache;

    private int cacheLimit;

    private T tmp;

    public ReundoCache(final int limit) {

        undoCache = new Stack<T>();
        redoCache = new Stack<T>();
        cacheLimit = limit;

    }

    public T add(T data) {

        removeRedoCache();
        // The state last returned by undo goes back under the new entry.
        if (tmp != null) {
            undoCache.push(tmp);
            tmp = null;
        }

        // With cacheLimit 3 and [A, B, C], adding D evicts and returns A, leaving [B, C, D].
        T removed = undoCache.size() >= cacheLimit ? undoCache.remove(0) : null;

        undoCache.push(data);

        return removed;

    }

    public T redo() {

        T redo = null;

        if (redoCache.isEmpty() == false) {

            if (tmp != null) {
                undoCache.push(tmp);
                tmp = null;
            }
            redo = redoCache.pop();
            undoCache.push(redo);
        }

        return redo;

    }



    public T undo() {

        T dirty = null;

        if (undoCache.isEmpty() == false) {

            // With no state held in tmp (none undone, or a redo put it back), the current state
            // is the top of the undo stack.
            if (tmp == null) {
                // A lone entry is the oldest state, so there is nothing to undo and null is
                // returned.
                if (undoCache.size() != 1) {
                    T c = undoCache.pop();
                    dirty = undoCache.pop();
                    redoCache.push(c);
                    tmp = dirty;
                }
            } else {
                redoCache.push(tmp);
                dirty = undoCache.pop();
                tmp = dirty;

            }

        }

        return dirty;

    }


    public void release() {

        for (T cache : undoCache) {
            releaseObject(cache);
        }
        undoCache.clear();

        for (T cache : redoCache) {
            releaseObject(cache);
        }
        redoCache.clear();

        if (tmp != null) {


            releaseObject(tmp);
        }

    }

    public boolean isUndoEmpty() {
        return undoCache.isEmpty();
    }


    public boolean isRedoEmpty() {
        return redoCache.isEmpty();
    }


    private void removeRedoCache() {

        for (T cache : redoCache) {
            releaseObject(cache);
        }
        redoCache.clear();

    }


    /**
     * Returns the live stack, iterated oldest first, without the state held in tmp.
     */
    public Iterable<T> getUndoCache() {
        return undoCache;
    }


    /**
     * インスタンス開放を行う
     * */
    abstract public void releaseObject(T obj);



}
