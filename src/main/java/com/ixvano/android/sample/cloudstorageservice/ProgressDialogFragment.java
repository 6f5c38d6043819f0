/*
 * Shows a progress dialog that stays up for at least Constants.MIN_TIME_DIALOG_PROGRESS, even when
 * the caller asks to close it sooner. newInstance stores title, message and cancelable flag in the
 * arguments, and onCreateDialog builds the AlertDialog from them. show starts a timer, and dismiss
 * only records a request; tryDismiss closes the dialog once both the timer has fired and a dismiss
 * was requested, in either order. forceDismiss skips that wait. Listeners are told of dismissal or
 * cancellation through Callbacks.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.gartelor.takami.databox.R;

/**
 * プログレス表示用ダイアログフラグメントクラス
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * コールバック用インターフェース
	 */
	public interface Callbacks {
		/**
		 * ダイアログのdismiss時のコールバック
		 * 
		 * @param tag
		 *            ダイアログのtag
		 * @param force
		 *            強制的に終了させたかどうか
		 */
		void onProgressDialogDismissed(String tag, boolean force);

		/**
		 * ダイアログのキャンセル時のコールバック
		 * 
		 * @param tag
		 *            ダイアログのtag
		 */
		void onProgressDialogCancelled(String tag);
	}

	/**
	 * Resolved in onCreateDialog, so the dismiss and cancel paths rely on onCreateDialog having
	 * run before they call it.
	 */
	private Callbacks mCallbacks;

	/**
	 * Non-null from show until the dialog is dismissed; onCancel treats a non-null timer as
	 * meaning the dialog is still pending.
	 */
	private Timer mTimer = null;
	/**
	 * Set on the handler thread when the minimum display time has passed.
	 */
	private boolean mTimerExpired = false;
	/**
	 * Set by dismiss; together with mTimerExpired it decides when tryDismiss may really close the
	 * dialog.
	 */
	private boolean mDismissProgress = false;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
	 * timer callbacks are replayed there.
	 */
	final private android.os.Handler mTimerHandler = new android.os.Handler();

	/**
	 * インスタンス生成メソッド
	 * 
	 * @param title
	 *            ダイアログのタイトル
	 * @param message
	 *            ダイアログのメッセージ
	 * @param cancelable
	 *            キャンセル可能フラグ
	 * @return ダイアログフラグメント
	 */
	static public ProgressDialogFragment newInstance(String title,
			String message, boolean cancelable) {
		ProgressDialogFragment f = new ProgressDialogFragment();

		// Each value is written under a Constants.Keys name, and onCreateDialog reads each one
		// back only if that key is present.
		Bundle args = new Bundle();
		args.putString(Constants.Keys.DIALOG_TITLE.toString(), title);
		args.putString(Constants.Keys.DIALOG_MESSAGE.toString(), message);
		args.putBoolean(Constants.Keys.DIALOG_CANCELABLE.toString(), cancelable);
		f.setArguments(args);

		return f;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// コールバック先を決定する (ターゲットフラグメント、アクティビティ、なければ何もしない)
		if (getTargetFragment() != null
				&& getTargetFragment() instanceof Callbacks) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			// A do-nothing listener means later callback calls need no null check when neither the
			// target fragment nor the activity implements Callbacks.
			mCallbacks = new Callbacks() {
				@Override
				public void onProgressDialogDismissed(String tag, boolean force) {
				}

				@Override
				public void onProgressDialogCancelled(String tag) {
				}

			};
		}

		// ニュートラルボタン (キャンセル) でキャンセル処理を行う
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					// The neutral button is the Cancel button, so it goes through the same
					// onCancel path as a back-key cancel.
					onCancel(dialog);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		// Inflated with no parent because the view is handed to the AlertDialog builder below.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_progress, null, false);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_progress_message);
		Bundle args = getArguments();

		if (args.containsKey(Constants.Keys.DIALOG_MESSAGE.toString())) {
			String message = args
					.getString(Constants.Keys.DIALOG_MESSAGE.toString());
			textView.setText(message);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (args.containsKey(Constants.Keys.DIALOG_TITLE.toString())) {
			String title = args
					.getString(Constants.Keys.DIALOG_TITLE.toString());
			builder.setTitle(title);
		}

		// The cancel button is added only when the flag is true; a false flag gives a dialog with
		// no buttons that cannot be cancelled.
		if (args.containsKey(Constants.Keys.DIALOG_CANCELABLE.toString())) {
			setCancelable(args.getBoolean(Constants.Keys.DIALOG_CANCELABLE
					.toString()));
			if (args.getBoolean(Constants.Keys.DIALOG_CANCELABLE.toString())) {
				builder.setNeutralButton(R.string.dialog_button_label_cancel,
						listener);
			}
		}

		builder.setView(view);
		AlertDialog alertDialog = builder.create();
		// Touches outside the dialog never cancel it, even when it is cancelable, so cancelling
		// happens only through the button or the back key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogParam) {
				AlertDialog dialog = (AlertDialog) dialogParam;

				// BUTTON_NEUTRALのTextSizeを18dipでセットする
				Button btnNeutral = dialog
						.getButton(DialogInterface.BUTTON_NEUTRAL);
				// The neutral button exists only when the dialog is cancelable, and buttons exist
				// only after the dialog is shown, which is why this runs in OnShowListener.
				if (btnNeutral != null) {
					btnNeutral.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, Constants.GENERAL_TEXT_SIZE_DP);
				}
			}
		});

		return alertDialog;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.DialogFragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.DialogFragment#show(android.app.FragmentManager,
	 * java.lang.String)
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// A fresh timer per show; its task fires once after the minimum display time.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs on its own thread, so the flag change and the dismissal are
				// posted to mTimerHandler's thread.
				mTimerHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ProgressDialogFragment.this != null) {
							mTimerExpired = true;
							tryDismiss();
						}
					}
				});
			}
		}, Constants.MIN_TIME_DIALOG_PROGRESS);

	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.DialogFragment#dismiss()
	 */
	@Override
	public void dismiss() {
		// Closes the dialog right away only if the timer has already expired. For example, with a
		// minimum of 1000 ms, a dismiss at 200 ms waits until the timer fires at 1000 ms.
		mDismissProgress = true;
		tryDismiss();
	}

	/**
	 * ダイアログを即座にDismissします。
	 */
	public void forceDismiss() {
		// The tag is read before super.dismiss so that the callback still gets it after the
		// fragment is removed.
		String tag = getTag();

		mTimerExpired = false;
		mDismissProgress = false;
		mTimer.cancel();
		mTimer = null;
		super.dismiss();
		mCallbacks.onProgressDialogDismissed(tag, true);
	}

	private void tryDismiss() {
		// Both flags are cleared and the timer is cancelled before the real dismiss, so a second
		// call does nothing and the callback reports a normal, not forced, close.
		if (mTimerExpired && mDismissProgress) {
			String tag = getTag();
			mTimerExpired = false;
			mDismissProgress = false;
			mTimer.cancel();
			mTimer = null;
			super.dismiss();
			mCallbacks.onProgressDialogDismissed(tag, false);
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.DialogFragment#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Bundle args = getArguments();

		if (args.containsKey(Constants.Keys.DIALOG_CANCELABLE.toString())) {
			if (args.getBoolean(Constants.Keys.DIALOG_CANCELABLE.toString())) {
				// Cancellation is reported only while no dismiss has been requested and the timer
				// still exists, so a cancel after the work has finished is not sent to the
				// listener.
				if (mDismissProgress == false && mTimer != null) {
					mCallbacks.onProgressDialogCancelled(getTag());
				}
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
