/*
 * A horizontal scroll view that snaps to whole child blocks once scrolling stops. On the first
 * layout where the child carries the 3333 marker padding, it replaces that padding so the end
 * blocks can be centred, records the block width and unregisters itself. scrollerTask polls the
 * scroll offset every 100 ms until two samples match, then picks the nearest block and starts the
 * Scroller. task applies the Scroller step by step and tells the listener when it finishes. A
 * touch down reports the start of a scroll, and a touch up restarts the polling.
 */
package jp.co.gartelor.takami.mytakamilibs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * ピッタリ停止するスクロールビュー.<br>
 * 子のLinearLayoutのandroid:paddingRightに3333を設定すると<br>
 * 子要素の幅に合わせて左右の余白が調整される。<br>
 */
public class BlockScrollView extends HorizontalScrollView {

    /**
     * デバッグ用タグ.
     */
    private static final String TAG = "BlockScrollView";

    /**
     * スクロールが停止したと判断する時間.
     */
    private static final int INTERVAR = 100;

    /**
     * スクロール制御用クラス.
     */
    private Scroller mScroller;

    /**
     * 子のLinearLayout.
     */
    private LinearLayout child;

    /**
     * 子要素1つ分の横幅.
     */
    private int childViewWidth;

    /**
     * 停止チェックのために保持されるX座標.
     */
    private int oldPosition;

    /**
     * 初期位置のindex.
     */
    private int initPosition;

    /**
     * 初回描画のイベントListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener obsever = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            child = (LinearLayout) getChildAt(0);

            final int childCount = child.getChildCount();
            // Until the child has the marker and at least one item, the listener stays registered
            // and runs again on later layouts.
            if (child.getPaddingRight() == 3333 && childCount > 0) {
                // Subtracting the marker leaves the content width. For example, a child width of
                // 3933 with 3 items gives llWidth 600 and blockWidth 200.
                final int llWidth = child.getWidth() - 3333;
                final int blockWidth = llWidth / childCount;
                final int viewWidth = getWidth();

                // On a 480-wide view this gives sub (480 - 200) / 2 = 140, so a block scrolled to
                // a multiple of 200 sits centred in the view.
                final int sub = (viewWidth - blockWidth) / 2;
                child.setPadding(sub, 0, sub, 0);

                childViewWidth = blockWidth;
                viewCenter = childViewWidth / 2;

                final int contentWidth = child.getWidth() + (sub * 2);

                // Running a first stop check snaps the view into place before any touch.
                postDelayed(scrollerTask, INTERVAR);

                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                // use the older method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }

        }
    };

    /**
     * 子要素1つ分の横幅の半分.
     */
    private int viewCenter;

