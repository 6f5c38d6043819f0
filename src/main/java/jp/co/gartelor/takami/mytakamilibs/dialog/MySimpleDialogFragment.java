/*
 * Builds a one-button information dialog from arguments stored by four factories: resource ids for
 * title, message and button, or a literal message string. The value -1 marks an unset id. A -1
 * message shows the string stored under TEXT, a -1 title builds the dialog without setTitle, and a
 * missing or -1 button id becomes R.string.dialog_ok. The host activity is optional here, and if
 * it does not implement MyDialogCallbacks the button only closes the dialog.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.gartelor.takami.mytakamilibs.R;

/**
 * タイトルとメッセージを表示してOKボタンを用意する
 *
 */
public class MySimpleDialogFragment extends DialogFragment {

	private MyDialogCallbacks mCallback;
	
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String BTN_TEXT = "btn";
	private static final String TEXT = "msgText";
	
	public static MySimpleDialogFragment newInstance(int titleId, int messageId, int btnId) {
		MySimpleDialogFragment frag = new MySimpleDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(MESSAGE, messageId);
		args.putInt(BTN_TEXT, btnId);
		
		frag.setArguments(args);
		return frag;
	}
	public static MySimpleDialogFragment newInstance(int titleId, int messageId) {
		return newInstance(titleId, messageId, -1);
	}
	public static MySimpleDialogFragment newInstance(int titleId, String message){
		MySimpleDialogFragment frag = new MySimpleDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		//argsのintに-1を渡すとdefault値に設定されるので
		args.putString(TEXT, message);
		args.putInt(MESSAGE, -1);
		
		frag.setArguments(args);
		return frag;
	}
	/**
	 * Message-only form: TITLE is -1 and BTN_TEXT is absent, so the dialog shows no title and an
	 * OK button.
	 */
	public static MySimpleDialogFragment newInstance(int messageId){
		MySimpleDialogFragment frag = new MySimpleDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, -1);
		args.putInt(MESSAGE, messageId);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstancesState) {
		//遷移元のクラスをコールバックとして保持する
		//うまく遷移できなかったら、リスナーを設定してください・・・。
		try {
			// A ClassCastException leaves mCallback null, and both click listeners check for null
			// before calling it.
			mCallback = (MyDialogCallbacks)getActivity();
		}catch(ClassCastException e) {
			mCallback = null;
		}
		
		//設定値の取得
		int titleId = getArguments().getInt(TITLE);
		int messeId = getArguments().getInt(MESSAGE);
		int btnId = getArguments().getInt(BTN_TEXT, -1);
		//ボタンの初期値(OK)をセットする
		if(btnId == -1) {
			btnId = R.string.dialog_ok;
		}
		
		String msgText;
		// Example: newInstance(titleId, "Saved") stores MESSAGE as -1, so the text comes from TEXT
		// rather than from getString.
		if(messeId == -1) {
			msgText = getArguments().getString(TEXT);
		}
		else {
			msgText = getString(messeId);
		}
		
		// The two builders differ only in the setTitle call, because a -1 title id cannot be
		// passed to setTitle; the message and button handling are the same.
		return titleId == -1
				?
				new AlertDialog.Builder(getActivity())
				.setMessage(msgText)
				.setPositiveButton(btnId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCallback != null) mCallback.onPositiveClick(getTag());
					}
				})
				.create()
				:
				new AlertDialog.Builder(getActivity())
				.setTitle(titleId)
				.setMessage(msgText)
				.setPositiveButton(btnId, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCallback != null) mCallback.onPositiveClick(getTag());
					}
				})
				.create();
			
	}
	
}
