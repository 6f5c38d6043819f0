/*
 * Shows a title, a message and one OK button, and reports back to a receiver chosen when the
 * dialog is built. newInstance stores the title and message in the arguments bundle, and
 * onCreateDialog reads them back, so they are there again when the framework recreates the
 * fragment. OK and cancelling both end in the same callback with the fragment's tag, so one
 * receiver can tell several notices apart.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvano.android.sample.cloudstorageservice.Constants.Keys;

import jp.co.gartelor.takami.databox.R;

/**
 * Notify dialog shows a message with one "OK" button.
 */
public class NotifyDialogFragment extends DialogFragment {
	/**
	 * Callback interface of NotifyDialogFragment using Activity or Fragment.
	 */
	public interface Callbacks {
		/**
		 * Callback method called at clicking "OK" button, or when the dialog is cancelled.
		 * @param tag passed tag
		 */
		void onNotifyDialogClicked(String tag);
	}

	/**
	 * Set in onCreateDialog and never null after that, because a do-nothing receiver fills in when
	 * neither the target fragment nor the activity implements Callbacks; onCancel relies on
	 * onCreateDialog having run first.
	 */
	private Callbacks mCallbacks;

	/**
	 * Create new NotifyDialogFragment with title and message.
	 *
	 * @param title title message
	 * @param message message to notify
	 * @return NotifyDialogFragment instance
	 */
	public static NotifyDialogFragment newInstance(String title, String message) {
		NotifyDialogFragment f = new NotifyDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(Keys.DIALOG_TITLE.toString(), title);
		bundle.putString(Keys.DIALOG_MESSAGE.toString(), message);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The target fragment is preferred over the hosting activity as the receiver of callbacks.
		if (getTargetFragment() instanceof Callbacks) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			mCallbacks = new Callbacks() {
				@Override
				public void onNotifyDialogClicked(String tag) {
				}
			};
		}

		// Inflated without a parent because AlertDialog.Builder.setView places it; dialog_common
		// must contain the dialog_common_message text view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_common, null, false);
		TextView message = (TextView) view.findViewById(R.id.dialog_common_message);
		Bundle bundle = getArguments();
		message.setText(bundle.getString(Keys.DIALOG_MESSAGE.toString()));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(bundle.getString(Keys.DIALOG_TITLE.toString()));
		builder.setPositiveButton(R.string.dialog_button_label_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallbacks.onNotifyDialogClicked(getTag());
			}
		});
		builder.setView(view);

		AlertDialog dialog = builder.create();
		// A touch outside no longer dismisses the dialog, but the back key still cancels it and
		// reaches onCancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The back key acknowledges the notice as "OK" does: the flow that waits for it goes on.
		mCallbacks.onNotifyDialogClicked(getTag());
	}
}
