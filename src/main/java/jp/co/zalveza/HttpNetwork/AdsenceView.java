/*
 * WebView that shows the page named by the url_ads string resource and, once started, reloads it
 * every two minutes through a self-reposting Runnable on a Handler. setAds enables JavaScript,
 * does the first load and stops drag scrolling. start and pause begin and end the reload cycle,
 * and onDestory tears down the timer and the WebView's state. pause needs a prior start, since it
 * uses the handler that start creates.
 */
package jp.co.zalveza.HttpNetwork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;
import jp.co.gartelor.takami.spline.R;

public class AdsenceView extends WebView {

	private static final String TAG = "AdsenceView";
	private Handler reloadHandler;
	private Runnable reload = new Runnable() {

		public void run() {
			AdsenceView.this.loadUrl(getResources().getString(R.string.url_ads));
			MyLog.d(TAG, "LoadFinish");
			
			// Reposting from inside run keeps the cycle going until the callbacks are removed.
			reloadHandler.postDelayed(reload, 1000 * 120);
		}
	};
	
	
	@SuppressLint("NewApi")
	public AdsenceView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		
		setup();
	}
	
	public AdsenceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setup();
	}
	
	public AdsenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setup();
	}
	
	public AdsenceView(Context context) {
		super(context);
		setup();
	}
	
	private void setup() {
		setBackgroundColor(Color.LTGRAY);
	}
	
	public void pause() {
		reloadHandler.removeCallbacks(reload);
		MyLog.d(TAG, "ReloadStop");
		reloadHandler = null;
	}
	
	public void start() {
		reloadHandler = new Handler();
		// The first reload also waits 120 s, since setAds has already done the initial load.
		reloadHandler.postDelayed(reload, 120 * 1000);
		MyLog.d(TAG, "ReloadStart");
	}
	
	public void onDestory() {
		// Pending reloads are removed before the page is cleared, so a queued run does not load
		// into the view being torn down.
		if (reloadHandler != null) {
			reloadHandler.removeCallbacks(reload);
		}
		reloadHandler = null;
		reload = null;
		super.clearHistory();
		super.removeAllViews();
		super.stopLoading();
		super.setWebChromeClient(null);
		super.setWebViewClient(null);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void setAds() {


		setVerticalScrollbarOverlay(true);
		setHorizontalScrollBarEnabled(false);

		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		loadUrl(getResources().getString(R.string.url_ads));
		
		setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Returning true for move events consumes them before the WebView sees them, so
				// dragging does not scroll the page while taps still reach it.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}
}
