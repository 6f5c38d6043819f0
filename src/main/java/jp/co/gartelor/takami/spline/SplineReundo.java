/*
 * Undo/redo buffer of drawn lines. The inherited undoBuffer is an ordered map keyed by step
 * number. Pushing a step first frees room by dropping USER_SIZE of the oldest entries, then
 * discards every entry at or after the new key, which removes the redo tail. outputString turns
 * the stored lines into rows of "x,y,angle" strings.
 */
package jp.co.gartelor.takami.spline;

import java.io.Serializable;
import java.util.List;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

import org.json.JSONArray;

public class SplineReundo<T> extends MyReunDoBuffer<T> implements Serializable{
    private static final long serialVersionUID = 1L;
    public final int USER_SIZE;
    public SplineReundo(int max,int userSize) {
        super(max);
        USER_SIZE=userSize;
    }

    /**
     * Example: keys 0..9 are stored and key 5 is pushed, so keys 5..9 are removed and the new
     * value is stored at 5.
     */
    @Override
    public void push(Integer key, T value) {

        if(!undoBuffer.isEmpty()){
            dropOldestIfFull();
            dropKeysFrom(key);
        }

        super.push(key, value);

    }

    private void dropOldestIfFull(){
        // Trimming starts when adding one more entry would reach MAX_BUFFER_SIZE; with a maximum
        // of 10, a size of 9 triggers it.
        if(undoBuffer.size()+1>=MAX_BUFFER_SIZE){
            for(int i=0;i<USER_SIZE;i++){
                undoBuffer.remove(undoBuffer.firstKey());
            }
        }
        MyLog.d("redo", "size" + undoBuffer.size());
    }

    private void dropKeysFrom(int nowKey){
        final int lastKey=undoBuffer.lastKey();

        for(int i=nowKey;i<=lastKey;i++){
            undoBuffer.remove(i);
        }
    }

    @Override
    public void remove(Integer key) {
        undoBuffer.remove(key);
    }
    public SplineReundo<T> indexCopy(int indexCount) {
        SplineReundo<T> clon=new SplineReundo<T>(MAX_BUFFER_SIZE,USER_SIZE);
        if(!undoBuffer.isEmpty()){
            clon.undoBuffer.putAll(undoBuffer);
        }

        return clon;
    }
    /**
     * Produces one row per entry, holding one "x,y,angle" string per point. buffer_index counts
     * entries up from firstKey and stops at indexCount, so it tracks the real keys only when they
     * are consecutive; rows after the stop stay null.
     */
    public String[][] outputString(int indexCount){
        String[][] str=new String[undoBuffer.size()][];

        if(undoBuffer.isEmpty())return str;
        int buffer_index=undoBuffer.firstKey();
        int pos=0;

        for(final T t:undoBuffer.values()){
            if(buffer_index>=indexCount)break;

            final LineSet line=(LineSet) t;
            final List<SplineRenderer.DrawPoint> points=line.getPoints();

            final String[] ss=str[pos];

            final String[] strs=new String[points.size()];
            int p_index=0;

            for(final SplineRenderer.DrawPoint p:points){


                float x=p.point.x;
                float y=p.point.y;
                float angle=p.angle;

                strs[p_index++]=x+","+y+","+angle;
            }
            str[pos]=strs;

            buffer_index++;
            pos++;
        }

        return str;
    }
    public JSONArray outputJson(int indexCount){
        return null;
    }
}
