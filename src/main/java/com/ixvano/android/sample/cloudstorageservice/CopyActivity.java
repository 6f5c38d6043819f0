/*
 * Lists cloud storage starting at the top folder and copies entries the user picks into a chosen
 * destination folder. The bottom-bar button opens CopySelectActivity under COPY_SELECT; its answer
 * comes back through onActivityResult, which on SELECT_OK reads the source entries and destination
 * from the intent and calls startCopy. startCopy builds a StorageData array, shows a cancellable
 * progress dialog, issues one copy request and locks the info, top and bottom controls.
 * onCloudStorageSdkResult unlocks them, clears the pending request, and on success reloads the
 * shown folder; otherwise it shows a notify dialog.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvano.android.sample.cloudstorageservice.Constants.KeyValues;
import com.ixvano.android.sample.cloudstorageservice.Constants.ListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestCode;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * <code>Activity</code> of cloud storage "data copying".
 */
public class CopyActivity extends BaseListActivity {

	/** Request object of copying.  */
	private Object mRequestCopy = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		validateBottomLine(R.layout.activity_list_bottombar_one_button);
		Button buttonUpload = (Button) findViewById(R.id.activity_list_bottombar_one_button);
		buttonUpload.setText(R.string.activity_list_bottombar_copy_start);
		// The first listing is the cloud top folder as a normal list.
		updateList(CLOUD_TOP, StorageType.CURRENT_CLOUD, ListType.NORMAL, false, false);
	}
	
	public void onClickBottombar(View v) {
		int id = v.getId();
		// mCurrent, the folder now shown, is passed to the selection screen as its starting
		// folder.
		if (id == R.id.activity_list_bottombar_one_button) {
			// Start select list activity.
			BaseSelectListActivity.startSelectList(this, CopySelectActivity.class, mCurrent, RequestCode.COPY_SELECT);
		}
	}
	
	@Override
	public void onNotifyDialogClicked(String tag) {
		// The base class handles the tap first; the copy notify tag needs nothing more here.
		super.onNotifyDialogClicked(tag);
		
		if (Tags.DIALOG_NOTIFY_COPY.toString().equals(tag)) {
			
			;  // Do nothing.
		}
	}

	/**
	 * Handle resulted returning value of copy select activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RequestCode.COPY_SELECT.ordinal() == requestCode) {
			// resultCode is used as an index into KeyValues, so it must be one of its ordinals (0
			// to 2); any other value throws ArrayIndexOutOfBoundsException.
			KeyValues result = KeyValues.values()[resultCode];

			// Switch by result code.
			switch (result) {
			case SELECT_OK:
				
				startCopy(BaseSelectListActivity.getSelectedSource(data),
						BaseSelectListActivity.getSelectedDestination(data));
				break;
				
			case SELECT_CANCEL:
				// Do nothing.
				break;
				
			case SELECT_NG:
				
				// Selection failure is reported under DIALOG_NOTIFY_COPY, which
				// onNotifyDialogClicked treats as needing no further action.
				showNotifyDialog(Tags.DIALOG_NOTIFY_COPY,
						getString(R.string.dialog_title_label_copy),
						getString(R.string.dialog_message_copy_select_failed));
				break;

			default:
				break;
			}
		}
	}
	
	/* Start copying request. */
	protected void startCopy(List<StorageEntry> copyList, StorageEntry destFolder) {
		
		// Only one copy runs at a time; the field is cleared in the result handler. An empty
		// selection yields a zero-length array that is still sent.
		if (mRequestCopy == null) {
			int numOfSelect = copyList.size();
			StorageData[] copyFiles = new StorageData[numOfSelect];
			for (int i = 0; i < numOfSelect; i++) {
				copyFiles[i] = copyList.get(i).getStorageData();
			}
			
			// Start ProgressDialog.
			showProgressDialog(Tags.DIALOG_PROGRESS_COPY,
					getString(R.string.dialog_title_label_copying),
					getString(R.string.dialog_message_please_wait),
					getString(R.string.dialog_title_label_copy),
					getString(R.string.dialog_message_cancelling),
					new ProgressDialogCanceller() {
				@Override
				public void doCancel(Tags tag) {
					
					// The dialog appears before mRequestCopy is assigned, so the null check covers
					// a cancel in that gap; the cancel uses the CANCEL_COPY id with the pending
					// request.
					if (Tags.DIALOG_PROGRESS_COPY.toString().equals(tag.toString())) {
						// Cancel copying request.
						if (null != mRequestCopy) {
							ServiceInterface.cancel(getApplicationContext(), getHandler(),
									RequestId.CANCEL_COPY.ordinal(), mRequestCopy);
						}
					}
				}
			});
			
			// Request for copying to cloud storage.
			mRequestCopy = ServiceInterface.copyCloudStorageFile(getApplicationContext(),
					getHandler(), RequestId.COPY.ordinal(), copyFiles, destFolder.getStorageData());
			// Controls are locked using the fragment's current storage type; the result handler
			// unlocks them with the same three calls.
			setClickableCurrentInfo(false, getListFragment().getStorageType());
			setClickableTopLine(false, getListFragment().getStorageType());
			setClickableBottomLine(false, getListFragment().getStorageType());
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
		if (msg.what == Const.MSG_CLOUD_COPY  && msg.arg2 == RequestId.COPY.ordinal()) {
			
			// Copying request was done.
			boolean isUpdateList = false;
			String resultMessage;
			// 0 is success and triggers a reload, -5 shows the cancelled message, and any other
			// code, for example 7, is formatted into the error message.
			switch (msg.arg1) {
			case 0:
				
				resultMessage = getString(R.string.dialog_message_success);
				isUpdateList = true;
				break;
			case -5:
				
				resultMessage = getString(R.string.dialog_message_cancelled);
				break;
			
			default:
				
				resultMessage = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
				break;
			}
			// Controls are re-enabled and the dialog closed for every outcome, and the field
			// cleared, so another copy can be started.
			setClickableCurrentInfo(true, getListFragment().getStorageType());
			setClickableTopLine(true, getListFragment().getStorageType());
			setClickableBottomLine(true, getListFragment().getStorageType());
			dismissProgressDialog(Tags.DIALOG_PROGRESS_COPY);
			// Clear request object.
			mRequestCopy = null;
			if (isUpdateList) {
				
				Toast.makeText(getApplicationContext(), R.string.toast_message_success_copy, Toast.LENGTH_SHORT).show();
				// The folder now shown is read again with the fragment's current storage and list
				// types.
				updateList(mCurrent, getListFragment().getStorageType(),
						getListFragment().getListType(), false, false);

			} else {
				
				showNotifyDialog(Tags.DIALOG_NOTIFY_COPY,
					getString(R.string.dialog_title_label_copy), resultMessage);
			}
				
		} else {

			// Messages with another what or arg2, including results sent under the CANCEL_COPY id,
			// go to the base class.
			super.onCloudStorageSdkResult(msg); // Call super class.
		}
	}
	
	/** Set clickable of bottom-line buttons of body layout of unit menu. */
	@Override
	public void setClickableBottomLine(boolean isClickable, StorageType storageType) {
    	
    	// This layout's single button is toggled here before the base class handles the rest of
    	// the bottom line.
    	Button buttonCopyStart = (Button) findViewById(R.id.activity_list_bottombar_one_button);
    	buttonCopyStart.setEnabled(isClickable);
    	
    	super.setClickableBottomLine(isClickable, storageType);
    }
}
