/*
 * A fading menu bar with a left and a right row of image buttons, inflated from one layout. Each
 * add call inflates a button, uses the icon resource id as the button's view id, and routes its
 * click to one OnOptionsItemListener. The String and int variants also attach a long-press help
 * dialog. The bar swallows touches that reach it, and getItems and changeItemImage find buttons
 * again by that icon id.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Class: MyAlphaViewMenuBar 透明度変更のViewBarクラス
 *
 */
public class MyAlphaViewMenuBar extends AlphaView implements View.OnClickListener {
    private static final String MESSAGE_DIALOG_TAG = "message_dialog";  // showのTag名

    private LayoutInflater inflater;

    private FragmentActivity fActivity;
    private LinearLayout leftItems;
    private LinearLayout rightItems;

    private OnOptionsItemListener mListener;

    public MyAlphaViewMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.pgv_alphaview_menubar, this);

        // The context must be a FragmentActivity, because help dialogs are shown through its
        // support FragmentManager; any other context fails this cast.
        fActivity = (FragmentActivity) context;
        leftItems = (LinearLayout)findViewById(R.id.pgv_alphaview_menubar_leftitem);
        rightItems = (LinearLayout)findViewById(R.id.pgv_alphaview_menubar_rightitem);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 長押しで説明を出す共通のリスナーを用意（String）
    private View.OnLongClickListener getHelpDialogListener(final String help) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MyHelpDialogFragment.Builder builder = new MyHelpDialogFragment.Builder();
                builder.setTitle(R.string.pgv_string_help);
                builder.setMessage(help);

                builder.create().show(fActivity.getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        };
    }

    // 長押しで説明を出す共通のリスナーを用意（int）
    private View.OnLongClickListener getHelpDialogListener(final int resId) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MyHelpDialogFragment.Builder builder = new MyHelpDialogFragment.Builder();
                builder.setTitle(R.string.pgv_string_help);
                builder.setMessage(resId);

                builder.create().show(fActivity.getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
                return true;
            }
        };
    }

    // メニューのアイテムを取得する
    public ImageButton getItems(int resId) {
        ImageButton imageButton;
        
        // The left row is searched first, then the right, and with duplicate ids the first match
        // wins. Every child is cast to ImageButton.
        for (int i = 0; i < leftItems.getChildCount(); i++) {
            imageButton = (ImageButton) leftItems.getChildAt(i);
            if (imageButton.getId() == resId) {
                return imageButton;
            }
        }
        for (int i = 0; i < rightItems.getChildCount(); i++) {
            imageButton = (ImageButton) rightItems.getChildAt(i);
            if (imageButton.getId() == resId) {
                return imageButton;
            }
        }
        return null;
    }
    
    // メニューLの追加（アイコンのみ）
    public ImageButton addMenuL(int resId) {
        // Inflating with the row as parent but attachToRoot false applies the row's layout params,
        // and addView then attaches the button.
        ImageButton item = (ImageButton)inflater.inflate(R.layout.pgv_alphaview_menubar_element, leftItems, false);
        item.setImageResource(resId);
        // The icon id doubles as the view id, e.g. addMenuL(R.drawable.x) makes a button that both
        // getItems(R.drawable.x) and v.getId() in onClick identify.
        item.setId(resId);
        item.setOnClickListener(this);
        leftItems.addView(item);
        
        return item;
    }

    // メニューLの追加 説明付き String
    public void addMenuL(int resId, String help) {
        addMenuL(resId).setOnLongClickListener(getHelpDialogListener(help));
    }

    // メニューLの追加 説明付き int
    public void addMenuL(int resId, int helpId) {
        addMenuL(resId).setOnLongClickListener(getHelpDialogListener(helpId));
    }

    // メニューRの追加（アイコンのみ）
    public ImageButton addMenuR(int resId) {
        ImageButton item = (ImageButton)inflater.inflate(R.layout.pgv_alphaview_menubar_element, rightItems, false);
        item.setImageResource(resId);
        item.setId(resId);
        item.setOnClickListener(this);
        rightItems.addView(item);

        return item;
    }

    // メニューRの追加 説明付き String
    public void addMenuR(int resId, String help) {
        addMenuR(resId).setOnLongClickListener(getHelpDialogListener(help));
    }

    // メニューRの追加 説明付き int
    public void addMenuR(int resId, int helpId) {
        addMenuR(resId).setOnLongClickListener(getHelpDialogListener(helpId));
    }

    public void setOnOptionsItemListener(OnOptionsItemListener listener) {
        mListener = listener;
    }

    public void changeItemImage(int id, int resId) {
        try {
         // The id stays the one given at add time, so lookups still use the original icon id after
         // the image changes. An unknown id makes getItems return null, and the exception is
         // ignored, leaving nothing changed.
         getItems(id).setImageResource(resId);
        } catch (NullPointerException e) {}
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (mListener != null) {
            mListener.onOptionsItemSelected(v);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }

    public interface OnOptionsItemListener {
        void onOptionsItemSelected(View v);
    }

}
