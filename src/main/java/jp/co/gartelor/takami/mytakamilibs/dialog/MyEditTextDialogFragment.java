/*
 * Shows an alert dialog holding a single EditText and one positive button, with the title and
 * button label passed as string resource ids through the arguments Bundle. When the button is
 * pressed, the typed text and the fragment's tag go to the host activity, which must implement
 * MyDialogEditCallbacks.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * EditTextを持つダイアログ.
 */

public class MyEditTextDialogFragment extends DialogFragment {

	private MyDialogCallbacks.MyDialogEditCallbacks mCallback;
	
	private static final String TITLE = "title";
	private static final String BTN_TEXT = "btn";
	private static final String EDIT_HINT = "hint";
	
	public static MyEditTextDialogFragment newInstance(int titleId, int btnId, String editText) {
		MyEditTextDialogFragment frag = new MyEditTextDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(BTN_TEXT, btnId);
		args.putString(EDIT_HINT, editText);
		
		frag.setArguments(args);
		return frag;
	}
	public static MyEditTextDialogFragment newInstance(int titleId, int btnId) {
		return newInstance(titleId, btnId, null);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstancesState) {
		mCallback = (MyDialogCallbacks.MyDialogEditCallbacks)getActivity();
		//設定値の取得
		int titleId = getArguments().getInt(TITLE);
		int btnId = getArguments().getInt(BTN_TEXT);
		String editText = getArguments().getString(EDIT_HINT);
		
		// A null hint, as stored by the two-argument factory, is replaced by a fixed string before
		// it reaches setHint.
		if(editText == null) {
			editText = "AAA";
		}
		
		// Declared final so the click listener can read it, and its text is read when the button
		// is pressed, not when the dialog is built.
		final EditText et = new EditText(getActivity());
		et.setHint(editText);
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(titleId)
			.setView(et)
			.setPositiveButton(btnId, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onPositiveClickAndEditTextValue(getTag(), et.getText().toString());
				}
			})
			.create();
	}
	
}
