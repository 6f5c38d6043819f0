/*
 * Turns touch gestures into brush strokes drawn with OpenGL onto an off-screen canvas, and shows
 * that canvas with pan and zoom. The MultiTouchGesture callbacks (onDown, onScroll, onSingleUP)
 * collect spline control points, SplineLogic.seekSpline turns them into DrawPoint lists, and each
 * list is both queued in drawPoints and added to the LineSet of the current stroke. On touch-up
 * the finished stroke is pushed into mBufferLine at cachePosition, which serves as the undo/redo
 * history. On the render side, drawOffScreenCanvas stamps queued points or replays stored strokes,
 * and drawOnScreenCanvas applies the mMatrix transform and shows the result. mDrawType and tool,
 * shared between the touch callbacks and the draw methods, pick the branch each frame takes.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.gartelor.takami.mytakamilibs.utils.MemoryCheck;
import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

public class SplineRenderer extends MyRenderer implements MultiTouchGesture.OnMultiTouchListener, MultiTouchGesture.OnSimpleGestureListener
{
    private static final String TAG="SplineREnderer";
    /**
     * Gates only the timing logs in onTouch and drawOnScreenCanvas; the other MyLog calls in this
     * class run regardless.
     */
    private static boolean DEBUG_MODE=false;

    /**
     * Selects the branch in offScreenToolDraw and drawOnScreenTool; Clear, Undo and Redo are
     * one-frame states that drawOnScreenTool sets back to Brush.
     */
    private SplineCanvas.Tool tool;
    /**
     * Chooses the render path per frame: Tool for drawing, Canvas for pan/zoom, Resume for replay
     * after onResume, Save for a pixel export.
     */
    private SplineCanvas.Tool.DrawType mDrawType;
    private MultiTouchGesture.TouchEventType touchEventTyep;
    /**
     * Control points of the stroke in progress, in canvas coordinates; onDown clears the list, and
     * each scroll or up event appends to it and passes the whole list to seekSpline.
     */
    private List<SplineLogic.SplinePoint> touchPoints;

    /**
     * Queue of point lists filled by the touch callbacks; offScreenToolDraw takes lists from the
     * front and removes them once stamped.
     */
    private List<List<DrawPoint>> drawPoints;
    private int brushNum;

    private BrushObject brush;

    /**
     * Last touch position in view units (divided by viewScale but not mapped through the matrix);
     * the Spuit marker is drawn here.
     */
    private int x;
    private int y;

    /**
     * Set by onMultiDown so the Canvas branch of drawOffScreenCanvas redraws the off-screen canvas
     * once, then cleared.
     */
    private boolean canvasFlg;

    private MatrixSimlation mMatrix;

    /**
     * Running scale and offset tracked beside mMatrix; onMultiTap compares them to 1, 0 and 0 to
     * tell whether the view is reset, and onPinch clamps the scale to 0.5..30.
     */
    private float mScale=1.0f;
    private float mX=0.0f;
    private float mY=0.0f;

    /**
     * Transform stored by onMultiTap before a reset, so the next multi-tap can restore it.
     */
    private float saveScale=1.0f;
    private float saveX=0.0f;
    private float saveY=0.0f;

    /**
     * Stroke being built between onDown and onSingleUP; onSingleUP reads it, so a down event must
     * come first.
     */
    private LineSet mLine;
    private MultiTouchGesture.TouchEventType flgTouch;
    /**
     * One entry per finished stroke, holding the cachePosition after the push; drawOnScreenTool
     * consumes one entry per frame.
     */
    private ArrayList<Integer> drawFlgs;

    /**
     * Sprite capacity of the batcher; the replay loops flush every spriteSize - 50 = 950 sprites
     * to stay below it.
     */
    private final int spriteSize=1000;
    private SpriteBatcher mBatcher;

    private SplineCanvas.SplineCallback mCallback;


    public SplineRenderer(Context c)
    {
        // Passes -1 as the background argument.
        this(c,-1);
    }

    public SplineRenderer(Context c,int background)
    {
        super(c,background);
        time=SystemClock.currentThreadTimeMillis();
        time2=SystemClock.currentThreadTimeMillis();
        tool=SplineCanvas.Tool.Brush;
        mDrawType=tool.getType();
        gesture=new MultiTouchGesture(c);
        gesture.setOnMultiTouchListener(this);
        gesture.setSimpleGestureListener(this);
        touchPoints=new ArrayList<SplineLogic.SplinePoint>();
        drawPoints=new ArrayList<List<DrawPoint>>();
        // The Context must implement SplineCanvas.SplineCallback, or this cast throws
        // ClassCastException.
        mCallback=(SplineCanvas.SplineCallback)c;

        mMatrix=new MatrixSimlation();
        mBatcher=new SpriteBatcher(spriteSize);
        drawFlgs=new ArrayList<Integer>();
    }

    @Override
    public void onResume(){mDrawType= SplineCanvas.Tool.DrawType.Resume;}

    @Override
    public void setBurshSet(BrushSet brush) {brushNum=brush.brushNum;}

    @Override
    public void toolChange(SplineCanvas.Tool selectTool)
    {
        this.tool=selectTool;
        // Only Brush and Eraser change the BrushObject mode; any other tool keeps the current
        // mode.
        if(tool ==SplineCanvas.Tool.Brush)BrushObject.brushMode();
        else if(tool ==SplineCanvas.Tool.Eraser)BrushObject.eareseMode();
    }

    @Override
    public void onDestory()
    {
        // Lets the parent release its resources before the callback and matrix are dropped.
        super.onDestory();
        mCallback=null;
        mMatrix=null;
        mBatcher.destory();
    }

    @Override
    public void toolToggle()
    {
        // Cycles Brush → Spuit → Eraser → Brush. Entering Spuit centres the marker in the view,
        // and the other steps switch the BrushObject mode to match.
        switch (tool){
            case Brush:
                tool = SplineCanvas.Tool.Spuit;
                this.x = viewWidth / 2;
                this.y = viewHeight / 2;
                break;
            case Spuit:
                tool = SplineCanvas.Tool.Eraser;
                BrushObject.eareseMode();
                break;
            case Eraser:
                tool = SplineCanvas.Tool.Brush;
                BrushObject.brushMode();
                break;
            default:
                tool= SplineCanvas.Tool.Brush;break;
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {}

    @Override
    public void setColor(int r, int g, int b, float a)
    {
        // The alpha is passed first, then the red, green and blue ints.
        BrushObject.setColor2(a,r,g,b);
    }

    long time2;
    long time;
    @Override
    public boolean onTouch(MotionEvent event)
    {
        if(DEBUG_MODE)
        {
            long nowtime=SystemClock.currentThreadTimeMillis();
            long elapsed=nowtime-time;
            if(elapsed>9)MyLog.d(TAG, "touchTime=" + elapsed);
            time=nowtime;
        }

        // Events are ignored, and reported as not consumed, until the first Resume frame sets
        // initFinish.
        if(initFinish)gesture.onTouchEvent(event);
        return initFinish;
    }

    @Override
    public void setBrushSize(float size){BrushObject.setSize(size);}

    @Override
    protected void clearCanvas(int color)
    {
        // Besides clearing the surface, this wipes the whole stroke history and both pixel
        // buffers' positions, so undo and redo start empty.
        super.clearCanvas(color);
        mDrawType= SplineCanvas.Tool.DrawType.Tool;
        touchPoints.clear();
        drawPoints.clear();

        cachePosition=0;

        mBufferLine.release();
        drawFlgs.clear();
        // clear() rewinds each buffer to 0 and restores its full limit; it does not clear the
        // pixel data.
        pixelBuffer.clear();
        undoBuffer.clear();
        cacheCount=0;
        cacheMin=0;
        // Resets the snapshot threshold to its starting value.
        cachePass=CACHE_SIZE;
        // Reports the emptied history to the callback with both flags true.
        mCallback.cachePosition(true,true);
    }

    @Override
    public void changeBrushType(int num)
    {
        // An index at or above the brush count falls back to the last brush; with 3 brushes, num 5
        // becomes 2.
        num=(brushs.size()>num)?num:(brushs.size()-1);
        brush=brushs.get(num);
        brushTexture= brush.getTextureId();
        brushNum=num;
    }

    @Override
    public void undo()
    {
        // Steps back one stroke, with a floor of 0. The Undo frame then clears and replays strokes
        // 0..cachePosition-1.
        cachePosition--;
        tool= SplineCanvas.Tool.Undo;
        mDrawType= SplineCanvas.Tool.DrawType.Tool;
        if(0>cachePosition)cachePosition=0;
        if(DEBUG_MODE)MyLog.d(TAG,"undo="+cachePosition+","+cacheMin);
        // The first flag is false only while strokes above cacheMin remain; for example,
        // cachePosition 12 → 11 with cacheMin 2 reports (false,false).
        if(0!=cachePosition&&cachePosition>cacheMin)mCallback.cachePosition(false,false);
        else mCallback.cachePosition(true,false);

    }

    @Override
    public void redo()
    {
        // The Redo frame replays only the stroke at the new cachePosition-1.
        cachePosition++;
        tool= SplineCanvas.Tool.Redo;
        mDrawType= SplineCanvas.Tool.DrawType.Tool;
        // The second flag turns true once the position reaches cacheCount; for example, cacheCount
        // 5 and position 4 → 5 reports (false,true).
        if(cachePosition>=cacheCount)mCallback.cachePosition(false,true);
        else mCallback.cachePosition(false,false);
    }

    @Override
    void drawOffScreenCanvas(GL10 gl)
    {
        // Start time for the drawInterval log in drawOnScreenCanvas.
        time2=SystemClock.currentThreadTimeMillis();

        switch (mDrawType)
        {
            case Tool:
                offScreenToolDraw(gl);
                break;
            case Canvas:
                // Redraws only on the first frame after a multi-touch down, not on every pan or
                // zoom frame.
                if(canvasFlg)
                {
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
                    gl.glLoadIdentity();
                    //ズレ解消
                    gl.glTranslatef(0f, (oriViewHeight - viewHeight) / 2, 0f);
                    gl.glScalef(1f / viewScale, 1f / viewScale, 1f);
                    bacheDraw(gl);
                    canvasFlg=false;
                }
                break;
            case Resume:
                super.drawBackground(gl);
                // Saved lines, when present, are replayed once and cleared; without them the
                // stroke history is replayed instead.
                if(mSaveLine!=null)
                {
                    for(int i=0;i<mSaveLine.size();i++)
                    {
                        LineSet lines=mSaveLine.get(i);
                        if(lines!=null)
                        {
                            float size = lines.getSize();
                            // Colours are multiplied by alpha squared, giving premultiplied
                            // values; alpha 0.5 gives 0.25, so pure red becomes (0.25, 0, 0,
                            // 0.25).
                            float c_alpha = lines.getAlpha()*lines.getAlpha();
                            MyLog.d(TAG, "saveAlpah" + c_alpha);

                            int brushTexture1 = brushs.get(lines.getBrushNum()).getTextureId();
                            gl.glBindTexture(GL10.GL_TEXTURE_2D, brushTexture1);
                            if (lines.isErase()) {
                                float[] e_c = BrushObject.getEraseColors();
                                gl.glColor4f(e_c[0], e_c[1], e_c[2], e_c[3]);
                            } else {
                                gl.glColor4f(lines.getRed() * c_alpha, lines.getGreen() * c_alpha, lines.getBlue() * c_alpha, c_alpha);
                            }

                            mBatcher.beginBatch();
                            int len = lines.getPoints().size();
                            for (int j = 0; j < len; j++) {
                                // At j = 950, 1900, … the current batch is drawn and a new one
                                // started, so one batch never exceeds the 1000-sprite capacity.
                                if (j % (spriteSize - 50) == 0 && j > 0) {
                                    mBatcher.endBatch(gl);
                                    mBatcher.beginBatch();
                                }
                                DrawPoint p = lines.getPoints().get(j);
                                mBatcher.drawSprite(p.point.x, p.point.y, size , size , p.angle);
                            }
                            mBatcher.endBatch(gl);
                        }
                    }
                    // Resets the tint to white so later textured draws are not coloured by the
                    // last line.
                    gl.glColor4f(1f, 1f, 1f, 1f);
                    // Emptying the list stops later Resume frames from replaying it; the on-screen
                    // Resume branch then captures the pixels and nulls mSaveLine.
                    mSaveLine.clear();
                }
                else
                {
                    bacheDraw(gl);
                }
                break;

        }
    }

    private void offScreenToolDraw(GL10 gl)
    {
        switch (tool)
        {
            case Brush:
            case Eraser:
                // Falls back to the parent's brushNum when changeBrushType has not yet picked a
                // brush.
                if (brush==null)
                {
                    brush=brushs.get(super.brushNum);
                    brushTexture= brush.getTextureId();
                }
                gl.glBindTexture(GL10.GL_TEXTURE_2D, brushTexture);

                if(tool == SplineCanvas.Tool.Eraser) gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
                else gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
                // The count is taken once, so the loop handles only the lists queued when the
                // frame began; each pass stamps and removes the head list.
                int len=drawPoints.size();
                for(int i=0;i<len;i++)
                {
                    List<DrawPoint> points=drawPoints.get(0);
                    if(points!=null)
                    {
                        // Points are already in canvas coordinates, so they are stamped with no
                        // transform.
                        gl.glLoadIdentity();
                        for(DrawPoint p : points)
                        {
                            brush.drawGL(gl, p.point.x, p.point.y, p.angle);
                        }
                        drawPoints.remove(0);
                    }
                }
                break;
            // Rebuilds the background texture and redraws it under the off-screen offset and
            // scale.
            case Clear:
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
                super.deleteBackgroundTexture(gl);
                super.drawBackground(gl);
                bufferDraw(gl);
                break;
            case Redo:
                // Earlier strokes are still on the canvas, so only the redone stroke is drawn on
                // top; with cachePosition 4 this replays index 3.
                bacheDraw(gl,cachePosition-1);
                break;
            case Undo:
                // Removed strokes have to disappear, so the canvas is cleared and everything below
                // cachePosition is drawn again over the background.
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
                bacheDraw(gl);
                break;
        }
    }

    private void bacheDraw(GL10 gl)
    {
        super.drawBackground(gl);
        // cachePosition is an exclusive bound: strokes at or above it are redo entries and are not
        // drawn.
        for(int i=0;i<cachePosition;i++)
        {
            LineSet lines=mBufferLine.get(i);
            if(lines!=null)
            {
                MyLog.d(TAG,"bacher!!!"+i);
                float size = lines.getSize();
                float c_alpha = lines.getAlpha()*lines.getAlpha();

                int brushTexture = brushs.get(lines.getBrushNum()).getTextureId();
                gl.glBindTexture(GL10.GL_TEXTURE_2D, brushTexture);
                if (lines.isErase())
                {
                    float[] e_c = BrushObject.getEraseColors();
                    gl.glColor4f(e_c[0], e_c[1], e_c[2], e_c[3]);
                }
                else
                {
                    gl.glColor4f(lines.getRed() * c_alpha, lines.getGreen() * c_alpha, lines.getBlue() * c_alpha, c_alpha);
                }

                mBatcher.beginBatch();
                int len = lines.getPoints().size();
                for (int j = 0; j < len; j++) {
                    if(j %(spriteSize-50)==0 && j > 0) {
                        mBatcher.endBatch(gl);
                        mBatcher.beginBatch();
                    }

                    DrawPoint p=lines.getPoints().get(j);
                    mBatcher.drawSprite(p.point.x, p.point.y, size, size, p.angle);
                }
                mBatcher.endBatch(gl);
            }
        }
        gl.glColor4f(1f,1f,1f,1f);
    }

    /**
     * Same replay as the full version, but it starts at start and draws no background, so it adds
     * to whatever is already on the canvas.
     */
    private void bacheDraw(GL10 gl,int start)
    {
        for(int i=start;i<cachePosition;i++)
        {
            LineSet lines=mBufferLine.get(i);
            if(lines!=null)
            {
                MyLog.d(TAG,"bacher!!!"+i);
                float size = lines.getSize();
                float c_alpha = lines.getAlpha()*lines.getAlpha();

                int brushTexture = brushs.get(lines.getBrushNum()).getTextureId();
                gl.glBindTexture(GL10.GL_TEXTURE_2D, brushTexture);
                if (lines.isErase())
                {
                    float[] e_c = BrushObject.getEraseColors();
                    gl.glColor4f(e_c[0], e_c[1], e_c[2], e_c[3]);
                }
                else
                {
                    gl.glColor4f(lines.getRed() * c_alpha, lines.getGreen() * c_alpha, lines.getBlue() * c_alpha, c_alpha);
                }

                mBatcher.beginBatch();
                int len = lines.getPoints().size();
                for (int j = 0; j < len; j++)
                {
                    if (j % (spriteSize - 50) == 0 && j > 0)
                    {
                        mBatcher.endBatch(gl);
                        mBatcher.beginBatch();
                    }

                    DrawPoint p = lines.getPoints().get(j);
                    mBatcher.drawSprite(p.point.x, p.point.y, size, size, p.angle);
                }
                mBatcher.endBatch(gl);
            }
        }
        gl.glColor4f(1f,1f,1f,1f);
    }

    private void bufferDraw(GL10 gl)
    {
        //ズレ解消
        gl.glLoadIdentity();
        gl.glTranslatef(0f,(oriViewHeight-viewHeight)/2,0f);
        gl.glScalef(1f / viewScale, 1f / viewScale, 1f);

        super.drawBackground(gl);
    }

    @Override
    void drawOnScreenCanvas(GL10 gl)
    {
        // The pan and zoom from mMatrix apply to every branch below.
        float x=mMatrix.getX();
        float y=mMatrix.getY();
        float scale=mMatrix.getScale();
        gl.glTranslatef(x, y, 0f);
        gl.glScalef(scale, scale, 1f);

        switch (mDrawType)
        {
            case Tool:
                drawOnScreenTool(gl);
                break;
            case Canvas:
                super.drawBackground(gl);
                super.draw(gl);
                break;
            case Resume:

                super.drawBackground(gl);
                super.draw(gl);
                // Captures the freshly replayed canvas into pixelBuffer, which getPixelColor later
                // samples.
                if(mSaveLine!=null)
                {
                    // Reads viewWidth × viewHeight × 4 bytes, so pixelBuffer has to be at least
                    // that large.
                    gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
                    mSaveLine=null;
                }

                mDrawType= SplineCanvas.Tool.DrawType.Tool;

                // The first Resume frame marks setup as done, which lets onTouch start handling
                // events.
                if(!initFinish)
                {
                    initFinish=true;
                    mCallback.initFinish();
                }
                break;

            case Save:
                // glReadPixels below overwrites pixelBuffer, so the current contents are kept to
                // be restored once the export has been sent.
                byte[] array=pixelBuffer.array().clone();

                gl.glLoadIdentity();
                // Renders without pan or zoom, so the exported pixels show the whole canvas and
                // not the current view.
                gl.glScalef(1f / viewScale, 1f / viewScale, 1f);
                super.draw(gl);
                gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
                mCallback.sendPixels(pixelBuffer.array());

                // Puts the saved pixels back; flip then sets the limit to the end of the copy and
                // the position to 0.
                pixelBuffer.put(array);
                pixelBuffer.flip();

                // Redraws the view with the pan and zoom restored, since the export render changed
                // the screen.
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
                gl.glLoadIdentity();
                gl.glTranslatef(x, y, 0f);
                gl.glScalef(scale, scale, 1f);
                super.draw(gl);
                mDrawType= SplineCanvas.Tool.DrawType.Tool;
                break;
        }

        if(DEBUG_MODE)
        {
            time2=SystemClock.currentThreadTimeMillis()-time2;
            MyLog.d(TAG,"drawInterval="+time2);
        }
    }

    private void drawOnScreenTool(GL10 gl)
    {
        switch(tool)
        {
            case Brush:
            case Eraser:
                // Each finished stroke does this once, on the first Tool frame after its touch-up.
                if(drawFlgs.size()>0)
                {
                    int flgNum=drawFlgs.get(0);
                    drawFlgs.remove(0);
                    MyLog.d(TAG,"flg="+flgNum);
                    // Runs only when the stroke count is a multiple of ten, so snapshots are taken
                    // after the 10th, 20th, … stroke.
                    if(flgNum%10==0)
                    {
                        flgTouch=null;
                        // When cacheCount reaches cachePass (CACHE_SIZE at first, then 10 more
                        // each time), the older undoBuffer snapshot is copied into pixelBuffer;
                        // this happens before undoBuffer is overwritten below.
                        if(cacheCount>=cachePass)
                        {
                            MyLog.d(TAG,"copyCount,pass"+cacheCount+","+cachePass);
                            if(DEBUG_MODE)MyLog.d(TAG,"copyPixel");
                            cachePass+=10;

                            pixelBuffer.put(undoBuffer.array().clone());
                            deleteBackgroundTexture(gl);
                        }

                        // Renders background and canvas unzoomed and reads them into undoBuffer,
                        // which is the snapshot a later threshold copies.
                        if(cacheCount>=10)
                        {
                            if(DEBUG_MODE)MyLog.d(TAG,"copyUndo");
                            gl.glLoadIdentity();
                            gl.glScalef(1f / viewScale, 1f / viewScale, 1f);
                            super.drawBackground(gl);
                            super.draw(gl);
                            gl.glReadPixels(0, 0, viewWidth, viewHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, undoBuffer);
                        }
                    }
                    // Clears the unzoomed render and restores the view transform before the normal
                    // draw below.
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
                    float x=mMatrix.getX();
                    float y=mMatrix.getY();
                    float scale=mMatrix.getScale();
                    gl.glLoadIdentity();
                    gl.glTranslatef(x, y, 0f);
                    gl.glScalef(scale, scale, 1f);
                    mCallback.cachePosition(false,true);
                    MemoryCheck.memoryInfo("setPixels");
                }
                super.drawBackground(gl);
                super.draw(gl);
                break;
            case Spuit:
                super.drawBackground(gl);
                super.draw(gl);

                gl.glBindTexture(GL10.GL_TEXTURE_2D, spuit.getTextureId());
                // Draws the marker at this.x/this.y, the last touch position in view units.
                spuit.drawGL(gl, this.x, this.y);
                break;
            case Clear:
                // Falls through into Redo/Undo, so a Clear frame also draws the canvas once before
                // returning to Brush.
                tool= SplineCanvas.Tool.Brush;
            case Redo:
            case Undo:
                super.draw(gl);
                tool= SplineCanvas.Tool.Brush;
                break;

        }

    }

    /**
     * <ul>
     *     <li>0,0,0,0:透明</li>
     *     <li>255,255,255,255:白</li>
     * </ul>
     *
     * @param x スクリーン座標
     * @param y スクリーン座標
     * @return pixelBufferに保存されている色(ARGB)
     */
    @Override
    public int getPixelColor(int x,int y) throws ArrayIndexOutOfBoundsException
    {
        //canvasの座標からViewの座標に変更
        int tx = (int)(this.getMatrixXPosition(x));
        // Both coordinates are mapped from view units to canvas units through the inverse of
        // mMatrix.
        int ty = (int)(this.getMatrixYPosition(y));
        // x outside 0..viewWidth throws at once; a row outside the buffer surfaces through the
        // array access below.
        if(0>tx||tx>viewWidth)throw new ArrayIndexOutOfBoundsException();
        try
        {
            byte[] pix = pixelBuffer.array();
            // glReadPixels stores rows bottom-up at 4 bytes per pixel; with viewWidth 100,
            // viewHeight 200, tx 3 and ty 0 the index is 199·400 + 12 = 79612.
            int index = (viewHeight - ty - 1) * viewWidth * 4 + tx * 4;
            int A = 0xff & pix[index + 3];
            int R = 0xff & pix[index];
            int G = 0xff & pix[index + 1];
            int B = 0xff & pix[index + 2];

            // Tints the Spuit marker with the sampled colour; dividing by 256 maps 255 to about
            // 0.996.
            spuit.setColor((float)R / 256, (float)G / 256, (float)B / 256, 1f);

            return Color.argb(A, R, G, B);

        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            e.printStackTrace();
            // Logs the failure and throws a new exception without a message to the caller.
            throw new ArrayIndexOutOfBoundsException();
        }


    }

    @Override
    public SplineCanvas.Tool getTool(){return tool;}

    @Override
    public float getScale(){return mScale;}

    @Override
    public ByteBuffer getPixelBuffer()
    {
        // Only requests a Save frame; the buffer returned now still holds the last capture, and
        // the export is sent later through sendPixels.
        mDrawType= SplineCanvas.Tool.DrawType.Save;
        return pixelBuffer;
    }

    @Override
    public void getPixelArray(){mDrawType= SplineCanvas.Tool.DrawType.Save;}

    @Override
    public float getMatrixXPosition(float x)
    {
        float px=mMatrix.getX();
        float scale=mMatrix.getScale();
        // Computes (x - px)/scale + 1; with px 100, scale 2 and x 300 the result is 101.
        return (-px + scale) / scale +x / scale;
    }

    @Override
    public float getMatrixYPosition(float y)
    {
        float py=mMatrix.getY();
        float scale=mMatrix.getScale();
        return (-py + scale) / scale + y / scale;
    }

    @Override
    public void  moveCanvas(float x,float y)
    {
        // The running offset is kept beside the matrix so onMultiTap can tell whether the view is
        // reset.
        mX+=x;
        mY+=y;
        mMatrix.setTranslate(x, y);
    }

    @Override
    public void onDoubleTap(MotionEvent event) {}

    @Override
    public void onDoubleTapEvent(MotionEvent event) {}

    @Override
    public void onMultiTap(MotionEvent event)
    {
        mDrawType= SplineCanvas.Tool.DrawType.Canvas;
        // Exact comparison with the reset values: a reset view gets back the saved transform, and
        // any other view is saved and then reset to scale 1 with offset 0.
        if(mScale==1.0f&&mX==0.0f&&mY==0.0f)
        {
            mScale=saveScale;
            mX=saveX;
            mY=saveY;
            mMatrix.setDate(mX,mY,mScale);
        }
        else
        {
            saveScale=mMatrix.getScale();
            saveX=mMatrix.getX();
            saveY=mMatrix.getY();

            mScale=1.0f;
            mX=0.0f;
            mY=0.0f;
            mMatrix.resetMatrix();
            mMatrix.setScale(mScale, mScale);
        }
    }

    @Override
    public void onDown(MotionEvent event)
    {
        // A new stroke drops the previous control points; the first point is tagged START.
        touchPoints.clear();
        touchEventTyep= MultiTouchGesture.TouchEventType.SingleDown;
        float x=event.getX()/viewScale;
        float y=event.getY()/viewScale;

        this.x=(int)x;
        this.y=(int)y;

        x=getMatrixXPosition(x);
        y=getMatrixYPosition(y);

        touchPoints.add(new SplineLogic.SplinePoint(x, y,SplineLogic.SplinePoint.START));
        mDrawType= SplineCanvas.Tool.DrawType.Canvas;

        if(mLine!=null) mLine=null;

        // Any tool other than Brush is recorded as erasing, but onScroll and onSingleUP only add
        // points for Brush and Eraser.
        boolean erase=(tool==SplineCanvas.Tool.Brush)?false:true;

        // Captures size, alpha, colour and brush now, so a later replay uses this stroke's
        // settings and not the current ones.
        mLine=new LineSet(brushNum,BrushObject.getSize(),erase,BrushObject.getAlpha(),BrushObject.getIntColors());

    }

    @Override
    public void onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {}

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public void onMultiDown(MotionEvent event)
    {
        // Triggers the one-shot off-screen redraw in the Canvas branch.
        canvasFlg=true;
    }

    @Override
    public void mulitTouchEnd()
    {
        touchEventTyep= MultiTouchGesture.TouchEventType.MultiUP;
    }

    @Override
    public void multiScroll(float moveX, float moveY)
    {
        touchEventTyep= MultiTouchGesture.TouchEventType.MultiMOVE;
        mDrawType= SplineCanvas.Tool.DrawType.Canvas;
        mX+=moveX;
        mY+=moveY;
        // The offset is added to the running totals and applied to the matrix as a relative move.
        mMatrix.setTranslate(moveX, moveY);
    }

    @Override
    public void onPinch(float scaleFactor, float fromx, float fromy)
    {
        touchEventTyep= MultiTouchGesture.TouchEventType.MultiMOVE;
        mDrawType= SplineCanvas.Tool.DrawType.Canvas;
        // A product outside 0.5..30 is pinned to the limit and the factor becomes 1; for example,
        // 20 × 2 = 40 → 30, and the matrix is not scaled on that step.
        mScale *= scaleFactor;
        if(mScale>30f){mScale=30f;scaleFactor=1f;}
        else if(mScale<0.5f){mScale=0.5f;scaleFactor=1f;}
        mMatrix.setFocusScale(scaleFactor,  scaleFactor, fromx, fromy);
    }

    @Override
    public void onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        mDrawType= SplineCanvas.Tool.DrawType.Tool;
        float x=event2.getX()/viewScale;
        float y=event2.getY()/viewScale;

        this.x=(int)x;
        this.y=(int)y;

        x=getMatrixXPosition(x);
        y=getMatrixYPosition(y);


        // Only drawing tools extend the stroke, so a Spuit drag just moves the marker.
        if(tool==SplineCanvas.Tool.Brush||tool==SplineCanvas.Tool.Eraser)
        {
            touchPoints.add(new SplineLogic.SplinePoint(x, y,SplineLogic.SplinePoint.MOVE));
            // The whole point list is passed each time; a null result adds nothing this event.
            List<DrawPoint> list = SplineLogic.seekSpline(touchPoints, (int) BrushObject.getSize());

            if (list != null)
            {
                drawPoints.add(list);
                mLine.setPoints(list);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public void onSingleUP(MotionEvent event)
    {
        float x=event.getX()/viewScale;
        float y=event.getY()/viewScale;

        this.x=(int)x;
        this.y=(int)y;

        x=getMatrixXPosition(x);
        y=getMatrixYPosition(y);

        if(tool==SplineCanvas.Tool.Brush||tool==SplineCanvas.Tool.Eraser)
        {
            // The END point lets seekSpline finish the curve at the lift position.
            touchPoints.add(new SplineLogic.SplinePoint(x, y,SplineLogic.SplinePoint.END));
            List<DrawPoint> list=SplineLogic.seekSpline(touchPoints, (int)BrushObject.getSize());
            if(list!=null)
            {
                drawPoints.add(list);
                mLine.setPoints(list);
            }
        }
        touchEventTyep=MultiTouchGesture.TouchEventType.SingleUP;
        mDrawType= SplineCanvas.Tool.DrawType.Tool;

        if(flgTouch==null)flgTouch=MultiTouchGesture.TouchEventType.SingleUP;
        // A stroke with no points, such as a plain tap, is not recorded in the history.
        if(mLine.getPointSize()>0)
        {
            // A new stroke is written at the current position, replacing any redo entries from
            // there on.
            mBufferLine.push(cachePosition,mLine);
            cachePosition++;
            cacheCount++;
            drawFlgs.add(cachePosition);

            // Keeps cacheMin at most ten strokes behind, which limits undo; position 11 with
            // cacheMin 0 raises it to 1.
            if(cacheMin+10<cachePosition)
            {
                cacheMin++;
                MyLog.d(TAG,"min++");
            }

        }
        // cacheCount is then trimmed to cachePosition, which drops redo entries: 8 strokes, 3
        // undos and a new stroke give position 6 and count 9 → 6.
        mLine=null;
        while(cacheCount>cachePosition)cacheCount--;
        if(cacheCount>cachePosition)cacheCount=cachePosition;
        MyLog.d(TAG,"copytouch"+cacheCount);
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {}

    @Override
    public void onSingleTopConfimed(MotionEvent event) {}

    @Override
    public void onTouchFinish()
    {
        // A multi-touch pan or zoom keeps the Canvas path; any other gesture returns to Tool
        // drawing.
        if(touchEventTyep!= MultiTouchGesture.TouchEventType.MultiMOVE)
        {
            touchEventTyep=MultiTouchGesture.TouchEventType.SingleUP;
            mDrawType= SplineCanvas.Tool.DrawType.Tool;
        }

    }

    /**
     * One stamp position in canvas coordinates, with the angle passed to brush.drawGL and
     * drawSprite; the point is held as MyPointF because default serialization needs Serializable
     * fields.
     */
    public static class DrawPoint implements Serializable
    {
        public final MyPointF point;
        public float angle;

        public DrawPoint(float x,float y,float angle)
        {
            point=new MyPointF(x,y);
            this.angle=angle;
        }

        public DrawPoint(float x,float y){this(x,y,0f);}

        public DrawPoint(PointF point)
        {
            // Copies the coordinates with angle 0.
            this(point.x,point.y,0f);
        }

        @Override
        public String toString()
        {
            // Coordinates are cut to ints for logging.
            return "x="+(int)point.x+",y="+(int)point.y;
        }

        public static class MyPointF implements Serializable
        {
            public float x;
            public float y;

            public MyPointF(float x,float y)
            {
                this.x=x;
                this.y=y;
            }
        }

    }
}
