/*
 * Keeps a painting canvas for a GLSurfaceView: the pixels live in a CPU-side RGBA byte buffer, are
 * uploaded as a background texture, and subclasses draw strokes into a framebuffer-backed texture
 * that is then drawn to the screen. The GL callbacks call initCanvas, which builds the projection,
 * textures, framebuffer and a four-vertex quad, and creates the pixel buffer and stroke cache only
 * when they are still null, so a resumed surface reuses them. onPause saves the pixels to
 * buffer.spl, the strokes as JSON to line.spl and a PNG to tmp.bmp. createPixelBuffer and
 * readLines load those files back on the next start.
 */
package jp.co.gartelor.takami.spline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import jp.co.gartelor.takami.myopengl.MyOpenGL;
import jp.co.gartelor.takami.myopengl.MyOpenGL11;
import jp.co.gartelor.takami.mytakamilibs.utils.MemoryCheck;
import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;
import jp.co.gartelor.takami.mytakamilibs.utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer抽象クラス
 *
 */
public abstract class MyRenderer implements GLSurfaceView.Renderer,SplineCanvas{
	//Bufferの最大幅/最大高さ
	public static final int  MAX_WIDTH = 7200;
	public static final int MAX_HEIGHT = 12800;

	/**
	 * Bytes per quad vertex: four floats (x, y, u, v) of 4 bytes each, so 16; draw relies on this
	 * stride to read positions at float 0 and texture coordinates at float 2.
	 */
	private static final int VERTEX_STRIDE = 4 * 4;
	/**
	 * Number of BrushObject slots; createBrushText loads drawables brush_texture1 through
	 * brush_texture26 for them.
	 */
	private static final int BRUSH_LIMIT = 26;
	//contextがフレームバッファなどをサポートしているかどうか
	protected boolean mContextSupportsFameBufferObject;
	//textureWidth,textureHeight テクスチャサイズ(2の累乗)
	protected int mTextureWidth;
	protected int mTextureHeight;
	//viewWidth,viewHeigth viewの幅＋高さ
	protected int viewWidth,viewHeight;
	/**
	 * The surface size as reported by onSurfaceChanged; viewWidth/viewHeight may be scaled down
	 * from these to fit MAX_WIDTH/MAX_HEIGHT.
	 */
	protected int oriViewWidth,oriViewHeight;
	private int backColor;
	protected int backgroundTexture;
	//buffer ピクセルバッファ
	protected ByteBuffer pixelBuffer,undoBuffer;
	//地色描画用のバーテックスバッファ
	protected FloatBuffer canvasVertext;
	protected ShortBuffer canvasVIndex;
	protected int brushTexture;
	protected int mFrameBuffer,mBufferTexture;
	protected int mTargetTexture;
	protected int drawTexture;
	protected boolean pause;
	protected int brushNum;
	protected List<BrushObject> brushs;
	protected MultiTouchGesture gesture;
	/**
	 * Starts true and becomes false only when createPixelBuffer finds too little storage; both
	 * onPause methods write files only while it is true.
	 */
	private boolean isEmpty=true;
	protected Context mContext;
	protected ReundoCache mLruCache;
	protected SplineReundo<LineSet> mBufferLine;
	protected List<LineSet> mSaveLine;
	protected GL10 mGL;
	/**
	 * Stroke-cache counters, reset by createCache; cachePosition limits how many strokes onPause
	 * writes to line.spl.
	 */
	protected int cacheCount,cachePass,cacheMin,cachePosition;
	protected static final int CACHE_SIZE =20;
	protected static final int USER_CACHE_SIZE = 10;
	protected SpuitObject spuit;
	/**
	 * Divisor applied to the surface size in onSurfaceChanged; 1.0 unless the surface exceeds the
	 * buffer limits.
	 */
	protected float viewScale;
	protected boolean initFinish;
	/**
	 * Created in the constructor, so posts run on the constructing thread's Looper;
	 * createPixelBuffer uses it to show a Toast from the GL thread and then sets it to null.
	 */
	private Handler mHandler;

