/*
 * Shows a spinner dialog with a message. newInstance stores the message in the arguments, so
 * onCreateDialog can show it again when the framework recreates the fragment.
 */
package jp.co.gartelor.takami.databox.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Spinner dialog with a message, shown while the databox uploads a file.
 */
public class ProgressDialogFragment extends DialogFragment {

	private static final String MESSAGE = "message";

	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString(MESSAGE));
		// Spinner style shows activity without a value, so no progress updates are needed while it
		// is up.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		return dialog;
	}
}
