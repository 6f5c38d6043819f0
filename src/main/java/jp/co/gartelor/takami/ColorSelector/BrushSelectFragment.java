/*
 * Fragment for choosing a brush texture, size and transparency, with a live preview. onCreateView
 * adds the brush_select2 layout to the base view and starts both SeekBars from the saved BrushSet.
 * It maps each child of brushbox to a brush_textureN drawable and wires a BlockScrollView, so that
 * stopping on an index selects that brush. The SeekBars update the size and alpha fields while
 * dragging and notify the activity only on release. BrushSurfaceView runs a background thread that
 * stamps the tinted brush along a sine curve into an offscreen bitmap and posts it to a
 * SurfaceView, starting a pass again when a bar changes mid-stroke.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;
import jp.co.gartelor.takami.mytakamilibs.view.BlockScrollView;
import jp.co.gartelor.takami.spline.BrushSet;
import jp.co.gartelor.takami.spline.R;
import jp.co.gartelor.takami.spline.SplineLogic;
import jp.co.gartelor.takami.spline.SplineRenderer;

public class BrushSelectFragment extends AbsColorFragment{
	static final String TAG="BrushSelectFragment";
	/** ブラシのサイズ */
	private int size;
	/** ブラシの透明度 */
	private int alpha;
	/** 選択色 */
	private int selectColor;
	/** ブラシの数 */
	private static int BRUSH_NUM;
	/** 現在選択しているブラシのリソースID */
	private int resId;
	/**
	 * Index of the brush currently zoomed in; onScrollStart zooms this one out.
	 */
	private int oldSelect;
	/** 画像の横幅 */
	private int imageWidth;
	private BlockScrollView bs;
	private ImageView[] brushs;
	private int[] imgRes;
	private Animation zoomIn;
	private Animation zoomOut;
	/** Seekbar用変数 */
	private WeakReference<SeekBar> sizeBar;
	private WeakReference<SeekBar> alphaBar;
	private OnBrushSelectListener mBrushListener;
	public interface OnBrushSelectListener{
		public void onBrushSelect(int num);
		public void onBrushSizeSelect(int size);
		public void onAlphaSelect(int alpha);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View mView = factory.inflate(R.layout.brush_select2,container,false);
		super.setView(mView);
		// 前回選択したブラシの情報を取得
		final BrushSet brushSet = ((ColorPickerActivity)this.getActivity()).getBurshSet();
		// sizeバーの設定
		this.sizeBar = new WeakReference<SeekBar>((SeekBar)mView.findViewById(R.id.brushSizeBar));
		// The listener is attached before setProgress, so a change in progress is copied into size
		// (and alpha below) for the preview.
		this.sizeBar.get().setOnSeekBarChangeListener(sizeChange);

		// Sizes start at 1, so progress is size minus 1 (brushSize 10 gives progress 9);
		// sizeChange adds the 1 back.
		this.sizeBar.get().setProgress((int)(brushSet.brushSize-1));
		// alphaバーの設定
		this.alphaBar  = new WeakReference<SeekBar>((SeekBar)mView.findViewById(R.id.brushAlphaBar));
		this.alphaBar.get().setOnSeekBarChangeListener(alphaChange);
		this.alphaBar.get().setProgress(brushSet.alpha);
		// 色の設定
		this.selectColor = brushSet.color;
		// ブラシ格納LinearLayout
		LinearLayout brushParent = (LinearLayout) mView.findViewById(R.id.brushbox);
		// ブラシの数を取得
		BRUSH_NUM = brushParent.getChildCount();
		// リスナセット
		this.mBrushListener = (OnBrushSelectListener) this.getActivity();
		this.brushs = new ImageView[BRUSH_NUM] ;
		imgRes = new int[BRUSH_NUM];
		Resources res = this.getResources();
		// ブラシを追加し選択した前回のブラシを選択状態にする
		for(int i=0 ; i<BRUSH_NUM ; i++){
			ImageView iv =  (ImageView)brushParent.getChildAt(i);
			// Child i maps to the drawable brush_texture(i+1), so child 0 uses brush_texture1;
			// getIdentifier returns 0 when no such drawable exists.
			int id = res.getIdentifier("brush_texture"+(i+1), "drawable", getActivity().getPackageName());
			imgRes[i] = id;
			iv.setTag(i);
			// brushSet.brushNum must lie in 0..BRUSH_NUM-1; otherwise imgRes[brushSet.brushNum]
			// below throws.
			if(i==brushSet.brushNum){
				this.resId = id;
				this.oldSelect = i;
			}
			brushs[i] = iv;
		}
		final BrushSurfaceView brushView =
				new BrushSurfaceView(
						getActivity(),
						(SurfaceView)mView.findViewById(R.id.surfaceView1),
						imgRes[brushSet.brushNum]);

		ViewTreeObserver obs = v.getViewTreeObserver();
		// Runs after layout, when image widths are known. It scales each brush image by half about
		// its centre, scrolls to brushNum times the first brush's width, then removes itself so it
		// runs once. bs is assigned further down, but before layout happens.
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				Matrix m = new Matrix();
				for(ImageView iv : brushs){
						imageWidth = iv.getWidth();
						if(iv.isSelected()){
							m.setScale((float)0.5,(float)0.5,(float)(imageWidth/2),(float)(imageWidth/2));
						}else{
							m.setScale((float)0.5,(float)0.5,(float)(imageWidth/2),(float)(imageWidth/2));
						}
						iv.setImageMatrix(m);

				}
				// With 120 px brushes and brushNum 3, this scrolls to x=360.
				bs.scrollTo(brushs[0].getWidth()*(brushSet.brushNum), 0);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
					v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		this.bs = (BlockScrollView) v.findViewById(R.id.scrollView);
		this.bs.setOnBlockScrollListner(new BlockScrollView.OnBlockScrollListner(){

			@Override
			public void onScrollStop() {
				// The centred brush becomes the selection: it zooms in, the activity is told, and
				// the preview's resId changes, which its thread picks up on its next pass.
				int index = bs.getCenterIndex();
				ImageView select = brushs[index];
				select.startAnimation(zoomIn);
				mBrushListener.onBrushSelect(index);
				resId = imgRes[index];
				brushView.setResId(resId);
				oldSelect = index;
			}
			@Override
			public void onScrollStart() {
				ImageView old = brushs[oldSelect];
				old.startAnimation(zoomOut);
			}

		});

		// Both animations are loaded below; they are used only by these scroll callbacks, which
		// fire after the user scrolls.
		this.bs.initPosition(brushSet.brushNum);

		this.zoomIn = AnimationUtils.loadAnimation(getActivity(),R.anim.zoomin);
		this.zoomIn.setFillEnabled(true);
		// Fill-after keeps the selected brush enlarged once the zoom-in ends.
		this.zoomIn.setFillAfter(true);
		this.zoomOut = AnimationUtils.loadAnimation(getActivity(),R.anim.zoomout);
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Clears the activity's parent1 container, then drops the image matrices, drawables,
		// scroll listener and activity listener.
		LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.parent1);
		ll.removeAllViews();
		super.onDestroyView();
		for(ImageView iv : brushs){
			iv.setImageMatrix(null);
			iv.setImageDrawable(null);

		}
		brushs= null;
		this.bs.removeOnBlockScrollListener();
		this.bs = null;
		this.mBrushListener = null;
		MyLog.d(TAG, "brushViewDestory");
	}

	// Seekbarのスクロールリスナ
	private SeekBar.OnSeekBarChangeListener sizeChange = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only updates the field the preview thread reads, so the preview follows the drag
			// without notifying the activity on each step.
			int newSize = seekBar.getProgress()+1;
			size = newSize;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int newSize = seekBar.getProgress()+1;
			// The activity is told the size once, on release.
			mBrushListener.onBrushSizeSelect(newSize);
			size = newSize;
		}
	};

	private SeekBar.OnSeekBarChangeListener alphaChange = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int newAlpha = seekBar.getProgress();
			alpha = newAlpha;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int newAlpha = seekBar.getProgress();
			mBrushListener.onAlphaSelect(newAlpha);
			alpha = newAlpha;
		}
	};


	/**
	 * The SurfaceHolder callbacks drive the lifecycle. surfaceCreated allocates the offscreen
	 * bitmap, builds the curve and starts the thread running run(). surfaceDestroyed clears
	 * running, so the loop ends and run frees the bitmaps.
	 */
	private class BrushSurfaceView implements SurfaceHolder.Callback ,Runnable{
		private SurfaceHolder mHolder;
		private Thread mThread;
		private int resId;
		private Canvas offCanvas;
		private Bitmap offScreen;
		private int width;
		private int height;
		private List<SplineLogic.SplinePoint> points;
		private Bitmap brushImg;
		private Matrix mMatrix;
		private int oldResId;
		private boolean running;
		public BrushSurfaceView(Context context,SurfaceView view,int resId){

			this.mHolder = view.getHolder();
			// A transparent format plus on-top z-order lets the preview show over the window, with
			// cleared pixels see-through.
			this.mHolder.setFormat(PixelFormat.TRANSPARENT);
			view.setZOrderOnTop(true);
			this.mHolder.addCallback(this);
			this.mMatrix = new Matrix();
			this.resId = resId;

		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			final Canvas c = holder.lockCanvas();
			if(c != null){
				// The offscreen bitmap is full width but half the surface height; it is cleared
				// and posted once so the surface starts empty.
				this.offScreen = Bitmap.createBitmap(c.getWidth(), c.getHeight()/2, Bitmap.Config.ARGB_8888);
				this.width = c.getWidth();
				this.height = c.getHeight();
				this.offCanvas = new Canvas(this.offScreen);
				this.offCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				c.drawBitmap(this.offScreen, 0, 0, null);
				holder.unlockCanvasAndPost(c);
			}
			this.points = new ArrayList<SplineLogic.SplinePoint>();
			int w = this.offScreen.getWidth();
			int h = this.offScreen.getHeight();
			float startX = 0;
			float startY = h/2 ;
			float centerY  = h/2;
			float hatyou = w;

			// プレビュー用の正弦波の制御点
			this.points = new ArrayList<SplineLogic.SplinePoint>();
			this.points.add(new SplineLogic.SplinePoint(startX,startY,SplineLogic.SplinePoint.START));
			int interval = 20;
			for(int i = 1 ; i < hatyou / interval;i++){
				float x = startX + (i*interval);
				// x is always a whole number, so 2π·x drops out up to rounding, leaving
				// −sin(2π·x/w): one period across the width, amplitude 0.2h about mid-height. For
				// w=400, x=100 gives y = centerY − 0.2h.
				float y = (float) (h*0.2f * Math.sin(2*Math.PI *(x-x/hatyou)) + centerY);
				this.points.add(new SplineLogic.SplinePoint(x,y,SplineLogic.SplinePoint.MOVE));
			}
			// The end point sits at the right edge, at mid-height.
			this.points.add(new SplineLogic.SplinePoint(w,h*0.5f,SplineLogic.SplinePoint.END));
			Log.d(TAG,"surfaceCreate");

			this.running = true;
			this.mThread = new Thread(this);
			this.mThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			this.running = false;
			this.mThread = null;
			Log.d(TAG,"surfaceDes");
		}
		public void setResId(int resId){
			this.resId = resId;
		}
		/**
		 * Replaces every pixel's RGB with selectColor and keeps the texture's shape through its
		 * alpha scaled by alpha/255: pixel alpha 200 at alpha 128 gives 100.
		 */
		public void createBrush(int resId) {
			if(this.brushImg != null){
				this.brushImg.recycle();
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			Bitmap brushImg = BitmapFactory.decodeResource(getResources(), resId,opts);
			this.brushImg = brushImg.copy(Bitmap.Config.ARGB_8888, true);
			brushImg.recycle();
			int w = this.brushImg.getWidth();
			int h = this.brushImg.getHeight();
			int size2 = this.brushImg.getWidth()*this.brushImg.getHeight();
			int[] pixels = new int[size2];
			this.brushImg.getPixels(pixels, 0, w, 0, 0, w, h);
			for(int i=0;i<size2;i++){
				int pixel = pixels[i];
				int r = Color.red(selectColor);
				int g = Color.green(selectColor);
				int b = Color.blue(selectColor);
				int a = Color.alpha(pixel);
				a = (int)(a*(alpha/255f));
				pixels[i] = Color.argb(a,r,g,b);
			}
			this.brushImg.setPixels(pixels, 0, w, 0, 0, w, h);
			this.mMatrix.setScale((float)size/255f,(float)size/255f);
		}

		/**
		 * Tints with SRC_ATOP, which keeps the texture's alpha and replaces its color. It then
		 * clears the given bitmap and draws the tinted texture into it at the origin, overwriting
		 * the caller's bitmap in place.
		 */
		public void createBrush(int resId,Bitmap brush) {

			Bitmap _brush = BitmapFactory.decodeResource(getResources(), resId);
			_brush = _brush.copy(Bitmap.Config.ARGB_8888, true);
			int _r =  Color.red(selectColor);
			int _g =  Color.green(selectColor);
			int _b =  Color.blue(selectColor);
			int a = (int)((alpha /255f ) * (alpha / 255f));
			Canvas c = new Canvas(_brush);
			c.drawColor(Color.argb(255, _r, _g, _b), PorterDuff.Mode.SRC_ATOP);

			brush.eraseColor(Color.TRANSPARENT);
			Canvas b = new Canvas(brush);
			b.drawBitmap(_brush,0,0,null);
			_brush.recycle();
			this.mMatrix.setScale((float)size/255f,(float)size/255f);
		}


		@Override
		public synchronized void run() {
			final Paint paint = new Paint();
			paint.setAlpha(1);
			final Bitmap brush = BitmapFactory.decodeResource(getResources(), resId);
			Bitmap brush2 = brush.copy(Bitmap.Config.ARGB_8888, true);
			int _r =  Color.red(selectColor);
			int _g =  Color.green(selectColor);
			int _b =  Color.blue(selectColor);
			Canvas can = new Canvas(brush2);
			can.drawColor(Color.argb(255, _r, _g, _b), PorterDuff.Mode.SRC_ATOP);
			final Bitmap _brush = brush2;
			this.mMatrix.setScale((float)BrushSelectFragment.this.size/255f,(float)BrushSelectFragment.this.size/255f);
			Matrix m = this.mMatrix;
			while(this.running){

				// oldResId starts at 0, so the first pass rebuilds the brush into _brush; later
				// passes do so only after a scroll changes resId.
				if(this.oldResId != this.resId){
					this.createBrush(resId,_brush);
					this.oldResId = this.resId;
				}
				final int size = BrushSelectFragment.this.size;
				final int alphaSelect = alpha;
				// The alpha is applied squared over 255: 128 gives 64, and 255 stays 255.
				final int _alpha = (int)(alpha * (alphaSelect /255f ));
				paint.setAlpha(_alpha);
				this.offCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
				List<SplineRenderer.DrawPoint> draws = SplineLogic.seekSplineNoRemove(this.points,size/2);
				boolean flg = false;
				float drawSize;
				// Integer halving with a floor of 2: size 3 gives 1, which becomes 2; size 20
				// gives 10.
				if(size/2 < 2.0f){
					drawSize = 2;
				}else{
					drawSize = size/2;
				}
				for(SplineRenderer.DrawPoint p : draws){
					// Centres the texture on the origin, scales it so a texture 255 px wide
					// becomes drawSize px wide, rotates it to the point's angle, then moves it
					// onto the point.
					m.setTranslate(-_brush.getWidth()/2f,-_brush.getHeight()/2f);
					m.postScale(drawSize/255f,drawSize/255f);
					m.postRotate(p.angle);
					m.postTranslate(p.point.x, p.point.y);
					this.offCanvas.drawBitmap(_brush,m,paint);
					SeekBar s = sizeBar.get();
					SeekBar a = alphaBar.get();
					// 描画中に設定が変わったら描き直す
					if(s != null && a != null && (size != s.getProgress()+1 || alphaSelect != a.getProgress())){
						flg = true;
						break;
					}
				}
				if(!flg){
					Canvas c = this.mHolder.lockCanvas();
					if(c != null){
						c.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
						// Centres the half-height bitmap vertically: a 400 px surface has a 200 px
						// bitmap drawn at y=100.
						c.drawBitmap(this.offScreen,0,(c.getHeight()-this.offScreen.getHeight())/2 , null);
						this.mHolder.unlockCanvasAndPost(c);
					}
				}

			}
			// Runs once running is false; the thread frees its brush and the offscreen bitmap.
			_brush.recycle();

			this.offCanvas = null;
			if(this.offScreen != null){
				this.offScreen.recycle();
			}
			this.offScreen = null;
		}


	}

}
