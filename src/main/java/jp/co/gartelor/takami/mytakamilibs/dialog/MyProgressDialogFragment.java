/*
 * Shows a spinner-style ProgressDialog with no buttons that the user cannot dismiss, with its
 * message given as a string resource id, so the caller has to dismiss the fragment itself.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.gartelor.takami.mytakamilibs.R;

/**
 * 進行中のダイアログ.特に何もない
 *
 */
public class MyProgressDialogFragment extends DialogFragment{
	
	private static final String MESSAGE = "message";
	
	public static MyProgressDialogFragment newInstance(int msgId) {
		MyProgressDialogFragment frag = new MyProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt(MESSAGE, msgId);
		frag.setArguments(args);
		return frag;
	}
	
	public static MyProgressDialogFragment newInstance(){
		// -1 is the marker for no message id, and onCreateDialog swaps it, or a missing key, for
		// R.string.progress_wait.
		return newInstance(-1);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstancesState) {
		ProgressDialog mDialog = new ProgressDialog(getActivity());
		int msgId = getArguments().getInt(MESSAGE, -1);
		if(msgId == -1) {
			msgId = R.string.progress_wait;
		}
		String message = getString(msgId);
	    mDialog.setMessage(message);
	    mDialog.setCancelable(false); //キャンセル：戻るキーやタッチ操作でダイアログを消せるか
	    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return mDialog;
	}
	
}
