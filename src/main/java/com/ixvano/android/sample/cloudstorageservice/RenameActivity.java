/*
 * Runs the rename screen. It lists the cloud top in rename mode. Tapping an entry's rename action
 * opens a name dialog filled with the current name, and confirming it sends a rename request
 * through ServiceInterface. A progress dialog is shown while the request runs, and its cancel
 * action sends a cancel request. mRequestRename holds the pending request, both to block a second
 * rename and to tell the canceller what to cancel. Result messages for the rename API restore the
 * controls and either refresh the list or show a notify dialog; all other messages go to the base
 * class.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import jp.co.gartelor.takami.databox.R;

/**
 * リネーム用アクティビティクラス
 */
public class RenameActivity extends BaseListActivity {

	// リネームのリクエスト用オブジェクト
	private Object mRequestRename = null;

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseListActivity#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list opens at the cloud top in rename mode.
		updateList(CLOUD_TOP, Constants.StorageType.CURRENT_CLOUD,
				Constants.ListType.RENAME, false, false);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseListActivity#onListItemRenameClicked
	 * (com.ixvano.android.sample.cloudstorageservice.StorageEntry)
	 */
	@Override
	public void onListItemRenameClicked(StorageEntry se) {
		// The storage type of the current list picks which name the StorageData returns, and that
		// name fills the dialog.
		StorageData sd = se.getStorageData();
		int type = getListFragment().getStorageType()
				.getType();

		showEditNameDialog(Constants.Tags.DIALOG_EDIT_NAME_RENAME,
				getString(R.string.dialog_title_label_rename),
				getString(R.string.dialog_input_hint_rename),
				sd.getFileName(type), se);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseActivity.EditNameDialogCallbacks
	 * #onEditNameDialogClicked(java.lang.String,
	 * com.ixvano.android.sample.cloudstorageservice.StorageEntry,
	 * java.lang.String)
	 */
	@Override
	public void onEditNameDialogClicked(String tag, StorageEntry se,
			String fileName) {
		// Only the rename dialog starts a rename; the base class still handles every tag
		// afterwards.
		if (Constants.Tags.DIALOG_EDIT_NAME_RENAME.toString().equals(tag)) {
			startRename(se, fileName);
		}

		super.onEditNameDialogClicked(tag, se, fileName);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseActivity.NotifyDialogCallbacks
	 * #onNotifyDialogClicked(java.lang.String)
	 */
	@Override
	public void onNotifyDialogClicked(String tag) {
		super.onNotifyDialogClicked(tag);

		if (Constants.Tags.DIALOG_NOTIFY_RENAME.toString().equals(tag)) {
		}
	}

	/**
	 * リネーム処理の開始に用いるメソッド
	 * 
	 * @param se
	 *            リネーム対象のストレージエントリ
	 * @param fileName
	 *            変更後の名前
	 */
	protected void startRename(StorageEntry se, String fileName) {
		// A non-null request means a rename is already in flight, so further calls are ignored
		// until the result arrives.
		if (mRequestRename == null) {
			showProgressDialog(Constants.Tags.DIALOG_PROGRESS_RENAME,
					getString(R.string.dialog_title_label_renaming),
					getString(R.string.dialog_message_please_wait),
					getString(R.string.dialog_title_label_rename),
					getString(R.string.dialog_message_cancelling),
					new ProgressDialogCanceller() {
						@Override
						public void doCancel(Constants.Tags tag) {
							// The canceller reads mRequestRename when it runs, so it cancels only
							// while a request is outstanding.
							if (Constants.Tags.DIALOG_PROGRESS_RENAME
									.toString().equals(tag.toString())
									&& mRequestRename != null) {
								ServiceInterface
										.cancel(getApplicationContext(),
												getHandler(),
												Constants.RequestId.CANCEL_RENAME
														.ordinal(),
												mRequestRename);
							}
						}
					});
			// The returned object identifies the request and is what ServiceInterface.cancel
			// receives.
			mRequestRename = ServiceInterface.changeCloudStorageFile(
					getApplicationContext(), getHandler(),
					Constants.RequestId.RENAME.ordinal(),
					se.getStorageData(), fileName);
			// リクエスト完了まで操作を無効にする
			setClickableCurrentInfo(false,
					getListFragment().getStorageType());
			setClickableTopLine(false,
					getListFragment().getStorageType());
			setClickableBottomLine(false,
					getListFragment().getStorageType());
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseActivity.CloudStorageSdkCallbacks
	 * #onCloudStorageSdkResult(android.os.Message)
	 */
	@Override
	public void onCloudStorageSdkResult(Message msg) {
		// what carries the API id, arg2 echoes the request id passed when the request was made,
		// and arg1 carries the result code.
		int apiId = msg.what;

		// 208: ファイル変更APIの結果
		if (apiId == 208
				&& msg.arg2 == Constants.RequestId.RENAME.ordinal()) {
			String message = null;
			boolean isUpdateList = false;

			// For example, arg1 0 shows a toast and refreshes the list, -5 shows the cancelled
			// message, and -12 shows the error message with code -12.
			switch (msg.arg1) {
			case 0:
				isUpdateList = true;
				message = getString(R.string.dialog_message_success);
				break;
			case -5:
				message = getString(R.string.dialog_message_cancelled);
				break;
			default:
				message = getString(R.string.dialog_message_error_with_error_code,
						msg.arg1);
				break;
			}

			// Cleanup runs for every result code, so the progress dialog closes and the controls
			// come back even on failure.
			dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_RENAME);
			mRequestRename = null;
			setClickableCurrentInfo(true,
					getListFragment().getStorageType());
			setClickableTopLine(true,
					getListFragment().getStorageType());
			setClickableBottomLine(true,
					getListFragment().getStorageType());

			if (isUpdateList) {
				Toast.makeText(getApplicationContext(),
						R.string.toast_message_success_rename,
						Toast.LENGTH_SHORT).show();
				// The refresh reloads mCurrent with the current storage and list types, so the
				// renamed entry appears in place.
				updateList(mCurrent,
						getListFragment().getStorageType(),
						getListFragment().getListType(),
						false, false);
			} else {
				showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_RENAME,
						getString(R.string.dialog_title_label_rename), message);
			}
		} else {
			super.onCloudStorageSdkResult(msg);
		}
	}
}
