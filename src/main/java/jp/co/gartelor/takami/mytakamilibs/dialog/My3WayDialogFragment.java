/*
 * Builds a three-button alert dialog whose title, message and button labels travel through the
 * fragment arguments Bundle, so they survive the fragment being recreated. The static factory
 * stores the strings, and onCreateDialog reads them back, fills in default labels and wires each
 * button to the host activity, which must implement My3WAYDialogCallbacks. Every click reports the
 * fragment's tag, so one activity can tell several dialogs apart.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import jp.co.gartelor.takami.mytakamilibs.R;

/**
 * 3択用ダイアログ.三種類のボタンの表示があるダイアログ
 */
public class My3WayDialogFragment extends DialogFragment {
	private MyDialogCallbacks.My3WAYDialogCallbacks mCallback;
	private static final String TITLE = "title";
	private static final String YES = "yes";
	private static final String NEUTRAL = "neutral";
	private static final String NO = "no";
	private static final String MESSAGE = "messe";

	public static My3WayDialogFragment newInstance(String title, String message, String yes, String no, String neutral) {
		// Only the neutral label is required here, since a null yes or no label is filled in later
		// from string resources; a null neutral label fails at once with IllegalStateException.
		if(neutral == null) {
			throw new IllegalStateException();
		}
		
		My3WayDialogFragment frag = new My3WayDialogFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		args.putString(YES, yes);
		args.putString(NO, no);
		args.putString(NEUTRAL, neutral);
		
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstancesState) {
		// The host activity is read each time the dialog is built, so the callback follows a
		// recreated activity; an activity that does not implement My3WAYDialogCallbacks makes this
		// cast throw ClassCastException.
		mCallback = (MyDialogCallbacks.My3WAYDialogCallbacks)getActivity();
		
		String title = getArguments().getString(TITLE);
		String yes = getArguments().getString(YES);
		String no = getArguments().getString(NO);
		String neutral = getArguments().getString(NEUTRAL);
		String message = getArguments().getString(MESSAGE);
		
		// The default labels are resolved here rather than in the static factory because getString
		// needs the fragment's attached context.
		if(yes == null) {
			yes = getString(R.string.dialog_ok);
		}
		if(no == null) {
			no = getString(R.string.dialog_cancel);
		}
		
		
		return new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onPositiveClick(getTag());
				}
			})
			.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onNeutralClick(getTag());
				}
			})
			.setNegativeButton(no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCallback.onNegativeClick(getTag());
				}
			})
			.create();
			
	}
}
