/*
 * Builds a yes/no alert dialog from string resource ids or a literal message held in the arguments
 * Bundle, with five factories storing different subsets of keys. onCreateDialog reads each key
 * with a default, so any key a factory leaves out falls back to a resource: dialog_default_title,
 * dialog_default_message, or the platform ok and no strings. The message value then picks one of
 * three builds. A -1 shows the literal string, the default message id shows no message at all, and
 * any other id is shown as the message. Both buttons report the fragment's tag to the host
 * activity through MyDialogCallbacks.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.gartelor.takami.mytakamilibs.R;

/**
 * 
 *
 * 引数が異なるだけで同じクラスだったので複数作成するメソッドを実装して一つのDialogFragmentにした
 *
 * usage : MyYNDialogFragment.newInstance(R.string..).show(getSupportFragmentManager(), "MY_TAG");
 */
public class MyYNDialogFragment extends DialogFragment {
	
	private MyDialogCallbacks mCallback;
	
	private static final String TITLE = "title";
	private static final String YES = "yes";
	private static final String NO = "no";
	private static final String MESSAGE = "messe";
	private static final String MESSAGE_STR = "text";
	
	//タイトル・OKボタン・NOボタンを指定する
	public static MyYNDialogFragment newInstance(int titleId, int yesId, int noId) {
		MyYNDialogFragment frag = new MyYNDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(YES, yesId);
		args.putInt(NO, noId);
		
		frag.setArguments(args);
		return frag;
	}
	
	//タイトルとメッセージを指定する
	public static MyYNDialogFragment newInstance(int titleId, int messageId) {
		MyYNDialogFragment frag = new MyYNDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(MESSAGE, messageId);
		
		frag.setArguments(args);
		return frag;
	}
	
	//プログラムから文字列を受け取ってメッセージを出す
	public static MyYNDialogFragment newInstance(int titleId, String messageStr) {
		MyYNDialogFragment frag = new MyYNDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		// -1 marks the message as the literal string under MESSAGE_STR rather than a resource id.
		args.putInt(MESSAGE, -1);
		args.putString(MESSAGE_STR, messageStr);
		
		frag.setArguments(args);
		return frag;
	}
	
	//タイトル・メッセージ・OKボタン・NOボタンを全部指定する
	public static MyYNDialogFragment newInstance(int titleId, int messageId, int yesId, int noId) {
		MyYNDialogFragment frag = new MyYNDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(MESSAGE, messageId);
		args.putInt(YES, yesId);
		args.putInt(NO, noId);
		
		frag.setArguments(args);
		return frag;
	}
	
	//タイトルのみ指定する
	public static MyYNDialogFragment newInstance(int titleId) {
		MyYNDialogFragment frag = new MyYNDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		
		
		frag.setArguments(args);
		return frag;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstancesState) {
		// Unlike MySimpleDialogFragment there is no catch here, so a host activity that does not
		// implement MyDialogCallbacks makes this cast throw ClassCastException; every caller must
		// be such an activity.
		mCallback = (MyDialogCallbacks)getActivity();
		//設定値の取得
		int titleId = getArguments().getInt(TITLE, R.string.dialog_default_title);
		
		
		int msgId = getArguments().getInt(MESSAGE, R.string.dialog_default_message);
		int yesId = getArguments().getInt(YES, android.R.string.ok);
		int noId = getArguments().getInt(NO, android.R.string.no);
		//AlertDialogが出来る可能性のある変数
		AlertDialog result;
		
		//メッセージが文字列の場合の処理
		//Stringに処理を読み込んでからnew...にする
		if(msgId == -1) {
			String text = getArguments().getString(MESSAGE_STR);
			result = new AlertDialog.Builder(getActivity())
					.setTitle(titleId)
					.setMessage(text)
					.setPositiveButton(yesId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCallback.onPositiveClick(getTag());
						}
					})
					.setNegativeButton(noId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCallback.onNegativeClick(getTag());
						}
					})
					.create();
			
		}
		else if(msgId == R.string.dialog_default_message) {
			// Reached when MESSAGE was never stored, and also when a caller passes
			// dialog_default_message itself as the id; either way setMessage is skipped.
			result = new AlertDialog.Builder(getActivity())
			
			
			
			
			.setTitle(titleId)
			.setPositiveButton(yesId, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onPositiveClick(getTag());
				}
			})
			.setNegativeButton(noId, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onNegativeClick(getTag());
				}
			})
			.create();
		}
		else {
			result = new AlertDialog.Builder(getActivity())
					.setTitle(titleId)
					.setMessage(msgId)
					.setPositiveButton(yesId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCallback.onPositiveClick(getTag());
						}
					})
					.setNegativeButton(noId, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mCallback.onNegativeClick(getTag());
						}
					})
					.create();
		}
		
		return result;
	}

}
