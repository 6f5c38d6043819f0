/*
 * Hosts a drawing canvas: an OpenGL surface whose SplineRenderer handles strokes, plus an action
 * bar of six tabs for colour picking, colour-slot switching, brush settings, tool toggling, undo
 * and redo. Touches go to the renderer first. After a finger lifts, autoMove repeatedly nudges the
 * canvas back into view. Brush settings and both colours are loaded from SharedPreferences before
 * the renderer is built and written back in onPause. Saving, posting and sharing work in three
 * steps: the renderer is asked for a pixel capture, it calls back into sendPixels, and the `mode`
 * field picks which AsyncTask turns the bitmap into a gallery file or a temporary PNG.
 */
package jp.co.gartelor.takami.spline;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import jp.co.gartelor.takami.ColorSelector.ColorPickerActivity;
import jp.co.gartelor.takami.mytakamilibs.dialog.My3WayDialogFragment;
import jp.co.gartelor.takami.mytakamilibs.dialog.MyDialogCallbacks.My3WAYDialogCallbacks;
import jp.co.gartelor.takami.mytakamilibs.dialog.MyProgressDialogFragment;
import jp.co.gartelor.takami.mytakamilibs.dialog.MyYNDialogFragment;
import jp.co.gartelor.takami.mytakamilibs.utils.MemoryCheck;
import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;
import jp.co.gartelor.takami.spline.SplineCanvas.SplineCallback;
import jp.co.gartelor.takami.spline.SplineCanvas.Tool;
import jp.co.zalveza.HttpNetwork.AdsenceView;

