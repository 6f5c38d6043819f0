package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixvano.android.sample.cloudstorageservice.Constants.Keys;

import jp.co.gartelor.takami.databox.R;

/**
 * Confirm dialog is showing user two kind of choice "Yes" and "No".
 * 
 *
 */
public class ConfirmDialogFragment extends DialogFragment {
	/**
	 * Callback interface of ConfirmDialogFragment using Activity or Fragment.
	 * 
	 *
	 */
	public interface Callbacks {
		/**
		 * Callback method called at clicking "Yes" button.
		 * @param tag passed tag
		 */
		void onConfirmDialogYesClicked(String tag);

		/**
		 * Callback method called at clicking "No" button.
		 * @param tag passed tag
		 */
		void onConfirmDialogNoClicked(String tag);

		/**
		 * Callback method called when the dialog is cancelled.
		 * @param tag passed tag
		 */
		void onConfirmDialogCancelled(String tag);
	}
	
	private Callbacks mCallbacks;

	/**
	 * Create new ConfirmDialogFragment with title and message.
	 * 
	 * @param title title message
	 * @param message message to confirm
	 * @return ConfirmDialogFragment instance
	 */
	public static ConfirmDialogFragment newInstance(String title, String message) {
		
		ConfirmDialogFragment f = new ConfirmDialogFragment();
		Bundle bundle = new Bundle();
		// Put local value to Bundle object.
		bundle.putString(Keys.DIALOG_TITLE.toString(), title);
		bundle.putString(Keys.DIALOG_MESSAGE.toString(), message);
		
		// Set Bundle object to this instance.
		f.setArguments(bundle);
		
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The target fragment is preferred over the hosting activity as the receiver of callbacks.
		if (getTargetFragment() != null && getTargetFragment() instanceof Callbacks) {
			mCallbacks = (Callbacks) getTargetFragment();
		} else if (getActivity() instanceof Callbacks) {
			mCallbacks = (Callbacks) getActivity();
		} else {
			/** Creating dummy.*/
			mCallbacks = new Callbacks() {
				@Override
				public void onConfirmDialogYesClicked(String tag) {
					; // Empty.
				}
				@Override
				public void onConfirmDialogNoClicked(String tag) {
					; // Empty.
				}
				@Override
				public void onConfirmDialogCancelled(String tag) {
					; // Empty.
				}
			};
		}
		
		// Set button listener.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive and negative buttons are handled; any other button value is
				// ignored.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// "Yes" button.
					mCallbacks.onConfirmDialogYesClicked(getTag());
				} else if (which == DialogInterface.BUTTON_NEGATIVE) {
					// "No" button.
					mCallbacks.onConfirmDialogNoClicked(getTag());
				}
			}
		};
		
		// Set content view for confirm message.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// No parent is passed, because AlertDialog takes ownership of the view through setView.
		View view = layoutInflater.inflate(R.layout.dialog_common, null, false);
		
		// Initialize message view of content view.
		TextView message = (TextView) view.findViewById(R.id.dialog_common_message);
		// Get arguments of this instance.
		Bundle bundle = getArguments();
		// Title and message are optional arguments; a missing key leaves that part of the dialog
		// unset.
		if (bundle.containsKey(Keys.DIALOG_MESSAGE.toString())) {
			String messageText = bundle.getString(Keys.DIALOG_MESSAGE.toString());
			message.setText(messageText);
		}
		
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());

		// Set dialog details.
		if (bundle.containsKey(Keys.DIALOG_TITLE.toString())) {
			String titleText = bundle.getString(Keys.DIALOG_TITLE.toString());
			builder.setTitle(titleText);
		}
		builder.setPositiveButton(R.string.dialog_button_label_yes, listener);
		builder.setNegativeButton(R.string.dialog_button_label_ng, listener);
		
		// Set content view to this dialog.
		builder.setView(view);

		// Set dialog instance.
		AlertDialog dialog = builder.create();
		// Touching outside the dialog does not close it, though the back key can still cancel it
		// and trigger onCancel.
		dialog.setCanceledOnTouchOutside(false);

		// Set Button font size.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // Buttons exist only after the dialog is shown, so their text size is set in this
            // listener and null is checked.
            @Override
            public void onShow(DialogInterface dialogParam) {
           	 	// Get Button of Negative.
            	Button btn = ((AlertDialog) dialogParam).getButton(DialogInterface.BUTTON_NEGATIVE);
            	if (btn != null) {
            		// Set size of Button.
            		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.GENERAL_TEXT_SIZE_DP);
            	}

           	 	// Get Button of Positive.
            	btn = ((AlertDialog) dialogParam).getButton(DialogInterface.BUTTON_POSITIVE);
            	if (btn != null) {

            		// Set size of Button.
            		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.GENERAL_TEXT_SIZE_DP);
            	}
            }
        });

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancel, for example by the back key, reports through a separate callback from the "No"
		// button.
		mCallbacks.onConfirmDialogCancelled(getTag());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
