/*
 * Shows a status list of entries fetched either from the upload manager (UPLOAD_ALL,
 * UPLOAD_NORMAL, UPLOAD_FAILED) or from the SDK's downloaded-file info (UPDATE). updateList starts
 * one request and records which storage and list type it is for in the mChanging fields. It can
 * also show a progress dialog, and it disables both bars. The answer arrives through
 * onCloudStorageSdkResult for UPDATE and through onUploadListAll for upload lists. Both handlers
 * refill mStorageEntries, pass it to the list fragment, dismiss the dialog, report the outcome and
 * re-enable the bars, while the remaining helpers add and remove layouts in the top and bottom bar
 * containers.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

public class BaseStatusListActivity	extends BaseActivity
								implements StorageEntryStatusListFragment.OnListItemClickedListener,
	UploadManager.UploadListener {

	/**
	 * List handed to the fragment; it is cleared and refilled on each successful result.
	 */
	protected final List<StorageEntry> mStorageEntries = new ArrayList<StorageEntry>();
	
	/**
	 * Storage type of the request in flight, passed to the fragment when the result arrives.
	 */
	private Constants.StorageType mChangingStorageType = null;
	private Constants.StatusListType mChangingListType = null;
	/**
	 * Handle of the outstanding SDK request; while it is non-null a second UPDATE request is
	 * skipped, and the cancel call passes it back to the SDK.
	 */
	private Object mRequestStatus = null;
	/**
	 * Whether the in-flight request showed a dialog; the result handlers only show a toast or a
	 * notice when it is true.
	 */
	private boolean mShowProgress = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_list);
	}

	@Override
	public void onListItemLeftClicked(StorageEntry se) {}

	@Override
	public void onListItemCenterClicked(StorageEntry se) {}

	@Override
	public void onListItemRightClicked(StorageEntry se) {}
	
	/**
	 * The fragment comes from the activity_status_list layout set in onCreate, so this is usable
	 * only after that call.
	 */
	protected StorageEntryStatusListFragment getListFragment() {
		return (StorageEntryStatusListFragment)getFragmentManager().
				findFragmentById(R.id.activity_status_list_fragment);
	}

	protected void updateList(final Constants.StorageType storageType, final Constants.StatusListType listType, final boolean showProgressDialog, final boolean isCancelable) {
		// Stays null when a request of the same kind is already running, which makes the rest of
		// the call do nothing.
		Constants.Tags targetTags = null;
		UploadManager.UploadMethod method = null;
		switch(listType) {
		case UPLOAD_ALL:
			if (!UploadManager.getInstance().isExecute(UploadManager.UploadMethod.LIST_ALL)) {
				targetTags = Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD;
				method = UploadManager.UploadMethod.LIST_ALL;
			}
			break;
		case UPLOAD_NORMAL:
			if (!UploadManager.getInstance().isExecute(UploadManager.UploadMethod.LIST_NORMAL)) {
				targetTags = Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD;
				method = UploadManager.UploadMethod.LIST_NORMAL;
			}
			break;
		case UPLOAD_FAILED:
			if (!UploadManager.getInstance().isExecute(UploadManager.UploadMethod.LIST_FAILED)) {
				targetTags = Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD;
				method = UploadManager.UploadMethod.LIST_FAILED;
			}
			break;
		case UPDATE:
			// An UPDATE request is in flight exactly while mRequestStatus holds the SDK handle;
			// onCloudStorageSdkResult clears it again.
			if (mRequestStatus == null) {
				targetTags = Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST;
			}
			break;
		default:
			break;
		}
		// Final copy so that the anonymous canceller can capture the chosen method.
		final UploadManager.UploadMethod uploadMethod = method;
		ProgressDialogCanceller progressDialogCanceller = new ProgressDialogCanceller(){
			@Override
			public void doCancel(Constants.Tags tag) {
				// Cancel acts on the dialog tag: the upload tag stops the matching upload listing
				// if it is still running, and the status tag asks the SDK to cancel the stored
				// request.
				if (Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD.toString().equals(tag.toString())) {
					if (UploadManager.getInstance().isExecute(uploadMethod)) {
						UploadManager.getInstance().cancel(BaseStatusListActivity.this, uploadMethod);
					}										
				} else if (Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST.toString().equals(tag.toString())) {
					if (mRequestStatus != null) {
						ServiceInterface.cancel(getApplicationContext(), getHandler(),
								Constants.RequestId.CANCEL_GET_STATUS_LIST.ordinal(), mRequestStatus);
					}
				}				
			}
		};		
		if (targetTags != null) {
			mChangingStorageType = storageType;
			mChangingListType = listType;
			mShowProgress = showProgressDialog;
			if (mShowProgress) {
				if (isCancelable) {
					showProgressDialog(targetTags, getString(R.string.dialog_title_label_list_getting),
						getString(R.string.dialog_message_please_wait),
						getString(R.string.dialog_title_label_list_get),
						getString(R.string.dialog_message_cancelling),
						progressDialogCanceller);
				} else {
					// The non-cancellable dialog always uses the status-list tag, whatever the
					// list type.
					showProgressDialog(Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST, getString(R.string.dialog_title_label_list_getting),
						getString(R.string.dialog_message_please_wait), false);
				}
			}
			switch(mChangingListType) {
			case UPLOAD_ALL:
			case UPLOAD_NORMAL:
			case UPLOAD_FAILED:
				UploadManager.getInstance().getList(this, mChangingListType);
				break;
			case UPDATE:
				// Storing the handle marks UPDATE as running and lets the canceller stop it.
				mRequestStatus = ServiceInterface.getDownloadedFileInfo(getApplicationContext(), getHandler(), Constants.RequestId.GET_STATUS_LIST.ordinal(), mChangingListType.getType());
				break;
			default:
				break;
			}
			// The bars stay disabled until a result handler re-enables them.
			setClickableTopLine(false);
			setClickableBottomLine(false);
		}
	}
	
	@Override
	public void onCloudStorageSdkResult(Message msg) {
		// 104: SDKからのコマンド結果通知
		if (msg.what == Const.MSG_DEVICE_GET_INFO_DOWNLOADED &&
			msg.arg2 == Constants.RequestId.GET_STATUS_LIST.ordinal()) {
			// arg1 of 0 means success, and obj then holds the StorageData array; -5 is reported as
			// cancelled, and any other value as an error carrying that code, e.g. -3 gives the
			// error-code message with -3.
			if (msg.arg1 == 0) {
				final StorageData[] storageDataList = (StorageData[])msg.obj;
				mStorageEntries.clear();
				for(StorageData storageData : storageDataList) {
					mStorageEntries.add(new StorageEntry(storageData));
				}

				getListFragment().updateList(mStorageEntries, mChangingStorageType, mChangingListType);
				dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST);
				if (mShowProgress) {
					Toast.makeText(getApplicationContext(), R.string.toast_message_success_list_get, Toast.LENGTH_SHORT).show();
				}
			} else {
				dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST);
				String message;
				switch(msg.arg1) {
				case -5:
					message = getString(R.string.dialog_message_cancelled);
					break;
				default:
					message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
					break;
				}
				if (mShowProgress) {
					showNotifyDialog(Constants.Tags.DIALOG_NOTIFY, getString(R.string.dialog_title_label_list_get), message);
				}
			}
			// Clearing these, above all mRequestStatus, lets the next updateList call for UPDATE
			// go ahead.
			mChangingStorageType = null;
			mChangingListType = null;
			mRequestStatus = null;
			
			setClickableTopLine(true);
			setClickableBottomLine(true);
		} else {
			// Messages for other commands or request ids go to the base handler.
			super.onCloudStorageSdkResult(msg);
		}
	}

	@Override
	public void onUploadNew(int result, StorageEntry se) {}

	@Override
	public void onUploadUpdate(int result, StorageEntry se) {}

	@Override
	public void onUploadRetryItems(int result, boolean[] isUpdateList) {}

	@Override
	public void onUploadResume(int result) {}

	@Override
	public void onUploadSuspend(int result) {}

	@Override
	public void onUploadStop(int result, boolean[] isUpdateList) {}

	/**
	 * Result path for upload listings started by updateList; it handles success and errors as the
	 * SDK path does, but with the upload dialog tag.
	 */
	@Override
	public void onUploadListAll(int result, List<StorageEntry> seList) {
		if (result == 0) {
			mStorageEntries.clear();
			for(final StorageEntry se : seList) {
				mStorageEntries.add(se);
			}
	
			getListFragment().updateList(mStorageEntries, mChangingStorageType, mChangingListType);
			dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD);
			if (mShowProgress) {
				Toast.makeText(getApplicationContext(), R.string.toast_message_success_list_get, Toast.LENGTH_SHORT).show();
			}
		} else {
			dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD);
			String message;
			switch(result) {
			case -5:
				message = getString(R.string.dialog_message_cancelled);
				break;
			default:
				message = getString(R.string.dialog_message_error_with_error_code, result);
				break;
			}
			if (mShowProgress) {
				showNotifyDialog(Constants.Tags.DIALOG_NOTIFY, getString(R.string.dialog_title_label_list_get), message);
			}
		}

		// Only mShowProgress is reset here; the mChanging fields keep the last request's values.
		mShowProgress = false;		
		setClickableTopLine(true);
		setClickableBottomLine(true);		
	}

	@Override
	public void onUploadListNormal(int result, List<StorageEntry> seList) {}

	@Override
	public void onUploadListFailed(int result, List<StorageEntry> seList) {}

	/**
	 * Hooks with empty bodies; updateList disables the bars through them and the result handlers
	 * re-enable them.
	 */
	protected void setClickableTopLine(boolean clickable) {}
	protected void setClickableBottomLine(boolean clickable) {}		

	protected void validateTopLine(int layout) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_status_list_top_line);
		// Inflates without a parent, so the layout root's own parameters are dropped and the view
		// is appended after any existing ones.
		ll.addView(getLayoutInflater().inflate(layout, null));
	}

	protected void invalidateTopLine() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_status_list_top_line);
		ll.removeAllViews();		
	}
	
	protected void invalidateTopLine(int layout) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_status_list_top_line);
		ll.removeView(getLayoutInflater().inflate(layout, null));
	}

	protected void validateBottomLine(int layout) {
		LinearLayout parent = (LinearLayout)findViewById(R.id.activity_status_list_bottom_line);
		final LinearLayout child = (LinearLayout)getLayoutInflater().inflate(layout, null);
		// Tags the view with its layout id so that invalidateBottomLine(int) can find and remove
		// exactly this child.
		child.setTag(layout);
		parent.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected void invalidateBottomLine() {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_status_list_bottom_line);
		ll.removeAllViews();
	}

	protected void invalidateBottomLine(int layout) {
		LinearLayout ll = (LinearLayout)findViewById(R.id.activity_status_list_bottom_line);
		// Walks from the end so that removing a child does not shift the index of those still to
		// check; every child tagged with the layout is removed, duplicates included.
		for (int i = ll.getChildCount() - 1; i >= 0; i--) {
			if (Integer.valueOf(layout).equals(ll.getChildAt(i).getTag())) {
				ll.removeViewAt(i);
			}
		}
	}
}
