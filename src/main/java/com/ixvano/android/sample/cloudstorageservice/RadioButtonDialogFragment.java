/*
 * Lets the user pick one entry of a string-array resource, with a given entry checked at the
 * start, and reports either the picked position or a cancel. The title, array resource id and
 * start position travel in the arguments bundle from newInstance to onCreateDialog. The receiver
 * is chosen as in the notify dialog: the target fragment first, then the activity, else a no-op.
 * Because of that, every callback path can call mCallbacks without a null check.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvano.android.sample.cloudstorageservice.Constants.Keys;

import jp.co.gartelor.takami.databox.R;

/**
 * Radio button dialog lets the user choose one item of an array resource.
 */
public class RadioButtonDialogFragment extends DialogFragment {
	/**
	 * Callback interface of RadioButtonDialogFragment using Activity or Fragment.
	 */
	public interface Callbacks {
		/**
		 * Callback method called at choosing an item.
		 * @param tag passed tag
		 * @param position position of the chosen item in the array
		 */
		void onRadioButtonDialogClicked(String tag, int position);

		/**
		 * Callback method called at clicking "Cancel" button, or when the dialog is cancelled.
		 * @param tag passed tag
		 */
		void onRadioButtonDialogCancelled(String tag);
	}

	/**
	 * Assigned in onCreateDialog; every listener and onCancel depend on that having run first.
	 */
	private Callbacks mCallbacks;

	/**
	 * Create new RadioButtonDialogFragment.
	 *
	 * @param title title message
	 * @param arrayResId array resource of the items
	 * @param position position of the item checked first
	 * @return RadioButtonDialogFragment instance
	 */
	public static RadioButtonDialogFragment newInstance(String title, int arrayResId, int position) {
		RadioButtonDialogFragment f = new RadioButtonDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(Keys.DIALOG_TITLE.toString(), title);
		bundle.putInt(Keys.DIALOG_RADIO_ITEMS.toString(), arrayResId);
		bundle.putInt(Keys.DIALOG_RADIO_ITEM_POSITION.toString(), position);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (getTargetFragment() instanceof Callbacks) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			mCallbacks = new Callbacks() {
				@Override
				public void onRadioButtonDialogClicked(String tag, int position) {
				}
				@Override
				public void onRadioButtonDialogCancelled(String tag) {
				}
			};
		}

		Bundle bundle = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(bundle.getString(Keys.DIALOG_TITLE.toString()));
		// A click reports its zero-based index at once, so the third entry gives 2. AlertDialog
		// does not dismiss on a single-choice click, so the dialog stays up after the callback. A
		// start position of -1 leaves nothing checked.
		builder.setSingleChoiceItems(bundle.getInt(Keys.DIALOG_RADIO_ITEMS.toString()),
				bundle.getInt(Keys.DIALOG_RADIO_ITEM_POSITION.toString()),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallbacks.onRadioButtonDialogClicked(getTag(), which);
					}
				});
		// The button dismisses without cancelling, so onCancel does not also fire; each way out
		// sends exactly one cancel callback.
		builder.setNegativeButton(R.string.dialog_button_label_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallbacks.onRadioButtonDialogCancelled(getTag());
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mCallbacks.onRadioButtonDialogCancelled(getTag());
	}
}
