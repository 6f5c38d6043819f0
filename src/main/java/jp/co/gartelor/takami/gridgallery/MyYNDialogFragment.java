/*
 * A yes/no dialog fragment whose title, message, icon and item position travel in its argument
 * bundle, so they survive the fragment being recreated. An OK press goes to the hosting activity
 * through MyFragmentCallbacks.onItemSelect, with the position and the tag the dialog was shown
 * under. The body shows the message and the thumbnail of the entry at that position, read from
 * GalleryActivity's list and enlarged when it is narrower than the dialog image size. Showing one
 * dismisses any dialog already shown under the load or delete tag.
 */
package jp.co.gartelor.takami.gridgallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * はい/いいえ選択のダイアログ
 * <p>
 * 引数として、タイトル、メッセージ、アイコンを受け取る
 * </p>
 * 
 */
public class MyYNDialogFragment extends SherlockDialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "messe";
    private static final String ICON = "icon";
    private static final String POSITION = "position";

    /**
     * title and message are string resource ids and iconResId is a drawable id, since
     * onCreateDialog passes them to setTitle, setText and setIcon.
     */
    public static MyYNDialogFragment newInstance(int title, int message,
            int position, int iconResId) {
        MyYNDialogFragment frag = new MyYNDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(MESSAGE, message);
        args.putInt(ICON, iconResId);
        args.putInt(POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstancesState) {

        int title = getArguments().getInt(TITLE);
        int message = getArguments().getInt(MESSAGE);
        int icon = getArguments().getInt(ICON);
        AlertDialog dialog = new AlertDialog.Builder(getSherlockActivity())
                .setTitle(title)
                .setIcon(icon)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                try {
                                    // getTag returns the tag passed to show, such as "delete" from
                                    // ImageAdapter. An activity that does not implement the
                                    // interface gets no callback.
                                    MyFragmentCallbacks callback = (MyFragmentCallbacks) getActivity();
                                    callback.onItemSelect(getArguments()
                                            .getInt(POSITION), getTag());
                                } catch (ClassCastException ex) {
                                    // 未対応のアクティビティの場合は何もしない
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();
        LayoutInflater inf = dialog.getLayoutInflater();
        View inView = inf.inflate(R.layout.dialog_item, null);
        TextView tv = (TextView) inView.findViewById(R.id.textView1);
        tv.setText(message);
        // The activity must be a GalleryActivity, and position must be a valid index into its
        // datas list. The literal "position" is the same key as POSITION.
        String thumPath = ((GalleryActivity) getActivity()).datas.get(
                getArguments().getInt("position")).thumbnailPath;
        Bitmap img = BitmapFactory.decodeFile(thumPath);
        ImageView iv = ((ImageView) inView.findViewById(R.id.imageView1));
        if (img != null) {
            int size = getResources().getDimensionPixelSize(
                    R.dimen.dialog_image_size);
            Log.d("TAG1", img.getWidth() + "");
            Log.d("TAG2", size + "");
            if (size > img.getWidth()) {
                Matrix matrix = new Matrix();
                // Both axes use the width ratio, which keeps the aspect ratio. For example, width
                // 100, height 75 and size 200 give 2.0 and a 200x150 image.
                matrix.setScale((float) size / img.getWidth(), (float) size / img.getWidth());
                // The scaled result is built from an ARGB_8888 copy, so the decoded original is
                // recycled afterwards without affecting what is shown.
                Bitmap img2 = Bitmap.createBitmap(
                        img.copy(Bitmap.Config.ARGB_8888, true), 0, 0,
                        img.getWidth(), img.getHeight(), matrix, false);
                iv.setImageBitmap(img2);
                img.recycle();
            } else {
                iv.setImageBitmap(img);
            }
        } else {
            // A thumbnail that cannot be decoded shows the platform delete icon.
            iv.setImageResource(android.R.drawable.ic_delete);
        }
        dialog.setView(inView);
        return dialog;
    }

    /**
     * 既に表示していたダイアログを非表示に
     */
    private void deleteDialog(FragmentManager manager, String tag) {
        // Both known tags are looked up whatever tag is being shown, so a new dialog replaces any
        // open load or delete dialog.
        MyYNDialogFragment dialog = (MyYNDialogFragment) manager
                .findFragmentByTag(MyFragmentCallbacks.TAG_LOAD);
        if (dialog != null) {// nullチェックをしないとエラーが出る
            dialog.dismiss();
        }
        dialog = (MyYNDialogFragment) manager
                .findFragmentByTag(MyFragmentCallbacks.TAG_DELETE);
        if (dialog != null) {// nullチェックをしないとエラーが出る
            dialog.dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        deleteDialog(manager, tag);
        super.show(manager, tag);
    }
}