public class CanvasActivity extends SherlockFragmentActivity
		implements SplineCallback, My3WAYDialogCallbacks {


	private static final String TAG = "SPLINE_mainAC";
	private GLSurfaceView mGLview;
	private MyRenderer mRenderer;
	private BrushSet brushSet;

	//Dialog
	private static final String TAG_NEW = "new";
	private static final String TAG_BACK = "back";

	/**
	 * Fraction of the remaining offset that autoMove applies per 33 ms tick; 0.5 is then added
	 * away from zero so each tick moves at least half a unit.
	 */
	private static final float VELOCITY = 0.2f;

	/**
	 * color1 is the primary slot and color2 the secondary slot; isColor1 picks which one
	 * setBrushColor sends to the renderer. Both are overwritten by readPrefs before use.
	 */
	private int color1 = 0;
	private int color2 = -1;
	private boolean isColor1 = true;
	private int backcolor;
	/**
	 * Makes the first selection of the colour-picker tab do nothing; only later selections or
	 * reselections open the picker.
	 */
	private boolean flgOnCreate = true;
	private Handler mHandler = new Handler();
	private WeakReference<ColorBoxView> colorBoxView;
	private ActionBar mActionbar;
	private Tab toggle;
	private Tab undo;
	private Tab redo;

	/**
	 * Set only by cachePosition from the renderer. isTopCache true blocks undo and isLastCache
	 * true blocks redo; both start true so neither acts before the renderer reports.
	 */
	private boolean isTopCache = true;
	private boolean isLastCache = true;

	/**
	 * All six keys below are written together by writePrefs; readPrefs treats the brush-number key
	 * as the marker that the rest exist.
	 */
	private static final String PREF = "brushSet";
	private static final String KEY_BRUSH_NUM = "brush";
	private static final String KEY_BRUSH_SIZE = "size";
	private static final String KEY_BRUSH_ALPHA = "alpha";
	private static final String KEY_BRUSH_COLOR1 = "color1";
	private static final String KEY_BRUSH_COLOR2 = "color2";
	private static final String KEY_BACK_COLOR = "backColor";

	private static final int REQUEST_COLOR = 0;
	private static final int REQUEST_BRUSH = 1;
	private static final int REQUEST_SHARE = 2;

	/**
	 * Values for `mode`, read by sendPixels to choose what to do with a captured bitmap.
	 */
	private static final int SAVE = 0;
	private static final int TEMP = 1;
	private static final int SHARE = 2;

	/**
	 * Drawable levels for the tool-toggle tab icon, one per tool reported by mRenderer.getTool().
	 */
	private static final int ICON_BRUSH = 0;
	private static final int ICON_SPUIT = 1;
	private static final int ICON_ERASER = 2;

	/**
	 * Drawable levels for the undo and redo icons: 1 when the step is available, 0 when it is not.
	 */
	private static final int ICON_REUNDO_D = 0;
	private static final int ICON_REUNDO_E = 1;

	/**
	 * Stays -1 until a capture is requested; at -1 sendPixels builds the bitmap but starts no
	 * task.
	 */
	private int mode = -1;

	float size = 2.0f;
	int level = 0;

	//広告
	private AdsenceView mAdsView;

	/**
	 * These equal TEMP (1) and SHARE (2), so getPixelBuffer can store the request code directly in
	 * `mode` and sendPixels dispatches on it.
	 */
	private static final int TYPE_POST = 1;
	private static final int TYPE_SHARE = 2;

	private Handler moveHandler;

	/**
	 * Re-posts itself every 33 ms while the canvas sits outside its allowed area, moving it a
	 * fraction of the offset each tick. It stops once no branch sets sw. It is started from the
	 * touch listener on ACTION_UP.
	 */
	private Runnable autoMove = new Runnable(){


		@Override
		public void run() {

			if(moveHandler!=null){
				float x = 0;
				float y = 0;
				boolean sw = false;

				// Below scale 1 the canvas is smaller than the view. Its edges are kept so that
				// the left edge is not past mid-screen, the right edge not before mid-screen, and
				// the bottom between half and full view height.
				if(mRenderer.getScale()<1.0f){
					float insideWidth = mRenderer.getMatrixXPosition(0);
					float outSideWidth = mRenderer.getMatrixXPosition(mGLview.getWidth());
					// Example: a mapped left edge 60 units past half the view width gives x =
					// 60*0.2+0.5 = 12.5. The offset is clamped at 100, so one tick moves at most
					// 20.5 to the right; the opposite side is clamped at -50, so at most -10.5.
					if(insideWidth>mRenderer.viewWidth/2){
						sw = true;
						x = insideWidth-mRenderer.viewWidth/2;
						if(x>100) x=100;
						x = x*VELOCITY+0.5f;
					}else if(outSideWidth<mRenderer.viewWidth/2){
						sw = true;
						x = outSideWidth-mRenderer.viewWidth/2;
						if(x<-50) x=-50;
						x = x*VELOCITY-0.5f;
					}
					// For y the upper limit has no clamp, so a bottom edge 200 past viewHeight
					// moves by 200*0.2+0.5 = 40.5 in one tick.
					float posY = getBottomPosition();
					if(posY>mRenderer.viewHeight){
						sw = true;
						y = posY-mRenderer.viewHeight;
						y = y*VELOCITY+0.5f;
					}else if(posY<mRenderer.viewHeight/2){
						sw = true;
						y = posY-mRenderer.viewHeight/2;
						y = y*VELOCITY-0.5f;

					}
				}else{
					// At scale 1 or more the mapped view centre must stay within 0..viewWidth
					// horizontally, with the same 100 and -50 clamps on the overshoot. Vertically
					// it must not go above 0, and the bottom must not pass viewHeight.
					float posX = getCenterXPosition();
					float posY;
					if(posX<0){
						if(posX<-50){
							posX = -50;
						}
						sw = true;
						x = posX*VELOCITY-0.5f;
					}else if(posX>mRenderer.viewWidth){
						if(posX-mRenderer.viewWidth>100){
							posX = 100;
						}else{
							posX = posX-mRenderer.viewWidth;
						}
						sw = true;
						x = posX*VELOCITY+0.5f;
					}
					posY = getCenterYPosition();
					if(posY<0){
						sw = true;
						y = posY*VELOCITY-0.5f;
					}else{
						posY = getBottomPosition();
						if((int)posY>mRenderer.viewHeight){
							sw = true;
							y = (posY-mRenderer.viewHeight)*VELOCITY+0.5f;
						}
					}
				}
				MyLog.d(TAG,"xy"+x+","+y);
				// Render mode is when-dirty, so each step needs its own requestRender.
				if(sw){
					mRenderer.moveCanvas(x,y);
					mGLview.requestRender();
					moveHandler.postDelayed(autoMove,33);
				}
			}
		}

	};

	/**
	 * mainからのcallback
	 */
	@Override
	public void initFinish(){
		// Called by the renderer once it is ready; closes the "init" progress dialog shown at the
		// end of onCreate.
		mDialog.dismiss();
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MemoryCheck.memoryInfo("onCreate");
		// Must run before the renderer is built, because the renderer constructor takes backcolor
		// and is given brushSet.
		readPrefs();
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_main);

		mActionbar = getSupportActionBar();
		mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionbar.setTitle("");

		//BGの設定
		Drawable d = getResources().getDrawable(R.drawable.actionbar_background);

		// Fully transparent action-bar background, so with the overlay feature the canvas shows
		// beneath the bar.
		mActionbar.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		mActionbar.setStackedBackgroundDrawable(d);
		Resources res = getResources();

		//色選択画面呼び出しボタン
		mActionbar.addTab(mActionbar.newTab().setIcon(res.getDrawable(R.drawable.btncanvas)).setTabListener(colorPickerTab));

		//colorBox
		mActionbar.addTab(mActionbar.newTab().setIcon(res.getDrawable(R.drawable.colorbox_color)).setTabListener(colorBoxTab));
		// Tab order is fixed: 0 colour picker, 1 colour box, 2 brush, 3 tool toggle, 4 undo, 5
		// redo. The getTabAt indices here and in onCreate rely on it.
		Tab tab = mActionbar.getTabAt(1);

		tab.getIcon().setLevel(1);
		//ColorBoxView作る
		colorBoxView = new WeakReference<ColorBoxView>(new ColorBoxView(getApplicationContext()));

		//上書きしたいっす
		colorBoxView.get().setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A tap on the custom colour box view selects tab 1, which runs colorBoxTab's
				// colorChange to swap the active slot.
				mActionbar.setSelectedNavigationItem(1);
			}});

		colorBoxView.get().setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// A long press resets the slots to black and white, pushes the active one to the
				// renderer and redraws the box.
				color1 =Color.BLACK;;
				color2 = Color.WHITE;
				setBrushColor();
				changeColorBox();
				return true;
			}});
		tab.setCustomView(colorBoxView.get());

		colorBoxView.get().setColor(color1,color2);
		//ブラシ大き目ボタン
		mActionbar.addTab(mActionbar.newTab().setIcon(res.getDrawable(R.drawable.btnstyle)).setTabListener(brushTab));

		//ブラシとかトグル
		mActionbar.addTab(mActionbar.newTab().setIcon(R.drawable.btn_tooltoggle).setTabListener(brushToggleTab));
		toggle = mActionbar.getTabAt(3);

		//Undo
		mActionbar.addTab(mActionbar.newTab().setIcon(res.getDrawable(R.drawable.undobtn)).setTabListener(undoTab));
		undo = mActionbar.getTabAt(4);

		mActionbar.addTab(mActionbar.newTab().setIcon(res.getDrawable(R.drawable.redobtn)).setTabListener(redoTab));
		redo = mActionbar.getTabAt(5);

		// Tabs are added while in standard mode and then shown by switching to tab navigation.
		mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionbar.setDisplayShowHomeEnabled(false);
		mActionbar.setDisplayShowTitleEnabled(false);


		//GLSurfaceViewの生成
		LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout1);
		// The GL view goes in at index 0 with weight 1, so it fills the space the other children
		// leave in LinearLayout1.
		mGLview = new GLSurfaceView(getApplicationContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		ll.addView(mGLview,0,lp);

		//描画Rendereの登録
        mRenderer = new SplineRenderer(this,backcolor);
        mRenderer.brushNum = brushSet.brushNum;
        mRenderer.setBurshSet(brushSet);
        mGLview.setRenderer(mRenderer);
        // Nothing is drawn unless requestRender is called, which is why every handler that changes
        // the canvas calls it.
        mGLview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);


        mGLview.setOnTouchListener(new OnTouchListener(){


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean act = true;
				// When the renderer does not handle the event, the listener returns false and does
				// nothing else.
				if(!mRenderer.onTouch(event)){
					act =false;
				}else{
					// With the eyedropper tool, each event samples the pixel under the finger into
					// the active slot. Failures while sampling are ignored. The action bar hides
					// while dragging and returns on lift.
					if(mRenderer.getTool() == Tool.Spuit){
						try{
						int color = mRenderer.getPixelColor((int)event.getX(),(int)event.getY());
						if(isColor1){
							color1 = color;
						}else{
							color2 = color;
						}
						brushSet.color = color;
						changeColorBox();
						}catch (Exception e){

						}
						int action = MotionEventCompat.getActionMasked(event);
						if(action == MotionEvent.ACTION_UP){
							spuitOff();
						}else if(action==MotionEvent.ACTION_MOVE){
							mActionbar.hide();
						}
					}

					// The low byte holds the masked action. On lift the canvas starts drifting
					// back via autoMove, and an eyedropper session falls back to the brush using
					// the newly picked colour.
					if ((event.getAction() & 0xff) == MotionEvent.ACTION_UP) {
						moveHandler.post(autoMove);
						if (mRenderer.getTool() == Tool.Spuit) {
							mRenderer.toolChange(Tool.Brush);
							setBrushColor();
						}
					}

					mGLview.requestRender();

				}
			return act;
		}});


        ImageView newBtn = (ImageView)findViewById(R.id.newBtn);
        newBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				String title = getString(R.string.dialog_newcanvas_title);
				String message = getString(R.string.dialog_newcanvas_messe);
				String ok = getString(R.string.dialog_newcanvas_ok);
				String neutral = getString(R.string.dialog_newcanvas_neutral);
				// A null negative label leaves the dialog with OK (white fill) and neutral
				// (secondary-colour fill), handled in onPositiveClick and onNeutralClick under
				// TAG_NEW.
				My3WayDialogFragment dialog = My3WayDialogFragment.newInstance(title, message, ok,null,neutral);
				dialog.show(getSupportFragmentManager(),TAG_NEW);

			}});

        ImageView shareBtn = (ImageView)findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starts a capture that ends in sendPixels with mode SHARE.
				getPixelBuffer(TYPE_SHARE);

			}});

        ImageView postBtn = (ImageView)findViewById(R.id.postBtn);
        postBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				getPixelBuffer(TYPE_POST);
			}
        });

        moveHandler = new Handler();

        setBrushColor();
        MemoryCheck.memoryInfo("onCreateFinish");

        mAdsView = (AdsenceView)findViewById(R.id.webView1);
        mAdsView.setAds();

        // Kept in mDialog until the renderer calls initFinish; not cancelable, so the user waits
        // for setup.
        mDialog = MyProgressDialogFragment.newInstance(R.string.pgdialog_init);
		mDialog.setCancelable(false);
		mDialog.show(getSupportFragmentManager(), "init");
	};

	@Override
	protected void onResume() {
		// The GL view and renderer are resumed before the superclass, matching onPause, which
		// pauses them before saving prefs.
		mGLview.onResume();
		mRenderer.onResume();
		mAdsView.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mGLview.onPause();
		mRenderer.onPause();
		mAdsView.pause();
		writePrefs();
		super.onPause();
	}

	/**
	 * Stores brush number, size and alpha from brushSet, both colour slots, and the renderer's
	 * current background colour. commit writes synchronously before onPause continues.
	 */
	private void writePrefs(){
		SharedPreferences pref = getSharedPreferences(PREF,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(KEY_BRUSH_NUM,brushSet.brushNum);
		editor.putFloat(KEY_BRUSH_SIZE,brushSet.brushSize);
		editor.putInt(KEY_BRUSH_ALPHA, brushSet.alpha);

		editor.putInt(KEY_BRUSH_COLOR1,color1);
		editor.putInt(KEY_BRUSH_COLOR2,color2);
		editor.putInt(KEY_BACK_COLOR,mRenderer.getBackcolor());
		editor.commit();
	}

	private void readPrefs(){
		int num = 0;
		float size = 0;
		int alpha = 0;

		SharedPreferences pref = getSharedPreferences(PREF,Context.MODE_PRIVATE);

		color1 = Color.BLACK;
		color2 = Color.WHITE;
		// Only when the marker key is present are the stored values used. Missing individual keys
		// fall back to 0, except color2, which keeps white.
		if(pref.contains(KEY_BRUSH_NUM)){
			num = pref.getInt(KEY_BRUSH_NUM, 0);
			color1 = pref.getInt(KEY_BRUSH_COLOR1,0);
			color2 = pref.getInt(KEY_BRUSH_COLOR2,color2);
			alpha = pref.getInt(KEY_BRUSH_ALPHA,0);
			size = pref.getFloat(KEY_BRUSH_SIZE,0);
			backcolor = pref.getInt(KEY_BACK_COLOR,0);
			brushSet = new BrushSet(num,color1,alpha,size);
			BrushObject.setSize(brushSet.brushSize);
		}else{
			// First run: default brush set in black and a white background (color2 is white here).
			brushSet = new BrushSet(color1);
			BrushObject.setSize(brushSet.brushSize);
			backcolor = color2;
		}
	}


	@Override
	protected void onDestroy() {
			MyLog.d(TAG,"finish!!!!!!");
			// Clears tab icons and listeners, destroys the renderer, colour box, GL surface and ad
			// view, and removes the layout's children.
			for(int i = 0;i<mActionbar.getTabCount();i++){
				mActionbar.getTabAt(i).setIcon(null);
			}
			mActionbar.removeAllTabs();
			redo = null;
			undo = null;
			toggle = null;
			mHandler = null;
			mRenderer.onDestory();
			mRenderer = null;
			colorBoxView.get().onDestroy();
			colorBoxView = null;

			mGLview.surfaceDestroyed(mGLview.getHolder());
			mGLview.setOnTouchListener(null);
			mAdsView.onDestory();
			mAdsView.destroy();

			LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout1);
			ll.removeAllViews();
			mGLview = null;
			mAdsView = null;

			// autoMove must be unscheduled before the handler is dropped, or a pending post would
			// run against the nulled renderer.
			moveHandler.removeCallbacks(autoMove);
			moveHandler = null;
			redoTab = null;
			autoMove = null;
			undoTab = null;
			colorBoxTab = null;
			brushTab = null;
			colorPickerTab =null;
			brushToggleTab = null;
			super.onDestroy();

			System.gc();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event){
			boolean rec = true;
			// The back key is always consumed here; the activity finishes only when the yes/no
			// dialog tagged TAG_BACK reports a positive click.
			if (keyCode ==  KeyEvent.KEYCODE_BACK) {
				MyYNDialogFragment dialog = MyYNDialogFragment.newInstance(R.string.dialog_backtitle);
				dialog.show(getSupportFragmentManager(), TAG_BACK);
				rec = true;
			}else{
				rec = super.onKeyDown(keyCode, event);
			}
			return rec;
	}

	@Override
	public void onPositiveClick(String tag) {
		if(null != tag){
			// A null tag is ignored. TAG_NEW's positive choice clears the canvas to white.
			if(tag.equals(TAG_BACK)){
				finish();
			}else if(tag.equals(TAG_NEW)){
				mRenderer.clearCanvas(Color.WHITE);
				mGLview.requestRender();
			}
		}
	}

	@Override
	public void onNegativeClick(String tag) {
	}

	@Override
	public void onNeutralClick(String tag) {
		if(null != tag){
			if(tag.equals(TAG_NEW)){
				// The neutral choice of the new-canvas dialog fills with the secondary colour.
				mRenderer.clearCanvas(color2);
				mGLview.requestRender();
			}
		}
	}

	/**
	 * Redraws the box with both slots, then sets brushSet.color from the box's own isFirst flag,
	 * not from isColor1.
	 */
	private void changeColorBox(){
		 colorBoxView.get().setColor(color1,color2);
		if(colorBoxView.get().isFirst){
			brushSet.color = color1;
		}else{
			brushSet.color = color2;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each menu-key press toggles the action bar's visibility; the event is still passed to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				if(mActionbar.isShowing()){
					mActionbar.hide();
				}else{
					mActionbar.show();
				}
			}
		return super.dispatchKeyEvent(event);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.canvas, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			MenuItem item){
			boolean res = true;
			switch(item.getItemId()){
			case R.id.clear:
				String title = getString(R.string.dialog_newcanvas_title);
				String message = getString(R.string.dialog_newcanvas_messe);
				// Same dialog as the new-canvas button but with literal button labels ("fill with
				// white", "fill with the second colour").
				String ok = "白で塗りつぶす";
				String neutral = "セカンドカラーで塗りつぶす";
				My3WayDialogFragment dialog = My3WayDialogFragment.newInstance(title, message, ok,null,neutral);
				dialog.show(getSupportFragmentManager(),TAG_NEW);
				res = true;
				break;
			case R.id.save:
				// Save starts a capture without a progress dialog; sendPixels then writes it via
				// AsyncWirteFile.
				mode = SAVE;
				mRenderer.getPixelArray();
				mGLview.requestRender();
				res = true;
				break;
			case R.id.share:
				getPixelBuffer(TYPE_SHARE);
				res=true;
				break;
			case R.id.post:
				getPixelBuffer(TYPE_POST);
				break;
				}
			return res;
	}



	/**
	 * 色選択型呼び出しボタン
	 */
	private TabListener colorPickerTab = new TabListener(){


		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {

			// The first call only clears the flag; afterwards selection opens the picker with
			// brushSet, and the result returns through onActivityResult.
			if(flgOnCreate){
				flgOnCreate = false;
			}else{
				Intent intent = new Intent(getApplicationContext(),ColorPickerActivity.class);
				intent.putExtra("colors",brushSet);
				startActivityForResult(intent, REQUEST_COLOR);
			}
		}

		// Reselecting always opens the picker, so the tab works even when it is already the
		// selected one.
		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {

			Intent intent = new Intent(getApplicationContext(),ColorPickerActivity.class);
			intent.putExtra("colors",brushSet);
			startActivityForResult(intent, REQUEST_COLOR);
		}

	};
	/**
	 * Undo tab handler
	 */

	private TabListener undoTab = new TabListener(){

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			onTabClick();
		}


		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			onTabClick();
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {

		}

		private void onTabClick(){
			// Acts only when the renderer has reported history to undo; otherwise the tap does
			// nothing.
			if(!isTopCache){
			mRenderer.toolChange(Tool.Undo);
			mRenderer.undo();
			mGLview.requestRender();
			}
		}

	};

	/**
	 * Redo tab handler
	 */

	private TabListener redoTab = new TabListener(){

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			onTabClick();
		}


		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			onTabClick();
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {

		}

		private void onTabClick(){
			// Acts only when the renderer has reported steps to redo.
			if(!isLastCache){
				mRenderer.toolChange(Tool.Redo);
				mRenderer.redo();
				mGLview.requestRender();
			}
		};};

	/**
	 * 消しゴムtabbutton
	 */
	private TabListener brushToggleTab = new TabListener(){

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			// Select and reselect both toggle, so every tap cycles the tool; the icon then follows
			// the renderer's current tool.
			mRenderer.toolToggle();
			setBrushIcon(tab);
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			mRenderer.toolToggle();
			setBrushIcon(tab);
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {

		}

		// Icon level follows mRenderer.getTool(). Tools not listed keep the current level, but the
		// view is still redrawn.
		private void setBrushIcon(Tab tab){
			switch(mRenderer.getTool()){
			case Brush:
				tab.getIcon().setLevel(ICON_BRUSH);
				break;
			case Spuit:
				tab.getIcon().setLevel(ICON_SPUIT);
				break;
			case Eraser:
				tab.getIcon().setLevel(ICON_ERASER);
				break;
			}
			mGLview.requestRender();
		}

	};

	/**
	 * brushtabbutton
	 * colorboxtabbutton
	 */

	private TabListener brushTab = new TabListener(){

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			// Opens the same picker as the colour tab, with "brush" true; the result arrives as
			// REQUEST_BRUSH.
			Intent intent = new Intent(getApplicationContext(),ColorPickerActivity.class);
			intent.putExtra("colors",brushSet);
			intent.putExtra("brush", true);
			startActivityForResult(intent, REQUEST_BRUSH);
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			Intent intent = new Intent(getApplicationContext(),ColorPickerActivity.class);
			intent.putExtra("colors",brushSet);
			intent.putExtra("brush", true);
			startActivityForResult(intent, REQUEST_BRUSH);

		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}

	};

	private TabListener colorBoxTab = new TabListener(){

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			colorChange();
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			colorChange();
		}

		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}

		// Lets the box view handle its click, flips isColor1, and pushes the newly active slot to
		// the renderer.
		private void colorChange(){
			colorBoxView.get().onClick(colorBoxView.get());
			isColor1 = !isColor1;
			setBrushColor();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The picker returns a whole new BrushSet. Its colour goes into the active slot, and size
		// and brush type go to the renderer. Only REQUEST_COLOR also forces the brush tool and
		// resets the toggle icon.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_COLOR || requestCode==REQUEST_BRUSH){
				brushSet = (BrushSet)intent.getSerializableExtra("colors");
				if(isColor1){
					color1 = brushSet.color;
				}else{
					color2 = brushSet.color;
				}
				setBrushColor();
				mRenderer.setBrushSize(brushSet.brushSize);
				mRenderer.changeBrushType(brushSet.brushNum);
				changeColorBox();

				if(requestCode==REQUEST_COLOR){
					mRenderer.toolChange(Tool.Brush);
					toggle.getIcon().setLevel(ICON_BRUSH);
				}
			}
		//削除処理が必要
		}else if(requestCode==REQUEST_SHARE){
			// Reached only when the result is not RESULT_OK and the request is the share chooser.
			deleteContent();
		}
	}

	private void deleteContent()
	{
		// Finds MediaStore image rows whose _data equals the temp.png path written by
		// createTempImage. It deletes each row by its id URI and removes the file.
		String path = getFileStreamPath("temp.png").toString();

		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
				new String[]{path}, null);

		// No matching row means no deletion at all.
		for (boolean isCursor = c.moveToFirst(); isCursor;
				isCursor = c.moveToNext()) {
			String content = "content://media/external/images/media/"+c.getInt(c.getColumnIndex(BaseColumns._ID));

			ContentResolver cr = getContentResolver();
			cr.delete(Uri.parse(content), null, null);
			MyLog.d("file", content+"delete");
			this.deleteFile("temp.png");
		}

	}

	/**
	 * Picks the active slot, stores it in brushSet.color and sends RGB with the brush alpha to the
	 * renderer.
	 */
	private void setBrushColor(){
		int color = 0;
		if(isColor1){
			color = color1;
		}else{
			color = color2;
		}
		brushSet.color = color;
		int R = Color.red(color);
		int G = Color.green(color);
		int B = Color.blue(color);
		// Alpha 0..255 maps to 0..1; for example 128 gives about 0.502.
		float alpha = ((float)brushSet.alpha)/255.0f;
		mRenderer.setColor(R,G,B,alpha);
	}

	/*
	 *
	 *
	 *
	 *ペイン処理
	 *
	 *
	 *保存とか
	 */

	private void saveImage(ByteBuffer buf){
		// Reads the buffer as four bytes per pixel in R, G, B, A order, sized viewWidth by
		// viewHeight. It packs each pixel into an ARGB int and writes the result in a background
		// task.
		byte[] data = buf.array();
		int width = mRenderer.viewWidth;
		int height = mRenderer.viewHeight;
		int[] pixels = new int[width*height];
		for(int y = 0;y<height;y++){
			for(int x=0;x<width;x++){
				// Row-major offset: for width 720, pixel (3, 2) starts at 720*2*4 + 3*4 = 5772.
				int arrayIndex = width*y*4 + x*4;
				int A = (data[arrayIndex+3] & 0xFF) << 24;
				int R = (data[arrayIndex+0] & 0xFF) << 16;
				int G = (data[arrayIndex+1] & 0xFF) << 8;
				int B = (data[arrayIndex+2] & 0xFF) << 0;
				int pixel = A + R + G + B;
				// Rows are flipped: source row 0 lands at row height-1, so a bottom-up buffer
				// becomes a top-down bitmap.
				pixels[width*(height-1-y)+x] = pixel;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		AsyncWirteFile file = new AsyncWirteFile(CanvasActivity.this);
		file.execute(bmp);
	}

	/*
	 * 投稿・ｓｈａｒｅするためにデータをとってくる
	 */
	public MyProgressDialogFragment mDialog;
	/**
	 * Shows a non-cancelable progress dialog, which the temp-image task dismisses. It then asks
	 * the renderer for its pixels and forces a frame so the capture happens. The result comes back
	 * in sendPixels.
	 */
	private void getPixelBuffer(int requestCode){
		if(mDialog!=null){
			mDialog = null;
		}
		mDialog = MyProgressDialogFragment.newInstance(R.string.dialog_save_message);
		mDialog.setCancelable(false);
		mDialog.show(getSupportFragmentManager(), "progress");
		mRenderer.getPixelArray();
		mGLview.requestRender();

		// requestCode is TYPE_POST (1) or TYPE_SHARE (2), the same numbers as TEMP and SHARE.
		mode = requestCode;
	}

	/**
	 * Writes the bitmap as PNG to temp.png in the app's files directory and recycles it. Returns
	 * the absolute path, or null if opening or writing failed.
	 */
	private String createTempImage(Bitmap bmp){
		String path =null;
		FileOutputStream fo = null;

		try {
			// Each call overwrites the same file, so only the latest post or share image exists.
			fo = openFileOutput("temp.png",MODE_WORLD_READABLE);
			bmp.compress(CompressFormat.PNG, 100, fo);
			fo.close();
			bmp.recycle();

			File file = getFileStreamPath("temp.png");
			path = file.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(fo!=null){
				try {
					fo.close();
				} catch (IOException e) {
				}
			}
		}

		return path;
	}


	/*****************
	 *
	 *
	 *
	 * GLSurfacecallbacks
	 *
	 *
	 */

	@Override
	public void cachePosition(boolean leftTop,boolean rightBottom){
		// Called by the renderer with the history state. The icons are updated through mHandler,
		// created with the activity, so tab icons are touched from that handler's thread.
		isTopCache = leftTop;
		isLastCache = rightBottom;
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				if(!isTopCache){
					undo.getIcon().setLevel(ICON_REUNDO_E);
				}else{
					undo.getIcon().setLevel(ICON_REUNDO_D);
				}
				if(!isLastCache){
					redo.getIcon().setLevel(ICON_REUNDO_E);
				}else{
					redo.getIcon().setLevel(ICON_REUNDO_D);
				}
			}});
	}

	@Override
	public void onFillBegin() {
	}

	@Override
	public void onFillDone() {

	}
    Handler mHan = new Handler();

	@Override
	public void sendPixels(byte[] pixels) {
		// The DataInputStream pass reads the bytes big-endian into ints. The following loop then
		// overwrites every entry, so the final values come from that loop.
		int[] intpixels = new int[pixels.length/4];
		final byte[] Lpixels = pixels;

		ByteArrayInputStream b = new ByteArrayInputStream(Lpixels);
		DataInputStream in = new DataInputStream(b);
		try {
			for(int i = 0;i<intpixels.length;i++){
				intpixels[i] = in.readInt();
			}
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Each group of four bytes (R, G, B, A) becomes one ARGB int; for example bytes 0x10,
		// 0x20, 0x30, 0xFF give 0xFF102030.
		for(int y = 0;y<intpixels.length;y++){
			int arrayIndex = 4*y;

			int A = (pixels[arrayIndex+3] & 0xFF) << 24;
			int R = (pixels[arrayIndex+0] & 0xFF) << 16;
			int G = (pixels[arrayIndex+1] & 0xFF) << 8;
			int B = (pixels[arrayIndex+2] & 0xFF) << 0;

			int pixel = A + R + G + B;

			intpixels[y] = pixel;
		}
		final Bitmap bitmap = Bitmap.createBitmap(mRenderer.viewWidth, mRenderer.viewHeight, Bitmap.Config.ARGB_8888);
		final Canvas can = new Canvas(bitmap);
		// Scaling y by -1 and shifting by viewHeight draws the first row of the array at the
		// bottom of the bitmap, turning the bottom-up capture upright.
		android.graphics.Matrix ma = new android.graphics.Matrix();
		ma.postScale(1, -1);
		ma.postTranslate(0, mRenderer.viewHeight);
		can.concat(ma);
		can.drawBitmap(intpixels, 0,mRenderer.viewWidth, 0, 0, mRenderer.viewWidth, mRenderer.viewHeight, false, null);


		// The task is started through mHan, a handler created with the activity, not from the
		// thread that delivered the pixels.
		mHan.post(new Runnable(){

			@Override
			public void run() {
				if(mode == SAVE){
					AsyncWirteFile file = new AsyncWirteFile(CanvasActivity.this);
					file.execute(bitmap);
				}else if(mode == TEMP){
					// TEMP is the mode stored for TYPE_POST, so post requests create a possibly
					// shrunk temp file and open PostActivity.
					AysncTempCrateImage temp= new AysncTempCrateImage(CanvasActivity.this,TYPE_POST);
					temp.execute(bitmap);
				}else if(mode == SHARE){
					AysncTempCrateImage temp= new AysncTempCrateImage(CanvasActivity.this,TYPE_SHARE);
					temp.execute(bitmap);
				}
			}});

	}

	@Override
	public void sendPixelColor(int color) {
	}



	/**
	 * 一時的に画像ファイルをInternal Memoryに書くためのAsyncTask
	 * 投稿用で大きすぎる場合、縮小
	 */
	static class AysncTempCrateImage extends AsyncTask<Bitmap,Void,String>{

		/**
		 * Held weakly so the task does not keep the activity alive; both background and post steps
		 * cast it back to CanvasActivity.
		 */
		private WeakReference<Context> mContext;
		private int sendType;
		public AysncTempCrateImage(Context context,int type){
			super();
			mContext = new WeakReference<Context>(context);
			sendType = type;
		}

		@Override
		protected String doInBackground(Bitmap... arg0) {
			if(sendType ==TYPE_POST){
				boolean shouldResize = false;
				// Pixel-count limit for posting: 1024*900 = 921,600 pixels.
				final int LimitSize = 1024*900;

				int menseki = arg0[0].getWidth()*arg0[0].getHeight();
				if(menseki>LimitSize){
					shouldResize = true;
				}
				if(shouldResize){
					Bitmap bitmap;
					// The area ratio is used as the per-axis factor. Example: a 1080x1920 capture
					// has 2,073,600 pixels, so scale ≈ 0.444 and the result is about 480x853. The
					// original bitmap is recycled and replaced.
					float scale = (float)LimitSize/(float)(menseki);
					Matrix m = new Matrix();
					m.setScale(scale, scale);
					bitmap = Bitmap.createBitmap(arg0[0],0,0,arg0[0].getWidth(),arg0[0].getHeight(),m,false);
					arg0[0].recycle();
					arg0[0] =bitmap;
				}
			}
			// PNG writing happens here, in the background step, through the activity's
			// createTempImage.
			return ((CanvasActivity)mContext.get()).createTempImage(arg0[0]);
		}

		/**
		 * Closes the progress dialog shown by getPixelBuffer. A null path (write failed) ends here
		 * with nothing launched.
		 */
		protected void onPostExecute(String filePath) {
			super.onPostExecute(filePath);
			((CanvasActivity)mContext.get()).mDialog.dismiss();

			if(filePath!=null){
				if(sendType==TYPE_POST){
					Intent intent = new Intent(mContext.get(), PostActivity.class);
					intent.putExtra("filePath",filePath);
					mContext.get().startActivity(intent);
				}else if(sendType == TYPE_SHARE){

					ContentResolver cr = mContext.get().getContentResolver();
					Time mTime = new Time();
					mTime.setToNow();
					ContentValues values = new ContentValues(6);
					// The MediaStore row points at the internal temp file, so the share intent can
					// carry a content URI. The row is removed by deleteContent when the chooser
					// returns a non-OK result.
					values.put(MediaStore.Images.ImageColumns.DATA, filePath);
					values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
					values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
					// The chooser is started for REQUEST_SHARE so onActivityResult can clean up
					// afterwards.
					Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setType("image/png");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					((SherlockFragmentActivity)mContext.get()).startActivityForResult(Intent.createChooser(intent, "Send Image To:"), REQUEST_SHARE);
				}
			}
		}

	}

	/**
	 * Maps the screen centre through the renderer's matrix; used by autoMove when scale is 1 or
	 * more.
	 */
	private float getCenterXPosition(){
		return mRenderer.getMatrixXPosition(mRenderer.viewWidth/2);
	}
	private float getCenterYPosition(){
		return   mRenderer.getMatrixYPosition(mRenderer.viewHeight/2);
	}
	/**
	 * Maps the bottom screen edge through the renderer's matrix, less 1.0, giving the bottom limit
	 * that autoMove compares with viewHeight.
	 */
	private float getBottomPosition(){
		return mRenderer.getMatrixYPosition(mRenderer.viewHeight)-1.0f;//ここの点補正がよくわからないけとにかく
	}

	/**
	 * Ends the eyedropper session's UI: the toggle icon goes back to the brush level and the
	 * action bar returns.
	 */
	private void spuitOff(){
		toggle.getIcon().setLevel(ICON_BRUSH);
		mActionbar.show();
	}

}