    /**
     * コンストラクタ (XML 経由の生成用)
     */
    public BlockScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        getViewTreeObserver().addOnGlobalLayoutListener(obsever);
    }

    /**
     * コンストラクタ (XML 経由の生成用)
     */
    public BlockScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        // Every constructor registers the layout listener, which computes childViewWidth before
        // scrollerTask divides by it.
        getViewTreeObserver().addOnGlobalLayoutListener(obsever);
    }

    /**
     * コンストラクタ (コードからの生成用)
     */
    public BlockScrollView(Context context) {
        super(context);
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        getViewTreeObserver().addOnGlobalLayoutListener(obsever);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the listener and the pending snap step.
        removeOnBlockScrollListener();
        removeCallbacks(task);
    }

    /**
     * スクロールイベント管理用Listner.
     */
    private OnBlockScrollListner mListener;

    /**
     * スクロール管理用Listner定義.
     *
     */
    public interface OnBlockScrollListner {
        /**スクロール開始.*/
        void onScrollStart();
        /**スクロール停止.*/
        void onScrollStop();
    }

    /**
     * スクロールの管理用Listnerをセット.
     * @param listener listner
     */
    public void setOnBlockScrollListner(final OnBlockScrollListner listener) {
        mListener = listener;
    }

    /**
     * スクロールの管理用Listnerを削除.
     */
    public void removeOnBlockScrollListener() {
        mListener = null;
    }


    /**
     * スクロールアニメーションの最初のIndexを設定.
     * @param index 開始index
     */
    public void initPosition(final int index) {
        // Stores the index and seeds the stop check's previous sample with it.
        initPosition = index;
        oldPosition = initPosition;
    }

    /**
     * Scrolls to index times the selected child's width. With the side padding set at layout, that
     * block lands centred.
     */
    private void setPosition(final int index, final int width) {
        final Rect r1 = new Rect(0, 0, 0, 0);
        final Point p1 = new Point(0, 0);
        final View selectView = child.getChildAt(index);
        getChildVisibleRect(selectView, r1, p1);
        final int centerOffset = (getWidth() / 2) - (selectView.getWidth() / 2);
        scrollTo(selectView.getWidth() * index, 0);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN : // タッチ開始
            if (mListener != null) {
                mListener.onScrollStart();
            }
            break;

        case MotionEvent.ACTION_UP: // 指離す
            // A fling may keep moving after the finger lifts, so the stop is found by polling
            // rather than here.
            postDelayed(scrollerTask, INTERVAR);
            break;

        default:
            break;
        }
        // The superclass still handles the actual scrolling and flinging; this method only adds
        // the start callback and the polling.
        return super.onTouchEvent(ev);
    }

    /**
     * スクロールが停止したかの判定を行う.
     */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            final int newPosition = getScrollX();
            // The scroll counts as stopped when two samples taken one interval apart are equal.
            if (oldPosition - newPosition == 0) {//has stopped

                final int childCount = child.getChildCount();
                // This is the offset inside the current block. With blockWidth 200, a scrollX of
                // 530 gives 130.
                final int position = getScrollX() % childViewWidth;
                int move = 0;
                // 130 is not below viewCenter 100, so the target becomes (530 / 200 + 1) * 200 =
                // 600. A scrollX of 450 gives 50 and rounds down to 400.
                if (position < viewCenter) { // 現在の座標が画像の半分よりも下回っている場合
                    move = getScrollX() / childViewWidth * childViewWidth;
                } else { // 上回っている場合は次の座標に移動する。
                    move = ((getScrollX() / childViewWidth) + 1) * childViewWidth;
                    // Clamps the target to the last block's offset, (childCount - 1) * blockWidth.
                    // Rounding down never needs this.
                    move = Math.min(move, childViewWidth * (childCount - 1));
                }
                // The Scroller only computes positions; task applies them to the view.
                mScroller.startScroll(getScrollX(), 0, move - getScrollX(), 0);
                post(task);
            } else {
                // Still moving, so the current sample is kept and the check runs again after
                // another interval.
                oldPosition = getScrollX();
                postDelayed(this, INTERVAR);
            }

        }
    };

    /**
     * スクロールを行うTask.
     */
    private Runnable task = new Runnable() {

        @Override
        public void run() {
            // Advances the Scroller to the current time before its X is read.
            mScroller.computeScrollOffset();
            scrollTo(mScroller.getCurrX(), 0);
            if (!mScroller.isFinished()) {
                // Reposting drives the animation one step at a time on the UI thread.
                post(this);
            } else {
                Log.d(TAG, "Scroll停止" + getCenterIndex());
                if (mListener != null) {
                    mListener.onScrollStop();
                }
            }
        }
    };

    public int getCenterIndex() {
        final LinearLayout ll = (LinearLayout) getChildAt(0);
        final int w = ll.getWidth();
        final int childPadding = ll.getPaddingLeft();
        // The block width is recomputed as the child width minus the left padding twice, which
        // equals both sides once layout has set them equal. The child needs at least one item,
        // because the count is a divisor. With 200-wide blocks, a scrollX of 400 gives index 2.
        final int imgW = (w  - (childPadding * 2)) / ll.getChildCount();

        return getScrollX() / imgW;
    }


}
