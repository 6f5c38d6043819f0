/*
 * Base fragment for the color-picker screens. onCreateView reads the current brush from the
 * hosting ColorPickerActivity and stores its color as both the original and the selected color. It
 * then inflates the colorpallet layout and takes the activity as the OnColorSelectListener.
 * Subclasses place their content with setView, and their ColorView subclasses draw the selected
 * and original color swatches and report picks through the listener. The listener is cleared in
 * onDestroyView, and the static paints and color history are shared by every instance.
 */
package jp.co.gartelor.takami.ColorSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.spline.BrushSet;
import jp.co.gartelor.takami.spline.R;

public abstract class AbsColorFragment extends Fragment {
	private static final String TAG="ColorFragment";
	protected OnColorSelectListener mListner;
	/** クラス共通の選択色 */
	protected static  int selectColor;
	/** インスタンスによって変わる選択色 */
	protected int _selectColor;
	/** 元の色 */
	protected int _oldColor;
	/** ヒストリーカラー */
	protected static List<Integer> historyColor  = new ArrayList<Integer>(4);;
	protected LinearLayout ll;

	// 選択色のエリア比率
	protected final static float BOUNDS_SIZE = 0.2f;
	// 色選択バーのパディング比率
	protected final static float PADDING = 0.1f;
	// エリアの高さ
	protected final static float TOP_PADDING = 0.8f;
	protected static Paint historyColorPaint;
	protected static Paint historyColorPaintFrame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs only while the static paints are still null, so the history list is seeded with its
		// four white entries on the first view creation only.
		if(historyColorPaint == null){
			//ヒストリーカラー
			historyColorPaint = new Paint();
			historyColorPaint.setStyle(Paint.Style.FILL);
			historyColorPaintFrame = new Paint();
			historyColorPaintFrame.setStyle(Paint.Style.STROKE);
			historyColorPaintFrame.setColor(Color.WHITE);
			historyColorPaintFrame.setStrokeWidth(3);
			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
			historyColor.add(Color.WHITE);
		}

		// The host must be a ColorPickerActivity, or this cast throws ClassCastException.
		BrushSet set = ((ColorPickerActivity)this.getActivity()).getBurshSet();
		_oldColor = set.color;
		_selectColor = _oldColor;
		//設定
		this.ll = new LinearLayout(getActivity());
		this.ll.setOrientation(LinearLayout.VERTICAL);
		this.ll.setBackgroundColor(Color.LTGRAY);
		// ll ends up as the inflated colorpallet root, which setView adds to; attachToRoot is
		// false, so the fragment manager attaches it.
		this.ll = (LinearLayout)inflater.inflate(R.layout.colorpallet,container,false);
		this.mListner = (OnColorSelectListener) this.getActivity();
		return this.ll;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.mListner = null;
	}

	/**
	 * Keeps only the low 24 bits and rebuilds an opaque color: 0x80FF8000 gives r=255, g=128, b=0,
	 * and the alpha becomes 255.
	 */
	protected int convertCodeToRGB(int colorCode){
		int _r = (colorCode & 0xff0000) >> 16;
		int _g = (colorCode & 0xff00) >> 8;
		int _b = colorCode & 0xff;
		return Color.rgb(_r, _g, _b);
	}

	protected abstract class ColorView extends View{
		private Paint selectPaint;
		private Paint framePaint;
		private Paint oldPaint;
		private RectF selectionBouns;
		private RectF oldColorBouns;
		public ColorView(Context context){
			super(context);
			this.selectPaint = new Paint();
			this.selectPaint.setColor(_oldColor);
			this.selectPaint.setStyle(Paint.Style.FILL);

			this.framePaint = new Paint();
			this.framePaint.setColor(Color.WHITE);
			this.framePaint.setStyle(Paint.Style.STROKE);
			this.framePaint.setStrokeWidth(3);

			this.oldPaint = new Paint();
			this.oldPaint.setColor(_oldColor);
			this.oldPaint.setStyle(Paint.Style.FILL);
		}
		@Override
		protected void onDraw(Canvas canvas){
			// Bounds are computed once, on the first draw, when the size is known. For a 500x400
			// view: margin 50, side 100, selected box x 50..150 and old box 150..250, both y
			// 320..420.
			if(this.selectionBouns == null){
				float mergin = this.getWidth()*PADDING;
				int rect = (int)(canvas.getWidth()*BOUNDS_SIZE);
				this.selectionBouns = new RectF(
						mergin,
						this.getHeight()*TOP_PADDING,
						mergin+rect,
						this.getHeight()*TOP_PADDING + rect);
				this.oldColorBouns = new RectF(
						mergin+rect,
						this.getHeight()*TOP_PADDING,
						mergin+2*rect,
						this.getHeight()*TOP_PADDING + rect);

		}
			canvas.drawColor(Color.LTGRAY);
			// The selected swatch is recolored on every draw from the static color; the old swatch
			// keeps the color set in the constructor.
			selectPaint.setColor(convertCodeToRGB(selectColor));
			canvas.drawRect(this.selectionBouns, selectPaint);
			canvas.drawRect(this.oldColorBouns, oldPaint);

			// Frames are drawn after the fills so the white outline stays on top.
			canvas.drawRect(this.selectionBouns, this.framePaint);
			canvas.drawRect(this.oldColorBouns,this.framePaint);
		}

		protected void selectColor(int color){
			// mListner is null after onDestroyView, so a call after that throws
			// NullPointerException.
			mListner.onColorSelectClick(color);
		}
	}

	/**
	 * 選択色送信用リスナ
	 */
	public interface OnColorSelectListener{
		public void onColorSelectClick(int color);
	}


	protected void setView(View view){
		// Requires onCreateView to have set ll; the view becomes the first child with weight 1.
		ll.addView(view,0,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
	}

}
