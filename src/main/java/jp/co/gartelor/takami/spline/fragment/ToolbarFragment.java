/*
 * Builds the drawing toolbar and forwards its button presses to the host activity through
 * ToolbarCallback. Palette, color box, style, undo and redo buttons are tagged with a ToolBar
 * value and share one listener that passes the tag on. The tool button asks the host to show a
 * popup, and a long press on the color box gets its own callback. The host updates the toolbar
 * through setColorBox, setToolIcon and setCachePosition, which work only once the view exists.
 */
package jp.co.gartelor.takami.spline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import jp.co.gartelor.takami.spline.ColorBoxView;
import jp.co.gartelor.takami.spline.R;

public class ToolbarFragment extends Fragment {
    private ToolbarCallback mCallback;
    public enum ToolBar{
        PALLET,COLORBOX,STYLE,SPUIT,ERASER,FILL,
        UNDO,REDO
    }

    /**
     * Indexed by setToolIcon, so valid tool numbers are 0 to 3.
     */
    private static final int[] toolIcons = new int[]
            {R.drawable.btnbrush,R.drawable.btnspuit,
            R.drawable.btneraser,R.drawable.btnfill};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement ToolbarCallback; otherwise this cast throws a
        // ClassCastException.
        mCallback = (ToolbarCallback)getActivity();
        View v = inflater.inflate(R.layout.toolbar_fragment,container,false);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each view given this listener must carry a ToolBar tag, which is set just before
                // the listener is attached.
                mCallback.onClickToolButton((ToolBar)v.getTag());
            }
        };

        View _v = v.findViewById(R.id.menu_color_pallet);
        _v.setTag(ToolBar.PALLET);
        _v.setOnClickListener(listener);

        _v = v.findViewById(R.id.menu_color_box);
        _v.setTag(ToolBar.COLORBOX);
        _v.setOnClickListener(listener);

        _v = v.findViewById(R.id.menu_style);
        _v.setTag(ToolBar.STYLE);
        _v.setOnClickListener(listener);

        _v = v.findViewById(R.id.menu_undo);
        _v.setTag(ToolBar.UNDO);
        _v.setOnClickListener(listener);
        // Undo and redo start disabled until setCachePosition enables them.
        _v.setEnabled(false);

        _v = v.findViewById(R.id.menu_redo);
        _v.setTag(ToolBar.REDO);
        _v.setOnClickListener(listener);
        _v.setEnabled(false);

        _v = v.findViewById(R.id.menu_tool);
    	_v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onShowToolPopupWindow(v);
                }
            });

        final ColorBoxView box = (ColorBoxView)v.findViewById(R.id.menu_color_box);
        // Replaces the shared listener set earlier on this same view, so the box first handles the
        // click itself and then reports COLORBOX.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box.onClick(v);
                mCallback.onClickToolButton(ToolBar.COLORBOX);
            }
        });

        box.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCallback.onLongClickColorBox();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        return v;
    }


    public void setColorBox(int color1,int color2){
        // getView is non-null only after onCreateView has returned.
        ColorBoxView box = (ColorBoxView)getView().findViewById(R.id.menu_color_box);
        box.setColor(color1,color2);
    }

    public void setToolIcon(int num){
        ImageButton tool = (ImageButton) getView().findViewById(R.id.menu_tool);
        tool.setImageResource(toolIcons[num]);
    }

    /**
     * top disables undo and last disables redo; both false enables both buttons.
     */
    public void setCachePosition(boolean top,boolean last){
        ImageButton undo = (ImageButton) getView().findViewById(R.id.menu_undo);
        undo.setEnabled(!top);
        ImageButton redo = (ImageButton) getView().findViewById(R.id.menu_redo);
        redo.setEnabled(!last);
    }

    public interface ToolbarCallback {
        void onClickToolButton(ToolBar tool);
        void onLongClickColorBox();
        void onShowToolPopupWindow(View target);
    }

}
