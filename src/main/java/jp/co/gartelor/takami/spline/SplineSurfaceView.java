/*
 * Paints onto bitmaps shown in a SurfaceView, with brush, eraser, colour picker and flood fill
 * tools, pan and pinch zoom, and a bounded undo/redo history. Touches go through MultiTouchGesture
 * to onDown, onScroll and onSingleUP, which draw the stroke in progress into the transparent
 * drawScreen layer through SplineDraw. bufferPush then tints that layer, stores its pixels in
 * mCache and merges it into offScreen, the full picture. Layers pushed out of mCache are merged
 * into baseScreen, so undo and redo rebuild offScreen as baseScreen plus the cached layers.
 * Frames, fills, clears and setBitmap run on one single-thread executor, and surfaceCreated must
 * run first because it creates the bitmaps.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.gartelor.takami.mytakamilibs.utils.MemoryCheck;
import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;
import jp.co.gartelor.takami.mytakamilibs.utils.WaitTimer;
import jp.co.gartelor.takami.spline.MultiTouchGesture.OnMultiTouchListener;
import jp.co.gartelor.takami.spline.MultiTouchGesture.OnSimpleGestureListener;
import jp.co.gartelor.takami.spline.SplineCanvas.SplineCallback;
import jp.co.gartelor.takami.spline.SplineCanvas.SplineSurfaceCanvas;
import jp.co.gartelor.takami.spline.SplineCanvas.Tool;
import jp.co.gartelor.takami.spline.SplineLogic.SplinePoint;
import jp.co.gartelor.takami.spline.SplineRenderer.DrawPoint;
import jp.co.gartelor.takami.spline.drawsystem.SplineDraw;
import jp.co.gartelor.takami.spline.utils.BitmapTransformation;

public class SplineSurfaceView extends SurfaceView implements SurfaceHolder.Callback, SplineSurfaceCanvas,
                          OnMultiTouchListener, OnSimpleGestureListener {

    Context context;
    static final String TAG = "surfaceView";
    SurfaceHolder mHolder;
    MultiTouchGesture gesture;
    List<SplinePoint> touchPoints;
    SplineCallback mCallback;
    MatrixSimlation canvasMatrix;
    /**
     * Starting point for every undo/redo rebuild: the initial picture, images from setBitmap, and
     * every layer pushed out of mCache.
     */
    Bitmap baseScreen;
    /**
     * The complete committed picture; every frame draws it, the colour picker samples it, and
     * getCanvasImage returns it.
     */
    Bitmap offScreen;
    /**
     * Transparent layer that holds only the stroke in progress. Its monitor is the lock shared by
     * the preview frame, bufferPush and fillRun. Cached raw layers are copied back into it, so
     * each entry must match its byte size.
     */
    Bitmap drawScreen;
    Canvas baseCanvas;
    Canvas offCanvas;
    Canvas drawCanvas;
    Paint brushPaint;
    Paint eraserPaint;
    Matrix mMatrix;
    Tool mTool;
    /**
     * Set by undo or redo so that the next drawTask rebuilds offScreen from the history; drawTask
     * sets it back to null afterwards.
     */
    Tool reundoMode;
    /**
     * History of committed layers, stored as raw pixel bytes on HONEYCOMB and later, or as PNG
     * bytes before that.
     */
    SplineBuffer<byte[]> mCache;
    Bitmap brush;
    Bitmap tmpImage;
    /**
     * Raw screen position of the previous touch sample; onScroll converts it again under the
     * current transform to get the segment start.
     */
    private float mX, mY;
    /**
     * Raw screen position of the latest touch, where drawSpuit places the loupe.
     */
    int x, y;
    /**
     * Bitmap coordinates of the fill seed, written on the UI thread and read by fillRun on the
     * executor thread.
     */
    private int fillX,fillY;
    SpuitDrawable spuit;
    /**
     * View transform saved by onMultiTap, so a second multi-tap can restore it.
     */
    float oldX, oldY;
    float oldScale = 1.0f;
    volatile boolean drawFinish;
    /**
     * Raised by each undo or redo and lowered by each rebuild frame.
     */
    volatile int restoreCounter;
    /**
     * While true, drawTask draws nothing, so no frame appears while clearCanvas resets the
     * bitmaps.
     */
    volatile boolean clearFlg;
    /**
     * True from onMultiDown until mulitTouchEnd; drawTask then shows only the committed picture.
     */
    boolean multiTouch;
    /**
     * Whether drawSpuit draws the loupe; set when Spuit is selected and cleared on every
     * single-finger release.
     */
    boolean spuitFlg;
    boolean drawFlg;
    /**
     * ARGB brush colour, with the alpha from setColor's alpha argument in the top byte and the RGB
     * from its colour argument.
     */
    private int mColor;
    int backColor;
    int width,height;
    int spuitColor;

    /**
     * A single worker thread, so drawTask, fillRun, clear and setBitmap tasks never overlap and
     * run in the order they were queued.
     */
    ExecutorService mDrawCanvas = Executors.newSingleThreadExecutor();

    /**
     * Side length in pixels that changeBrushType scales a new brush texture to.
     */
    int seekSize = 60;

    boolean flg = true;

    /**
     * The context is cast to SplineCallback, so it must implement that interface. tmp may be null;
     * when it is given, the view takes it over and surfaceCreated recycles it.
     */
    public SplineSurfaceView(Context context,Bitmap tmp,int backColor) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.RGBA_8888);
        gesture = new MultiTouchGesture(getContext());
        gesture.setOnMultiTouchListener(this);
        gesture.setSimpleGestureListener(this);
        touchPoints = new ArrayList<SplinePoint>();
        mCallback = (SplineCallback)context;
        mMatrix = new Matrix();
        canvasMatrix = new MatrixSimlation();
        brushPaint = new Paint();
        spuit = new SpuitDrawable(context);
        mCache = new SplineBuffer<byte[]>(10);
        mTool = Tool.Brush;
        tmpImage = tmp;
        this.context = context;
        this.backColor = backColor;
        eraserPaint = new Paint();
        // LightingColorFilter multiplies each RGB channel by backColor's channel, so a white
        // stroke pixel previews as exactly backColor; clearCanvas rebuilds this filter when the
        // background changes.
        eraserPaint.setColorFilter(new LightingColorFilter(backColor,0));
    }

    /**
     * Releases the gesture listeners, history, bitmaps and executor. The view must get no touches
     * afterwards, because gesture is null.
     */
    public void destory() {
        gesture.removeListeners();
        gesture = null;
        mCache.release();
        if(drawScreen != null){
            drawScreen.recycle();
        }
        if(offScreen != null){
            offScreen.recycle();
        }
        if(baseScreen != null){
            baseScreen.recycle();
        }
        brush.recycle();
        MemoryCheck.getMaxMemory(context);
        context = null;
        // shutdown lets queued tasks finish but refuses new ones, so a later render call throws
        // RejectedExecutionException.
        mDrawCanvas.shutdown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gesture.onTouchEvent(event);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The view size read here is the range that getPixelColor checks against.
        width = getWidth();
        height = getHeight();
        flg = true;

        // When the surface is recreated, tmpImage is already null and offScreen still exists, so
        // both branches are skipped and the kept picture is redrawn. An image passed to the
        // constructor becomes both the base and the visible picture at its own size.
        if(tmpImage != null){
            baseScreen = Bitmap.createBitmap(tmpImage.getWidth(), tmpImage.getHeight(),Bitmap.Config.ARGB_8888);
            baseCanvas = new Canvas(baseScreen);
            baseCanvas.drawBitmap(tmpImage, 0, 0, null);
            offScreen = Bitmap.createBitmap(tmpImage.getWidth(), tmpImage.getHeight(),Bitmap.Config.ARGB_8888);
            offCanvas = new Canvas(offScreen);
            offCanvas.drawBitmap(tmpImage, 0, 0, null);
            tmpImage.recycle();
            tmpImage = null;
            createScreenBuffer();
        }
        // OpenGLから自前キャンバスに復元
        if (offScreen == null) {
            boolean GLflg = false;
            //GLフラグ
            offScreen = TmpConvert.convert(context, width, height);
            // TmpConvert produced no bitmap, so the picture starts blank, filled with backColor.
            if (offScreen == null) {
                baseScreen = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
                baseCanvas = new Canvas(baseScreen);
                baseCanvas.drawColor(backColor);
                offScreen = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
                offCanvas = new Canvas(offScreen);
                offCanvas.drawColor(backColor);
            } else {
                GLflg = true;
            }
            // restoreGL stamps the stored strokes onto the converted bitmap before it is copied
            // into baseScreen.
            if (GLflg) {
                restoreGL(context);
                offCanvas = new Canvas(offScreen);
                // The restored picture is the base that undo, redo and clearCanvas start from.
                baseScreen = offScreen.copy(Bitmap.Config.ARGB_8888, true);
                baseCanvas = new Canvas(baseScreen);
            }
            createScreenBuffer();
        }

        // Draws the first frame with the current view transform.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0xFFCCCCCC);
            canvas.drawBitmap(offScreen,canvasMatrix.getMatrix(),null);
            holder.unlockCanvasAndPost(canvas);
        }
        // initFinish is called even when lockCanvas returned null and no frame was drawn.
        mCallback.initFinish();
    }

    private void createScreenBuffer(){
        // Same size as offScreen, so the layer can be drawn at the origin and a raw cached layer
        // fits it byte for byte.
        drawScreen = Bitmap.createBitmap(offScreen.getWidth(), offScreen.getHeight(),Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(drawScreen);
        drawCanvas.drawColor(Color.TRANSPARENT,Mode.CLEAR);
    }

    /**
     * Size changes are ignored; the bitmaps keep the size they were created with.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The bitmaps outlive the surface, so the next surfaceCreated can reuse them.
        MyLog.d("surDest");
    }

    // GL から myCanvasに復元
    private void restoreGL(Context contetx) {
        // Stamps a tinted, rotated brush texture at each point of each stroke in TmpConvert.list.
        // The local brush hides the field of the same name, so the current tool brush is left
        // unchanged.
        List<LineSet> list = TmpConvert.list;
        Bitmap brush;
        if (list != null) {
            Paint p = new Paint();
            offCanvas = new Canvas(offScreen);
            Resources res = getResources();
            // Looks up brush_texture1 to brush_texture26; getBrushNum is used as a zero-based
            // index, so 0 selects brush_texture1.
            int[] resIds = new int[26];
            for (int i = 0; i < 26; i++) {
                resIds[i] = res.getIdentifier("brush_texture" + (i + 1),
                        "drawable", context.getPackageName());
            }
            for (LineSet line : list) {
                Bitmap original = BitmapFactory.decodeResource(getResources(),resIds[line.getBrushNum()]);
                brush = Bitmap.createScaledBitmap(original,(int) (line.getSize() / 1.0f),(int) (line.getSize() / 1.0f), true);
                // createScaledBitmap can return its source when the size already matches. The copy
                // gives a separate mutable bitmap, so recycling original below does not destroy it
                // and a Canvas can draw into it.
                if (brush == original) {
                    brush = original.copy(Bitmap.Config.ARGB_8888, true);
                }
                original.recycle();
                int[] colors = line.getColors();
                Canvas c = new Canvas(brush);
                // SRC_ATOP tints only the opaque pixels of the texture, which keeps the brush
                // shape.
                // An eraser stroke is drawn in the background colour, as the GL renderer draws it.
                c.drawColor(line.isErase() ? backColor : Color.argb(255, colors[0], colors[1],colors[2]),Mode.SRC_ATOP);
                // Stroke alpha runs from 0 to 1 and is scaled to 0–255, so 0.5 becomes 127 after
                // truncation.
                p.setAlpha((int) (line.getAlpha() * 255));
                Matrix m = new Matrix();
                for(DrawPoint point :line.getPoints()){
                    // Rotates about the texture centre, then shifts it so the centre lands on the
                    // point; a 40-pixel brush at (100,60) gets its top-left at (80,40).
                    m.setRotate(point.angle, brush.getWidth()/2, brush.getHeight()/2);
                    m.postTranslate(point.point.x - brush.getWidth() /2, point.point.y - brush.getHeight() / 2);
                    offCanvas.drawBitmap(brush, m, p);
                }
            }
            // Emptying the shared list keeps these strokes from being stamped again later.
            TmpConvert.list.clear();
        }
    }

    @Override
    public synchronized void render() {
        // Each call queues one more frame, which runs in order with any queued fills and clears.
        mDrawCanvas.execute(drawTask);
    }

    private Runnable fillRun = new Runnable() {
        @Override
        public void run() {
                // Copies the whole picture into the stroke layer and flood-fills it from the seed
                // with mColor. bufferPush then stores that layer as a single history entry and
                // draws it over offScreen. With the Baketu tool, bufferPush skips both tint
                // branches. The lock is taken again inside bufferPush, which Java monitors allow.
                synchronized(drawScreen) {
                    drawScreen.eraseColor(Color.TRANSPARENT);
                    drawCanvas.drawBitmap(offScreen, 0, 0, null);
                    BitmapTransformation.fillBitmap(drawScreen, mColor, fillX, fillY, true);
                    bufferPush();
                    // Passes the same (isTop, isLast) flags as after a stroke.
                    mCallback.cachePosition(false, true);
                    mCallback.onFillDone();
                }
        }
    };

    private void fillTask(){
        mDrawCanvas.execute(fillRun);
    }

    private Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                // Skips this frame while a clear is pending.
                if(clearFlg){return;}
                Canvas canvas = null;
                    canvas = mHolder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0xFFCCCCCC);
                        if (!multiTouch) {
                            if (reundoMode == Tool.Redo || reundoMode == Tool.Undo) {
                                // Resets offScreen to baseScreen, then replays the cached layers
                                // from the oldest entry up to the current position; layers beyond
                                // the position, which have been undone, are skipped. With firstKey
                                // 3 and position 5, layers 3, 4 and 5 are replayed.
                                restoreCounter--;
                                int firstKey = mCache.getFirstKey();
                                offCanvas.drawBitmap(baseScreen, 0, 0, null);
                                // キャッシュからデータ取得してpaintingへ描画
                                for (int i = firstKey; i <= mCache.getPosition(); i++) {
                                    byte[] src = mCache.get(i);
                                    restoreCanvas(src);
                                }
                                // restoreCanvas used drawScreen as scratch space, so it is cleared
                                // before drawing resumes.
                                drawCanvas.drawColor(Color.TRANSPARENT,Mode.CLEAR);
                                canvas.drawBitmap(offScreen,canvasMatrix.getMatrix(), null);
                                reundoMode = null;
                            } else if (mTool == Tool.Brush || mTool == Tool.Eraser) {
                                // The lock keeps bufferPush from tinting or clearing the layer
                                // halfway through this draw. The transform is set on the canvas so
                                // that both bitmaps share it.
                                synchronized(drawScreen) {
                                    canvas.setMatrix(canvasMatrix.getMatrix());
                                    canvas.drawBitmap(offScreen,0,0, null);
                                    if (mTool == Tool.Brush)
                                        canvas.drawBitmap(drawScreen, 0, 0, brushPaint);
                                    else
                                        canvas.drawBitmap(drawScreen, 0, 0, eraserPaint);
                                }
                            } else if (mTool == Tool.Spuit) {
                                // The loupe is drawn in raw screen coordinates on top of the
                                // transformed picture.
                                canvas.drawBitmap(offScreen, canvasMatrix.getMatrix(), null);
                                drawSpuit(canvas);
                            } else if (mTool == Tool.Baketu) {
                                canvas.drawBitmap(offScreen, canvasMatrix.getMatrix(), null);
                            }
                        }else{
                            if(!drawFlg){
                                drawFlg = true;
                            }
                            // While two fingers are down, only the committed picture is drawn,
                            // following pan and zoom.
                            canvas.drawBitmap(offScreen, canvasMatrix.getMatrix(), null);
                        }
                                mHolder.unlockCanvasAndPost(canvas);
                        }
                    }
    };

    /**
     * Commits the stroke layer. It runs on the UI thread after a stroke and on the executor thread
     * after a fill, and the lock on drawScreen keeps the two from overlapping with the preview.
     */
    private void bufferPush() {
        WaitTimer.start();
        drawFinish = true;
        synchronized (drawScreen) {
            // SRC_IN keeps each pixel's coverage from the stroke and replaces its colour with
            // mColor at its alpha. A stroke pixel with alpha 128 under a brush alpha of 255 stays
            // at 128, and transparent pixels stay transparent.
            if (mTool == Tool.Brush) {
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
                p.setColor(mColor);
                p.setAlpha(getAlphaColor());
                p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                drawCanvas.drawRect(new Rect(0, 0, drawScreen.getWidth(),drawScreen.getHeight()), p);
            }else if(mTool == Tool.Eraser){
                // SRC_ATOP recolours only the covered pixels to backColor and keeps their alpha,
                // so the eraser paints the background over the picture.
                drawCanvas.drawColor(backColor, Mode.SRC_ATOP);
            }

            byte[] remove;
            ByteBuffer buffer = null;
            // APIバージョンにより処理の変更
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // UNDO / REDO用スタックに現在のデータを保存
                // 古いデータをスタックから除くデータをbyte[]で取得
                buffer = ByteBuffer.allocate(drawScreen.getRowBytes() * drawScreen.getHeight());
                buffer.position(0);
                drawScreen.copyPixelsToBuffer(buffer);
                // The clone stops the cached array from sharing storage with buffer, which is
                // reused below to unpack an evicted entry.
                remove = mCache.pushAndRemove(buffer.array().clone());
            } else {
                // pngファイルに変換
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                drawScreen.compress(CompressFormat.PNG, 100, os);
                byte[] encode = os.toByteArray();
                remove = mCache.pushAndRemove(encode);
            }
            // 本体PCに描画
            offCanvas.drawBitmap(drawScreen, 0, 0, null);
            drawScreen.eraseColor(Color.TRANSPARENT);
            // An entry evicted from the history is merged into baseScreen, so later rebuilds still
            // include that stroke.
            if (remove != null) {
                Bitmap removeImage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    buffer.position(0);
                    buffer.put(remove);
                    buffer.position(0);
                    // Rebuilds the evicted raw layer at the size of drawScreen, which it came from.
                    removeImage = Bitmap.createBitmap(drawScreen.getWidth(), drawScreen.getHeight(),Bitmap.Config.ARGB_8888);
                    removeImage.copyPixelsFromBuffer(buffer);
                } else {
                    removeImage = BitmapFactory.decodeByteArray(remove, 0,remove.length);
                }
                if (removeImage != null) {
                    baseCanvas.drawBitmap(removeImage, 0, 0, null);
                    removeImage.recycle();
                    removeCounter++;
                    // On the 21st eviction since the last reset, offScreen is written as PNG to
                    // the private file canvas.img on a new thread and the count restarts;
                    // clearCanvas deletes that file.
                    if (removeCounter > 20) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileOutputStream fos = null;
                                try {
                                    fos = context.openFileOutput("canvas.img",
                                            Context.MODE_PRIVATE);
                                    offScreen.compress(CompressFormat.PNG, 98, fos);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                        removeCounter = 0;
                    }
                }
            }
        }
        WaitTimer.show();
    }

    private void drawSpuit(Canvas canvas) {
        // Samples the picture under the raw touch position. When that position is outside the
        // picture, getPixelColor throws and the previous spuitColor is kept.
        if (spuitFlg) {
            try{
             spuitColor = this.getPixelColor(x, y);
            } catch (Exception e) {
            }
            spuit.setSputi(x, y,spuitColor);
            spuit.getDrawble().draw(canvas);
        }
    }

    @Override
    public void toolChange(Tool select) {
        // Choosing Spuit also turns on the loupe for the next frames.
        mTool = select;
        if (mTool == Tool.Spuit) {
            spuitFlg = true;
        }
    }

    @Override
    public void toolToggle() {
        // ツールの切り替え
        switch (mTool) {
        case Brush:
            mTool = Tool.Spuit;
            spuitFlg = true;
            break;
        case Spuit:
            mTool = Tool.Eraser;
            break;
        case Eraser:
            mTool = Tool.Brush;
            break;
        default:
            mTool = Tool.Brush;
            break;
        }
    }

    @Override
    public Tool getTool() {
        return mTool;
    }

    @Override
    public void redo() {
        // Only moves the history position and reports the new state; offScreen is rebuilt on the
        // next drawTask, so a render must follow.
        reundoMode = Tool.Redo;
        restoreCounter++;
        mCache.redo();
        mCallback.cachePosition(mCache.isTop(), mCache.isLast());
    }

    @Override
    public void undo() {
        // Same as redo, but the position moves back one step.
        reundoMode = Tool.Undo;
        restoreCounter++;
        mCache.undo();
        mCallback.cachePosition(mCache.isTop(), mCache.isLast());
    }

    /**
     * Evictions since the last save to canvas.img or the last clear.
     */
    private int removeCounter = 0;

    private void restoreCanvas(byte[] src) {
        if (src != null) {
            // バージョンによる処理の変更
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ByteBuffer buffer = ByteBuffer.wrap(src);
                drawScreen.copyPixelsFromBuffer(buffer);
                offCanvas.drawBitmap(drawScreen, 0, 0, null);
            } else {
                Bitmap draw = BitmapFactory.decodeByteArray(src, 0, src.length);
                if (draw != null) {
                    offCanvas.drawBitmap(draw, 0, 0, null);
                    draw.recycle();
                }
            }
        }
        drawScreen.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Builds stroke segments from points that are already converted to bitmap coordinates.
     */
    private SplineDraw mSpline = new SplineDraw();

    /**
     * Ignored here; this canvas takes its colour only from setColor(int, int).
     */
    @Override
    public void setColor(float r, float g, float b, float a) {
    }

    @Override
    public void setColor(int _r, int _g, int _b, float _a) {
    }

    @Override
    public void changeBrushType(int num) {
    }

    @Override
    public void setBrushSize(float size) {
        // Stored for the next changeBrushType; the current texture is not rescaled here.
        seekSize = (int) size;
        mSpline.setLineWidthSize(size);
    }

    @Override
    public void changeBrushType(Bitmap bmp, boolean rotate) {
        // The view takes over bmp. The old brush is recycled, and bmp is scaled to a square of
        // seekSize. When scaling makes a copy, resizeBrush recycles bmp, so the caller must not
        // use bmp afterwards.
        if (brush != null) {
            brush.recycle();
        }
        brush = bmp;
        resizeBrush(seekSize);
        if (bmp != brush) {
            bmp.recycle();
        }
        mSpline.setBrushBitmap(brush,rotate);
    }

    // ブラシ変更 *bmp
    private void resizeBrush(int targetsize) {
        // With filtering off, scaling uses nearest-neighbour sampling.
        Bitmap resizeBrush = Bitmap.createScaledBitmap(brush,targetsize, targetsize, false);
        if (resizeBrush != brush) {
            brush.recycle();
        }
        brush = resizeBrush;
    }

    @Override
    public void setColor(int color, int alpha) {
        // Colour 0x00336699 with alpha 128 gives 0x80336699; the colour's own alpha byte is
        // dropped. brushPaint previews the stroke tinted by the RGB part and faded by the alpha.
        mColor = (alpha & 0xFF) << 24 | (0x00FFFFFF & color);
        brushPaint.setColorFilter(new LightingColorFilter(getRGBColor(),0));
        brushPaint.setAlpha(alpha);
    }

    private int getRGBColor(){
        // Forced opaque because the lighting filter uses only the RGB channels.
        return mColor | 0xff000000;
    }

    private int getAlphaColor(){
        // The arithmetic shift sign-extends, and the mask undoes that, so 0x80336699 gives 128.
        return (mColor >> 24) & 0xff;
    }

    @Override
    public int getPixelColor(int x, int y) throws Exception {
        // Converts to bitmap coordinates and throws a plain Exception outside the view's width and
        // height; every caller catches it.
        int mx = (int) getMatrixXPosition(x);
        int my = (int) getMatrixYPosition(y);
        if (mx < 0 || mx >= width || my < 0 || my >= height){
            throw new Exception();
        }
        return offScreen.getPixel(mx, my);
    }

    @Override
    public ByteBuffer getPixelBuffer() {
        return null;
    }

    @Override
    public Bitmap getCanvasImage() {
        // Returns the live picture bitmap itself, not a copy.
        return offScreen;
    }

    @Override
    public void getPixelArray() {
    }

    @Override
    public void moveCanvas(float x, float y) {
        canvasMatrix.setTranslate(x, y);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        gesture.onTouchEvent(event);
        return true;
    }

    @Override
    public float getMatrixXPosition(float x) {
        float tx = canvasMatrix.getX();
        float s = canvasMatrix.getScale();
        // Equals (x − tx) / s + 1; with tx 20, scale 2 and x 100, the result is 41.
        return (-tx + s) / s + x / s;
    }

    @Override
    public float getMatrixYPosition(float y) {
        float ty = canvasMatrix.getY();
        float s = canvasMatrix.getScale();
        // Same mapping as the x axis, using the y translation.
        return (-ty + s) / s + y / s;
    }

    @Override
    public float getScale() {
        return canvasMatrix.getScale();
    }


    @Override
    public int getBackcolor() {
        return backColor;
    }

    @Override
    public void setBurshSet(BrushSet brush) {
        
    }

    @Override
    public void setBrush(Bitmap bmp) {
        
    }

    @Override
    public void clearCanvas(int color) {
        // Set at once on the calling thread so that frames already queued skip drawing. The
        // history flags, removeCounter and file deletion below also happen right away, before the
        // queued reset runs.
        clearFlg = true;
        mDrawCanvas.execute(new Runnable() {
            @Override
            public void run() {
                clearFlg = true;
                backColor = color;
                offCanvas.drawColor(color);
                eraserPaint.setColorFilter(new LightingColorFilter(backColor,0));
                touchPoints.clear();
                mCache.release();
                offScreen.eraseColor(color);
                drawScreen.eraseColor(Color.TRANSPARENT);
                baseScreen.eraseColor(color);
                Canvas c = mHolder.lockCanvas();
                if (c != null) {
                    c.drawColor(0xFFCCCCCC);
                    // At this point offScreen and baseScreen hold the same solid colour.
                    c.drawBitmap(baseScreen, canvasMatrix.getMatrix(), null);
                    mHolder.unlockCanvasAndPost(c);
                }
                clearFlg = false;
            }
        });
        mCallback.cachePosition(true, true);
        removeCounter = 0;
        context.deleteFile("canvas.img");
    }

    @Override
    public void setBitmap(final Bitmap bmp) {
        mDrawCanvas.execute(new Runnable() {
            @Override
            public void run() {
                // Drawn into both offScreen and baseScreen so undo rebuilds keep the image; bmp is
                // recycled afterwards, so the caller gives it up.
                offCanvas.drawBitmap(bmp, 0, 0, null);
                baseCanvas.drawBitmap(bmp, 0, 0, null);
                bmp.recycle();
            }
        });
    }

    @Override
    public void onDown(MotionEvent event) {
        // Starts a stroke at the bitmap position for Brush and Eraser; the colour picker samples
        // and reports at once.
        touchPoints.clear();
        mX = event.getX();
        mY = event.getY();
        this.x = (int) mX;
        this.y = (int) mY;
        float x = getMatrixXPosition(mX);
        float y = getMatrixYPosition(mY);
        if (mTool == Tool.Brush||mTool == Tool.Eraser) {
            mSpline.setStartPoint(x, y);
            drawFinish = false;
        }else if(mTool == Tool.Spuit){
                try {
                    mCallback.sendPixelColor(getPixelColor(this.x, this.y));
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
        }
        multiTouch = false;
    }

    @Override
    public void onSingleUP(MotionEvent event) {
        float x = getMatrixXPosition(event.getX());
        float y = getMatrixYPosition(event.getY());
        this.x = (int) event.getX();
        this.y = (int) event.getY();
        if (mTool == Tool.Brush||mTool == Tool.Eraser) {
            mSpline.setEndPoint(x, y);
            // Draws the last segment and commits the stroke on the UI thread.
            mSpline.drawLine(drawCanvas);
            bufferPush();
            mCallback.cachePosition(false, true);
        }else if(mTool == Tool.Spuit){
            try {
                mCallback.sendPixelColor(getPixelColor(this.x, this.y));
            } catch (Exception pe) {
                pe.printStackTrace();
            }
        }else if(mTool == Tool.Baketu){
            fillX = (int) x;
            fillY = (int) y;
                // The seed is checked against offScreen's size before a fill is queued.
                if (fillX >= 0 && fillX < offScreen.getWidth() && fillY >= 0 && fillY < offScreen.getHeight()) {
                    fillTask();
                    mCallback.onFillBegin();
                }

        }
        // Hides the loupe after any single-finger release.
        spuitFlg = false;
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                         float distanceY) {
        float _x = e2.getX();
        float _y = e2.getY();
        x = (int) _x;
        y = (int) _y;
        float new_x = getMatrixXPosition(_x);
        float new_y = getMatrixYPosition(_y);
        if (mTool == Tool.Brush || mTool == Tool.Eraser) {
            // The previous point is converted again under the current transform. The segment ends
            // at the midpoint, so (10,10) followed by (20,30) moves to (15,20).
            float oldX = getMatrixXPosition(mX);
            float oldY = getMatrixYPosition(mY);
            mSpline.setMovePoint((oldX + new_x) / 2, (oldY + new_y) / 2);
            mSpline.drawLine(drawCanvas);
        } else if (mTool == Tool.Spuit) {
            try {
                mCallback.sendPixelColor(getPixelColor(x, y));
            } catch (Exception e) {
            }
        }
        mX = _x;
        mY = _y;
    }

    // マルチタップ
    @Override
    public void onMultiTap(MotionEvent event) {
        // Switches between the identity view and the saved transform. The first multi-tap at
        // identity restores the initial saved values of 0, 0 and 1, so the view stays the same.
        float scale = canvasMatrix.getScale();
        float moveX = canvasMatrix.getX();
        float moveY = canvasMatrix.getY();
        if (scale == 1f && moveX == 0f && moveY == 0f) {
            canvasMatrix.setDate(oldX, oldY, oldScale);
        } else {
            oldScale = scale;
            oldX = moveX;
            oldY = moveY;
            canvasMatrix.resetMatrix();
            canvasMatrix.setScale(1f, 1f);
        }
    }

    @Override
    public void onTouchFinish() {
    }

    @Override
    public void onMultiDown(MotionEvent event) {
        // A second finger throws away the stroke in progress without committing it.
        multiTouch = true;
        drawFlg = false;
        drawCanvas.drawColor(Color.TRANSPARENT,Mode.CLEAR);
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
    }

    @Override
    public void multiScroll(float moveX, float moveY) {
        canvasMatrix.setTranslate(moveX, moveY);
    }

    /**
     * Bounds for the zoom scale.
     */
    private static final float MIN = 0.5f;
    private static final float MAX = 30f;

    @Override
    public void onPinch(float scaleFactor, float focusX, float focusY) {
        // A step that would leave the bounds is dropped rather than clamped: at scale 28, a factor
        // of 1.2 gives 33.6, which is over 30, so the scale stays at 28.
        float mScale = canvasMatrix.getScale();
        mScale *= scaleFactor;
        if (mScale > MAX) {
            scaleFactor = 1.0f;
        } else if (mScale < MIN) {
            scaleFactor = 1.0f;
        }
        canvasMatrix.setFocusScale(scaleFactor, scaleFactor, focusX, focusY);
    }

    @Override
    public void mulitTouchEnd() {
        // Frames show the tool preview again from here on.
        multiTouch = false;
    }

    @Override
    public void onDoubleTapEvent(MotionEvent event) {
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public void onSingleTopConfimed(MotionEvent event) {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }
}
