/*
 * Undo history indexed by position, the key of the current state, with keys running upward from 1.
 * undo and redo only move position, without bounds checks, so isTop and isLast tell when to stop.
 */
package jp.co.gartelor.takami.spline;

public class SplineBuffer<T> extends MyReunDoBuffer<T> {

    private static final long serialVersionUID = 1L;

    int position;

    public SplineBuffer(final int maxSize) {
        super(maxSize);
    }

    public void push(T value){

        // Keys from the new position upward form a redo branch and are dropped: keys 1 to 5 at
        // position 3 become 1 to 3, plus the new entry at 4.
        position ++;
        if(!undoBuffer.isEmpty()){
            final int last = undoBuffer.lastKey();
            for(int i = position; i <= last; i ++){

                super.remove(i);
            }
        }

        super.push(position, value);
    }

    public T pushAndRemove(T value){

        T top = null;
        if(!undoBuffer.isEmpty()){
            final int firstKey = undoBuffer.firstKey();
            // With MAX_BUFFER_SIZE 3, keys 1 to 3 and position 3: 4 - 1 = 3, so key 1 is removed
            // and returned for the caller to free.
            if((position + 1) - firstKey >= MAX_BUFFER_SIZE){

                top = undoBuffer.remove(undoBuffer.firstKey());
            }
        }

        this.push(value);
        return top;
    }

    public boolean isTop(){

        if(undoBuffer.isEmpty()){
            return false;
        } else {

            int top = undoBuffer.firstKey();
            return top - 1 >= position;
        }
    }

    public boolean isLast(){

        if(undoBuffer.isEmpty()){
            return true;
        } else {

            final int last = undoBuffer.lastKey();
            return position >= last;
        }
    }

    public void undo(){
        position --;
    }

    public void redo(){
        position ++;
    }

    public T get(int key){
        return super.get(key);
    }

    @Override
    public void release() {
        super.release();
        // The next push then stores under key 1.
        position = 0;
    }

    public int getPosition(){
        return position;
    }

    public int getFirstKey(){
        return undoBuffer.isEmpty() ? -1 : undoBuffer.firstKey();
    }
}
