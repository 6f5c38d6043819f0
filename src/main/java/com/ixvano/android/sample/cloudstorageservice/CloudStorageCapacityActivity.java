/*
 * Shows the cloud storage free-space figure and lets the user refresh it from a single bottom-bar
 * button. Creation trims the base capacity layout down to one explanation row and at once issues a
 * capacity request; each press of the button starts the same request again. At most one request
 * runs at a time, tracked in mRequestCapacity, which stays set from the SDK call until the
 * matching result message arrives. While it runs, a cancellable progress dialog is shown and the
 * button is disabled; onCloudStorageSdkResult then clears the request, closes the dialog, reports
 * the outcome and passes the figures to setCapacity.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;

import jp.co.gartelor.takami.databox.R;

/**
 * <code>Activity</code> showing capacity of cloud storage.
 * 
 *
 */
public class CloudStorageCapacityActivity extends BaseCapacityActivity {
	
	/** Request object of capacity  */
	private Object mRequestCapacity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The one-button bottom layout must be in place before the next line looks up its button
		// by id.
		validateBottomLine(R.layout.activity_list_bottombar_one_button);
		Button buttonUpdateCurrent = (Button) findViewById(R.id.activity_list_bottombar_one_button);
		buttonUpdateCurrent.setText(R.string.activity_list_bottombar_capacity_update);
		
		setCapacityTitle(getString(R.string.activity_capacity_title_usage));
		setExplanation(getString(R.string.activity_capacity_usage_explanation_name_freespace), "");

		// Hide the usage chart, the primary chart and the usage text, and drop the secondary row,
		// so only the free-space explanation row remains.
		ProgressBar capacity = (ProgressBar) findViewById(R.id.activity_capacity_usage_chart);
		capacity.setVisibility(View.GONE);
		capacity = (ProgressBar) findViewById(R.id.activity_capacity_usage_explanation_chart_primary);
		capacity.setVisibility(View.GONE);
		TextView text = (TextView) findViewById(R.id.activity_capacity_usage_text);
		text.setVisibility(View.GONE);
		invalidateSecondary();

		// Start capacity getting.
		startGetCapacity();
	}

	public void onClickBottombar(View v) {
		int id = v.getId();
		if (id == R.id.activity_list_bottombar_one_button) {
			startGetCapacity();
		}
	}
	
	/**
	 * Start cloud capacity getting request.
	 */
	private void startGetCapacity() {
		
		// A non-null request object means a request is in flight, so further presses do nothing
		// until the result handler clears the field.
		if (mRequestCapacity == null) {
			// Start ProgressDialog.
			showProgressDialog(Tags.DIALOG_PROGRESS_CAPACITY,
					getString(R.string.dialog_title_label_capacity_getting),
					getString(R.string.dialog_message_please_wait),
					getString(R.string.dialog_title_label_capacity_get),
					getString(R.string.dialog_message_cancelling),
					new ProgressDialogCanceller() {
				@Override
				public void doCancel(Tags tag) {
					
					// The dialog is shown before mRequestCapacity is assigned, so the null check
					// below covers a cancel tapped in that gap; the cancel goes out under the
					// CANCEL_CAPACITY id with the pending request object.
					if (Tags.DIALOG_PROGRESS_CAPACITY.toString().equals(tag.toString())) {
						// Cancel capacity getting request.
						if (null != mRequestCapacity) {
							ServiceInterface.cancel(getApplicationContext(), getHandler(),
									RequestId.CANCEL_CAPACITY.ordinal(), mRequestCapacity);
						}
					}
				}
			});
			
			// Request capacity getting.
			mRequestCapacity = ServiceInterface.getCloudStorageCapacity(getApplicationContext(),
					getHandler(), RequestId.CAPACITY.ordinal());
			
			setClickableBottomLine(false);
		}
	}

	/** 
	 * Handle message from ClousStorageSDK.
	 * Overridden methods from super class should be called before return.
	 * 
	 */
	@Override
	public void onCloudStorageSdkResult(Message msg) {
		// Check result code and request code from arguments.
		if (msg.what == Const.MSG_CLOUD_GET_CAPACITY  && msg.arg2 == RequestId.CAPACITY.ordinal()) {
			
			// Result of request is done.
			boolean isShowResultDialog = true;
			String resultMessage;
			// arg1 is the result code: 0 shows only a toast, -5 shows the cancelled message, and
			// any other value, for example 12, is formatted into the error message.
			switch (msg.arg1) {
			case 0:
				
				isShowResultDialog = false;
				resultMessage = getString(R.string.dialog_message_success);
				break;
				
			case -5:
				
				resultMessage = getString(R.string.dialog_message_cancelled);
				break;
			
			default:

				resultMessage = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
				break;
			}
			// Clear request object.
			mRequestCapacity = null;
			dismissProgressDialog(Tags.DIALOG_PROGRESS_CAPACITY);
			
			// These stay 0 for every non-success code, so a failed or cancelled request calls
			// setCapacity(0, 0, 0).
			long total = 0;
			long primary = 0;
			long secondary = 0;
			if (isShowResultDialog) {
				// Showing error dialog.
				showNotifyDialog(Tags.DIALOG_NOTIFY, getString(
						R.string.dialog_title_label_capacity_get), resultMessage);

			} else {
				// Showing success message.
				Toast.makeText(getApplicationContext(), R.string.toast_message_success_capacity_get,
						Toast.LENGTH_SHORT).show();

				// Get capacity from result object.
				long[] resultObj = (long[])msg.obj;
				// The result object is cast to long[], and its first element feeds both total and
				// primary while secondary is 0; a result of {5000} gives setCapacity(5000, 5000,
				// 0).
				total = resultObj[0];
				primary = resultObj[0];
				secondary = 0;
			}
			
			// Setting capacity.
			setCapacity(total, primary, secondary);
			setClickableBottomLine(true);
		
		} else {
	
			// Messages whose what or arg2 differ, including results sent under the CANCEL_CAPACITY
			// id, are handled by the base class.
			super.onCloudStorageSdkResult(msg); // Call super class.
		}
	}
	
	/** Set clickable of bottom-line buttons of body layout of unit menu. */
	@Override
	public void setClickableBottomLine(boolean isClickable) {
    	
    	// Toggle this layout's own button here, then let the base class handle the rest of the
    	// bottom line.
    	Button buttonUpdateCurrent = (Button) findViewById(R.id.activity_list_bottombar_one_button);
    	buttonUpdateCurrent.setEnabled(isClickable);
    	
    	super.setClickableBottomLine(isClickable);
    }
}