	public MyRenderer(Context context){
		mContext=context;
		mHandler = new Handler();
	};
	public MyRenderer(Context context,int color){
		mContext=context;
				backColor=color;
		mHandler = new Handler();
	}
	/**
	 * 図形の描画
	 */
	public void onDrawFrame(GL10 gl) {
		// With framebuffer support the frame is drawn in two passes: the subclass draws into
		// mFrameBuffer (whose color attachment is mTargetTexture), then the default framebuffer is
		// rebound and that texture is drawn to the screen. Without support the screen is only
		// cleared to red.
		MyOpenGL11.checkGLError(gl);

		if (mContextSupportsFameBufferObject) {
			GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;

			//オフスクリーンへ描画
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, mFrameBuffer);

			drawOffscreenImage(gl, oriViewWidth, oriViewHeight, 0);
			gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);

			drawOnscreen(gl, viewWidth, viewHeight, mTargetTexture);
		}else{
			gl.glClearColor(1, 0, 0, 0);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		}
	}

	/**
	 * SurfaceViewのサイズ変更時の処理
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Ignored while paused, so a surface change during pause keeps the existing sizes and
		// buffers.
		if(!pause) {
			int tw, th;
			oriViewWidth=w;oriViewHeight=h;
			viewScale=1.0f;
			// Keeps the aspect ratio by dividing both sides by the larger overshoot; e.g.
			// 14400x12800 gives wScale 2 and hScale 1, so viewScale is 2 and the view becomes
			// 7200x6400.
			if(w>MAX_WIDTH||h>MAX_HEIGHT){
				float wScale=(float)w/(float)MAX_WIDTH;
				float hScale=(float)h/(float)MAX_HEIGHT;
				if(wScale>hScale)viewScale=wScale;else viewScale=hScale;
				w=(int)(w/viewScale);
				h=(int)(h/viewScale);
			}
			tw = w;
			th = h;
			viewWidth = w;
			viewHeight = h;

			MyLog.d("My", "wh2=" + viewWidth + "," + viewHeight);
			MyLog.d("My","viewScale="+viewScale);
			mTextureWidth = MyOpenGL.getPower(tw);
			mTextureHeight = MyOpenGL.getPower(th);

			MyLog.d("My", "wh3=" + mTextureWidth + "," + mTextureHeight);
			initCanvas(gl);
		}
	}



	/**
	 * Frameの初期処理(OpenGLのセットアップ)
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig eglconfig) {
		// Acts only after a pause: with no pixel buffer it clears pause so the following
		// onSurfaceChanged runs a full setup, otherwise it rebuilds the GL objects around the kept
		// buffers.
		if(pause) {
			if(pixelBuffer==null){
				pause=false;
			}else{
				initCanvas(gl);
			}
		}
	}



	/**
	 * サスペンドの処理
	 */
	public void onPause(){
		pause=true;
		// isEmpty is false only after a storage shortage was detected, and then nothing is
		// written.
		if(isEmpty) {
			try {
				byte[] buf = pixelBuffer.array();
				FileOutputStream fos = mContext.openFileOutput("buffer.spl", Context.MODE_PRIVATE);
				fos.write(buf);
				fos.flush();
				fos.close();

				long s=SystemClock.currentThreadTimeMillis();
				// Only strokes before cachePosition are written; see outputJson in createCache.
				JSONArray json=mBufferLine.outputJson(cachePosition);
				fos = mContext.openFileOutput("line.spl", Context.MODE_PRIVATE);
				OutputStreamWriter os = new OutputStreamWriter(fos);
				os.write(json.toString());
				os.close();
				fos.close();

				//pixelBufferをビッグエンディアンのintとして読み込む
				int[] buffers = new int[buf.length / 4];
				DataInputStream di = new DataInputStream(new ByteArrayInputStream(buf));
				int start_pos = 0;//先頭位置を指定(px)
				try {
					while (start_pos < buffers.length) {
						int n = di.readInt();//ビッグエンディアンで読み込む
						buffers[start_pos++] = n;
					}
					di.close();
				} catch (java.io.IOException ex) {
					ex.printStackTrace();
				}

				//RGBAの並びをARGBに並べ替える
				for (int i = 0; i < buffers.length; i++) {
					int a = (buf[i * 4 + 3] & 0xff) << 24;
					int r = (buf[i * 4] & 0xff) << 16;
					int g = (buf[i * 4 + 1] & 0xff) << 8;
					int b = (buf[i * 4 + 2] & 0xff);
					int n = a + r + g + b;
					buffers[i] = n;
				}

				//書き出したバッファをビットマップの作成 反転しないとGLと上下逆
				Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Matrix matrix = new Matrix();
				// GL rows start at the bottom, so the canvas is flipped vertically and moved down
				// by viewHeight to put row 0 at the bottom of the bitmap.
				matrix.postScale(1, -1);
				matrix.postTranslate(0, viewHeight);
				canvas.concat(matrix);
				canvas.drawBitmap(buffers, 0, viewWidth, 0, 0, viewWidth, viewHeight, false, null);

				MyLog.d("output", "wh" + bitmap.getWidth() + "," + bitmap.getHeight());
				FileOutputStream ops = mContext.openFileOutput("tmp.bmp", Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, ops);
				ops.close();
				bitmap.recycle();
				MyLog.d("MY", "pause=" + (SystemClock.currentThreadTimeMillis() - s));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes only the bytes of undoBuffer to buffer.spl; the argument is not used, and no line.spl
	 * or tmp.bmp is written.
	 */
	public void onPause(byte[] b){
		pause=true;
		if(isEmpty) {
			try {
				FileOutputStream fos = mContext.openFileOutput("buffer.spl", Context.MODE_PRIVATE);
				byte[] buf = undoBuffer.array();
				fos.write(buf);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * サスペンドから戻ってきた時の処理
	 */
	public void onResume(){

	}

	/**
	 * Drops references to the context, caches and buffers and removes gesture listeners; the brush
	 * list object is kept but emptied.
	 */
	public void onDestory(){
		mContext=null;
		mBufferLine.release();
		mBufferLine=null;
		mLruCache=null;
		pixelBuffer=null;
		undoBuffer=null;
		gesture.removeListeners();
		gesture=null;
		brushs.clear();
		initFinish=false;
		spuit=null;
	}

	public int getBackcolor() {
		return backColor;
	}

	/**
	 * Sets the modelview, client arrays and premultiplied-alpha blending that drawOffScreenCanvas
	 * draws under, then unbinds the texture and disables the arrays again.
	 */
	private void drawOffscreenImage(GL10 gl, int w, int h, int resId) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glActiveTexture(GL10.GL_TEXTURE0);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		drawOffScreenCanvas(gl);

		//テクスチャの紐付け解除
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);


	}
	abstract void drawOffScreenCanvas(GL10 gl);

	abstract void drawOnScreenCanvas(GL10 gl);


	//フレームバッファのピクセルデータをスクリーンに描画
	private synchronized void drawOnscreen(GL10 gl, int w, int h, int resId) {

		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//キャンバスを塗りつぶす
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Light grey, applied by glClear calls after this one.
		gl.glClearColor(0.81960785f, 0.81960785f, 0.81960785f, 1.0f);

		//マトリクスの読み込み
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// 頂点座標の設定
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// テクスチャ座標の設定
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glActiveTexture(GL10.GL_TEXTURE0);

		drawTexture=resId;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, resId);
		drawOnScreenCanvas(gl);

		//テクスチャの紐付け解除
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	//背景描画
	protected void drawBackground(GL10 gl){
		gl.glBindTexture(GL10.GL_TEXTURE_2D, backgroundTexture);

		draw(gl);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, drawTexture);
	}

	/**
	 * Both pointers read the same interleaved buffer with a 16-byte stride: position 0 gives x,y
	 * and position 2 gives u,v. Six indices draw the quad as two triangles.
	 */
	protected void draw(GL10 gl){
		canvasVertext.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_STRIDE, canvasVertext);
		canvasVertext.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_STRIDE, canvasVertext);

		//描画
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, canvasVIndex);

	}

	/**
	 * Fills every pixel with the opaque new color, updates the erase color to match and copies the
	 * result into undoBuffer. For 0xFF336699 each pixel becomes bytes 0x33,0x66,0x99,0xFF and the
	 * erase color 0.2, 0.4, 0.6.
	 */
	protected void clearCanvas(int color){
		toolChange(Tool.Clear);
		//背景色にクリア背景色を入れ替える
		backColor=color;

		//クリアバッファーを作り直す。
		byte[] b = pixelBuffer.array();
		for (int i = 0; i < b.length/4; i++) {
			b[i*4] = (byte) (Color.red(backColor)&0xFF);
			b[i*4+1] = (byte) (Color.green(backColor)&0xFF);
			b[i*4+2] = (byte) (Color.blue(backColor)&0xFF);
			b[i*4+3] = (byte)0xFF;
		}
		//Erace色セット
		float r=Color.red(backColor)/255f;
		float g=Color.green(backColor)/255f;
		float bl=Color.blue(backColor)/255f;
		BrushObject.setEaraseColor(r,g,bl, 1f);
		undoBuffer.clear();
		undoBuffer.put(pixelBuffer.array().clone());
	}


	/**
	 * The viewport covers the full surface while the ortho projection spans the scaled view size
	 * with y growing downward, so a scaled-down view is stretched back to the surface. It throws
	 * if onSurfaceChanged has not set a texture size.
	 */
	private void initCanvas(GL10 gl) {

		MemoryCheck.memoryInfo("initCanvas");
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glViewport(0, 0, oriViewWidth, oriViewHeight);
		gl.glLoadIdentity();
		gl.glOrthof(0, viewWidth, viewHeight, 0, 1, -1);
		MyLog.d("MY", "initWH" + viewWidth + "," + viewHeight);

		//Erace色セット
		float r = Color.red(backColor) / 255f;
		float g = Color.green(backColor) / 255f;
		float b = Color.blue(backColor) / 255f;
		BrushObject.setEaraseColor(r, g, b, 1f);

		if (mTextureWidth < 1) {
			throw new RuntimeException("GLsetupError,textureSize to 0 ander DAYO!");
		}

		mContextSupportsFameBufferObject = MyOpenGL11.checkIfContextSupportsFrameBufferObject(gl);
		if (mContextSupportsFameBufferObject) {
			gl.glEnable(GL10.GL_TEXTURE_2D);

			//ターゲットテクスチャを作成
			mTargetTexture = MyOpenGL11.createTargetTexture(gl, viewWidth, viewHeight);
			//フレームレンダリング用テクスチャを作成
			mBufferTexture = MyOpenGL11.createTargetTexture(gl, viewWidth, viewHeight);
			//レンダリングバッファを作成
			mFrameBuffer = MyOpenGL11.createFramebuffer(gl, viewWidth, viewHeight, mTargetTexture);
			MemoryCheck.memoryInfo("initFrameBuffer");
			// Brushes are created only once; on a surface rebuild only their textures are
			// regenerated.
			if (brushs == null) {
				brushs = new ArrayList<BrushObject>();
				//ブラシをBRUSH_LIMIT個入れる。
				for (int i = 0; i < BRUSH_LIMIT; i++) {
					brushs.add(new BrushObject.Brush(0, 0));
				}
			}
			//ブラシとスポイトの画像テクスチャ作成
			createBrushText(gl);
			createSpuitTexture(gl);
		}

		MyOpenGL11.checkGLError(gl);

		mGL = gl;

		MyLog.d("MyRender","ブラシとスポイトのテクスチャ作成完了");

		//頂点設定
		ByteBuffer bb = ByteBuffer.allocateDirect(VERTEX_STRIDE * 4);
		bb.order(ByteOrder.nativeOrder());

		float x1, y1, u1, v1, x2, y2, u2, v2;
		// The view occupies only part of the power-of-two texture, so u and v stop at this
		// fraction; e.g. a 720 view in a 1024 texture gives 0.703.
		float bw = (float)viewWidth / (float)mTextureWidth;
		float bh = (float)viewHeight / (float)mTextureHeight;
		//頂点設定
		x1 = y1 = 0.0f;
		x2 = viewWidth;
		y2 = viewHeight;
		u1 = v1 = 0.0f;
		u2 = bw;
		v2 = bh;

		canvasVertext = bb.asFloatBuffer();
		// Vertex y=0 takes v=bh and y=viewHeight takes v=0, so texture rows are flipped relative
		// to screen rows, matching the bottom-up order of GL pixel data.
		canvasVertext.put(new float[]{
				x1, y1,
				u1, v2,
				x2, y1,
				u2, v2,
				x2, y2,
				u2, v1,
				x1, y2,
				u1, v1
		});
		canvasVertext.flip();
		// Two triangles, 0-1-2 and 2-3-0, over the four vertices in the order top-left, top-right,
		// bottom-right, bottom-left.
		short canvasIndex[] = {0, 1, 2, 2, 3, 0};//頂点貼り付け順序指定
		ByteBuffer sb = ByteBuffer.allocateDirect(canvasIndex.length * 2);
		sb.order(ByteOrder.nativeOrder());
		canvasVIndex = sb.asShortBuffer();
		canvasVIndex.put(canvasIndex);
		canvasVIndex.flip();

		MemoryCheck.memoryInfo("createBackTexture");
		//undoBufferを生成または継承
		if(pixelBuffer==null){
			createPixelBuffer(gl);
		}

		if(mBufferLine==null)
			createCache();

		backgroundTexture= MyOpenGL.createTexture(gl,pixelBuffer,viewWidth,viewHeight);

	}



	/**
	 * ブラシの画像テクスチャの作成
	 * @param gl
	 */
	private void createBrushText(GL10 gl){
		// The list index is one less than the resource number: brush 0 uses brush_texture1. Each
		// bitmap is recycled once its pixels are in a GL texture.
		Resources res = mContext.getResources();
		for(int i = 0;i<brushs.size();i++){
			BrushObject brush = brushs.get(i);
			int resId= res.getIdentifier("brush_texture"+(i+1), "drawable", mContext.getPackageName());
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
			int brushTexture = MyOpenGL.createTexture(gl, bitmap);
			brush.setTextureId(brushTexture);
			bitmap.recycle();
		}

	}

	private void createSpuitTexture(GL10 gl){
		Resources res = mContext.getResources();
		spuit=new SpuitObject();
		Bitmap bitmap = BitmapFactory.decodeResource(res,R.drawable.spuit_textures);
		int texId=MyOpenGL.createTexture(gl,bitmap);
		spuit.setTextureId(texId);
		bitmap.recycle();
	}

	//背景テクスチャの作り直し
	protected void deleteBackgroundTexture(GL10 gl){
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		mGL.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
		backgroundTexture=MyOpenGL.createTexture(gl,pixelBuffer,viewWidth,viewHeight);
	}


	//背景アンドゥ用の画像バッファを作成
	private void createPixelBuffer(GL10 gl) {
		BufferedInputStream input = null;
		FileInputStream fin = null;
		byte[] b=null;
		try {
			MemoryCheck.memoryInfo("buffer1");
			fin = mContext.openFileInput("buffer.spl");
			input = new BufferedInputStream(fin);
			List<byte[]> temps = new ArrayList<byte[]>();
			int length=0;
			MyLog.d("","available"+input.available());
			// Reads buffer.spl in chunks sized by available() and collects them before the total
			// length is known.
			while(input.available()>0){
				int ava=input.available();
				length+=ava;
				byte[] tmp=new byte[ava];
				input.read(tmp);
				temps.add(tmp);
			}
			MyLog.d("Myre","lne="+length+",WH"+viewWidth*viewHeight*4);
			// The file is copied into a buffer of the current view size; bytes beyond the view
			// size are dropped.
			length=viewWidth*viewHeight*4;
			b=new byte[length];
			length=0;
			// If the file is shorter than the view, the remaining bytes stay zero.
			for(byte[] arr:temps){
				int n=Math.min(arr.length, b.length-length);
				System.arraycopy(arr, 0, b, length, n);
				length+=n;
			}
			temps.clear();
			// Read after the pixels, so a missing line.spl throws after b is already set: the
			// saved pixels are kept and mSaveLine is left unchanged.
			mSaveLine=readLines(mContext);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//無ければ作成
		if(b==null) {
			MyLog.d("MyRendere","tempなし新規作成");
			int length=viewWidth*viewHeight;
			length*=4;
			try {
				int strSpace = StorageUtils.getUsableMem(mContext.getFilesDir().toString());
				//空き容量不足
				if (strSpace < length * 1.5) {
					isEmpty=false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.strage_shortage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			b=new byte[length];
				//背景色で塗りつぶす
				for (int i = 0; i < b.length / 4; i++) {
					b[i * 4] = (byte) (Color.red(backColor) & 0xFF);
					b[i * 4 + 1] = (byte) (Color.green(backColor) & 0xFF);
					b[i * 4 + 2] = (byte) (Color.blue(backColor) & 0xFF);
					b[i * 4 + 3] = (byte) 0xFF;
				}
		}

				mHandler=null;
		//バッファ作成
		pixelBuffer = ByteBuffer.wrap(b);
		pixelBuffer.flip();
		// undoBuffer starts as a copy of the initial pixels, read from position 0.
		undoBuffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
		undoBuffer.put(pixelBuffer.array().clone());
		undoBuffer.flip();
	}

	/**
	 * The strokes that onPause wrote to line.spl (the JSON of outputJson). TmpConvert reads them
	 * too, for the Canvas-based SplineSurfaceView.
	 */
	static List<LineSet> readLines(Context mContext) throws IOException, JSONException {
		FileInputStream fin=mContext.openFileInput("line.spl");
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(fin));
		String line = null;
		StringBuilder builder=new StringBuilder();
		while ((line = br.readLine()) != null) {
			builder.append(line);
		}
		br.close();
		List<LineSet> mSaveLine=new ArrayList<LineSet>();
		JSONArray json=new JSONArray(builder.toString());
		for(int i=0;i<json.length();i++){
			JSONObject obj=json.getJSONObject(i);
			LineSet line1=new LineSet(obj.getInt("num"),(float)obj.getDouble("size"),obj.getBoolean("erase"),
										(float)obj.getDouble("a"),obj.getInt("r"),obj.getInt("g"),obj.getInt("b"));

			JSONArray points=obj.getJSONArray("points");
			for(int j=0;j<points.length();j+=3){
				SplineRenderer.DrawPoint point = new SplineRenderer.DrawPoint((float)points.getDouble(j), (float)points.getDouble(j+1), (float)points.getDouble(j+2));
				line1.setPoint(point);
			}
			mSaveLine.add(line1);
		}
		MyLog.d("MY",builder.toString());
		return mSaveLine;
	}

	private void createCache(){
		// Cache with sizes 20 and 10; the overridden outputJson turns cached strokes into the JSON
		// that readLines parses.
		mBufferLine = new SplineReundo<LineSet>(CACHE_SIZE,USER_CACHE_SIZE){

			private static final long serialVersionUID = 1L;
			@Override
			public JSONArray outputJson(int position) {
				JSONArray json = new JSONArray();
				//positionに達するまで保存
					if (!undoBuffer.isEmpty()) {
						Integer count=undoBuffer.firstKey();
						for (LineSet lineset : undoBuffer.values()) {
							if(count<position){
								int num=lineset.getBrushNum();
								int[] col=lineset.getColors();
								int r=col[0];int g = col[1];int b=col[2];
								float a=lineset.getAlpha();
								float size=lineset.getSize();
								JSONObject object=  new JSONObject();
								try {
									object.put("num",num);
									object.put("r",r);
									object.put("g",g);
									object.put("b",b);
									object.put("a",a);
									object.put("size",size);
									object.put("erase",lineset.isErase());
									JSONArray points = new JSONArray();
									List<SplineRenderer.DrawPoint> list = lineset.getPoints();
									for(SplineRenderer.DrawPoint p:list){
										points.put(p.point.x);
										points.put(p.point.y);
										points.put(p.angle);
									}
									object.put("points",points);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								json.put(object);
								count++;
							}else{
								break;
							}
						}
					}
				return json;
			}
		};
		// Resets the counters for an empty cache, with cachePass starting at CACHE_SIZE.
		cachePosition=0;cacheCount=0;
		cacheMin=0;
		cachePass=CACHE_SIZE;
	}

}
