/*
 * Shows the downloaded update files (DOWNLOADED_UPDATE storage in an UPDATE status list), with a
 * bottom bar of three buttons: start an update, refresh the list, delete everything. Starting an
 * update opens a selection activity; the chosen entries come back through onActivityResult and are
 * downloaded from the cloud through ServiceInterface. Results arrive as Messages in
 * onCloudStorageSdkResult. These count completed files, ask before a forced download on code -30,
 * and handle cancellation and failure. Deleting removes each entry's parent info from device
 * storage. Each request-id field also acts as a busy flag: while it is non-null no second run of
 * that kind starts, and the top and bottom bars stay disabled until the result arrives.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvano.android.sample.cloudstorageservice.Constants.KeyValues;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestCode;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.StatusListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * アップデートリストを表示するActivityクラスです。
 */
public class UpdateListActivity extends BaseStatusListActivity {
	
	// 更新リスト
    private List<StorageEntry> mUpdateList = null;

    // アップデート済みのファイル数
    private int mNumOfUpdate = 0;

    // アップデート実行時に発行されたリクエストID
    private Object mRequestUpdate = null;
	
    // アップデート削除実行時に発行されたリクエストID
    private Object mRequestUpdateDelete = null;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
        // The three buttons looked up below are ids in this bottom bar layout.
        validateBottomLine(R.layout.activity_list_bottombar_three_button);
        
    	Button button0 = (Button) findViewById(R.id.activity_list_bottombar_three_button_top);
    	button0.setText(R.string.activity_list_bottombar_update_start);

        Button button1 = (Button) findViewById(R.id.activity_list_bottombar_three_button_left);
        button1.setText(R.string.activity_list_bottombar_status_list_update);
        
        Button button2 = (Button) findViewById(R.id.activity_list_bottombar_three_button_right);
        button2.setText(R.string.activity_list_bottombar_delete_all);
			
		// リストの更新
		updateList(StorageType.DOWNLOADED_UPDATE, StatusListType.UPDATE, true, true);
	}
			
	@Override
	public void onListItemCenterClicked(StorageEntry se) {
		
		// デバイス上のストレージのフルパスを取得します。 
		String path = se.getStorageData().getPath(getListFragment().getStorageType().getType());
		
		// デバイス上のストレージのファイル名を取得します。 
		String filename = se.getStorageData().getFileName(getListFragment().getStorageType().getType());
					
		// MimeTypeを取得します。
		String mimeType = FileInfoFormatter.formatMimeType(filename);
		
		// ファイルタイプに対応するアプリケーションのIntentを取得します。
		if (mimeType != null) {
			
			Intent i = new Intent(Intent.ACTION_EDIT);
			i.setDataAndType(Uri.parse("file://" + path), mimeType);
			
			// onActivityResult handles only UPDATE_SELECT, so the result that comes back from this
			// editor is ignored.
			startActivityForResult(i, RequestCode.CAPACITY.ordinal());
		}
	}

	/* (non-Javadoc)
	 * @see com.ixvano.android.sample.cloudstorageservice.BaseStatusListActivity#onListItemRightClicked(com.ixvano.android.sample.cloudstorageservice.StorageEntry)
	 */
	@Override
	public void onListItemRightClicked(StorageEntry se) {
		
		// Wraps the single entry in a list so it takes the same path as delete-all.
		List<StorageEntry> seList = new ArrayList<StorageEntry>();
		seList.add(se);
		
		// 選択中のファイルをデバイスストレージから削除する
		startUpdateDelete(seList);	
	}

	/**
	 * ボタン押下イベント通知です。
	 * 
	 * @param v Button（View）。
	 */
    public void  onClickBottombar(View v) {
    	
        int id = v.getId();
        
        // The top button opens the selection activity, whose result comes back with UPDATE_SELECT.
        // The left button reloads the list with the fragment's current types. The right button
        // deletes every listed entry, and only when the list is non-empty.
        if (id == R.id.activity_list_bottombar_three_button_top) {
        	// アップデート開始	
        	BaseSelectListActivity.startSelectList(this, UpdateSelectActivity.class, BaseActivity.CLOUD_TOP, RequestCode.UPDATE_SELECT);
        	
        } else if (id == R.id.activity_list_bottombar_three_button_left) {
        	// リスト更新
        	updateList(getListFragment().getStorageType(), getListFragment().getListType(), true, true);
        	
        } else if (id == R.id.activity_list_bottombar_three_button_right) {
        	// アップデート全削除        	
        	// リストの中身があるかどうかを判定して、存在すればリストクリア
        	if (mStorageEntries.size() > 0) {		
        		
        		// ステータス一覧からアップデートファイルを削除する
    			startUpdateDelete(mStorageEntries);	    				
     	    }
        }
    }
	
	@Override
	public void onNotifyDialogClicked(String tag) {
		super.onNotifyDialogClicked(tag);
		
		// This dialog follows a failed or cancelled update or a failed delete, so closing it
		// reloads the list.
		if (Constants.Tags.DIALOG_NOTIFY_UPDATE.toString().equals(tag)) {
			// リストの更新
			updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
		}
	}

	@Override
	public void onConfirmDialogYesClicked(String tag) {
		super.onConfirmDialogYesClicked(tag);

		// The user accepted the forced download after a -30 result. The file array is built again
		// from mUpdateList, and the request is sent again with the last argument set to true.
		if (Constants.Tags.DIALOG_FORCED_UPDATE_DOWNLOAD.toString().equals(tag)) {
			
			// 選択されたファイルのみダウンロードを行う。
        	int numOfSelect = mUpdateList.size();
    		StorageData[] updateFiles = new StorageData[numOfSelect];
    		for (int i = 0; i < numOfSelect; i++) {
    			updateFiles[i] = mUpdateList.get(i).getStorageData();
    		}
			
			// プログレスを表示する。
	        showProgressDialog(Tags.DIALOG_PROGRESS_UPDATE, getString(R.string.dialog_title_label_updating), 
					getString(R.string.dialog_message_please_wait), getString(R.string.dialog_title_label_update), 
					getString(R.string.dialog_message_cancelling), new ProgressDialogCanceller() {

				@Override
				public void doCancel(Tags tag) {
					// Cancels only when the dialog tag matches and an update request is still
					// outstanding.
					if (Tags.DIALOG_PROGRESS_UPDATE.toString().equals(tag.toString()) && 
							mRequestUpdate != null) {
				        ServiceInterface.cancel(getApplicationContext(), getHandler(), RequestId.CANCEL_UPDATE.ordinal(), mRequestUpdate);
					}
				}
			});
			
			// 強制ダウンロードを実行する
			mRequestUpdate = ServiceInterface.downloadCloudStorage(getApplicationContext(), getHandler(), RequestId.UPDATE.ordinal(), 1, updateFiles, true);
        	// Restarts the completion count for the new request; onUpdateFinished adds one for
        	// each file that finishes.
        	mNumOfUpdate = 0;
		}
	}
	
	@Override
	public void onConfirmDialogNoClicked(String tag) {
		super.onConfirmDialogNoClicked(tag);
		
		// Declining the forced download ends the update as a cancellation: the state is cleared,
		// the bars are enabled again and a cancelled notice is shown.
		if (Constants.Tags.DIALOG_FORCED_UPDATE_DOWNLOAD.toString().equals(tag)) {
			onUpdateCancelled();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Activityの結果を取得
    	if (RequestCode.UPDATE_SELECT.ordinal() == requestCode) {
    		// resultCode is used as a KeyValues ordinal, so the selection activity has to return
    		// one of those ordinals.
    		KeyValues[] values = KeyValues.values();
    		KeyValues resultValue = values[resultCode];
    		
    		switch (resultValue) {
    		// 選択結果を取得
    		case SELECT_OK:
    			// Stored because the forced-download path and the completion count in
    			// onUpdateFinished both read it.
    			mUpdateList = BaseSelectListActivity.getSelectedSource(data);
    			startUpdate(mUpdateList);
    			break;
    			
    		// 失敗時
    		case SELECT_NG:
    			
                // 選択失敗ダイアログの表示
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY, getString(R.string.dialog_title_label_update),
                		getString(R.string.dialog_message_update_select_failed));
    			
    			break;

    		default:
    			break;
    		}
    	}
    }
    
	private void startUpdate(List<StorageEntry> updateList) {
		
        // A non-null request id means an update is still running, so a second call does nothing.
        if (mRequestUpdate == null) {
			// 選択されたファイルのみダウンロードを行う。
        	int numOfSelect = updateList.size();
    		StorageData[] updateFiles = new StorageData[numOfSelect];
    		for (int i = 0; i < numOfSelect; i++) {
    			updateFiles[i] = updateList.get(i).getStorageData();
    		}
			
			// プログレスを表示する。
	        showProgressDialog(Tags.DIALOG_PROGRESS_UPDATE, getString(R.string.dialog_title_label_updating), 
					getString(R.string.dialog_message_please_wait), getString(R.string.dialog_title_label_update), 
					getString(R.string.dialog_message_cancelling), new ProgressDialogCanceller() {

				@Override
				public void doCancel(Tags tag) {
					if (Tags.DIALOG_PROGRESS_UPDATE.toString().equals(tag.toString()) && 
							mRequestUpdate != null) {
				        ServiceInterface.cancel(getApplicationContext(), getHandler(), RequestId.CANCEL_UPDATE.ordinal(), mRequestUpdate);
					}
				}
			});
			
			// アップデート中に再度アップデートボタンが押されると、2つのダウンロードが走るために、止める
			mRequestUpdate = ServiceInterface.downloadCloudStorage(getApplicationContext(), getHandler(), RequestId.UPDATE.ordinal(), 1, updateFiles, false);
        	// Reset after the request is issued; each success result then raises it by one.
        	mNumOfUpdate = 0;			
        	
			// Topメニュー、Bottom系のボタンクリックを無効にする。
			setClickableTopLine(false);
	    	// The bars stay disabled until onUpdateFinished, onUpdateFailed or onUpdateCancelled
	    	// enables them again.
	    	setClickableBottomLine(false);
        }
	}
	
	private void startUpdateDelete(List<StorageEntry> deleteList) {

        // A separate busy guard from the update's, so a delete is refused only while another
        // delete is running.
        if (mRequestUpdateDelete == null) {
        			    
			// 選択中のファイルをデバイスストレージから削除する
 	    	int numOfSelect = deleteList.size();
    		StorageData[] deleteFolders = new StorageData[numOfSelect];
    		
    		for (int i = 0; i < numOfSelect; i++) {
    			// Each entry's parent info, taken for the current storage type, is what gets sent
    			// for deletion.
    			deleteFolders[i] = deleteList.get(i).getStorageData().getParentInfo(getListFragment().getStorageType().getType());
    		}

			// プログレスを表示する。
	        showProgressDialog(Tags.DIALOG_PROGRESS_UPDATE_DELETE, getString(R.string.dialog_title_label_update_deleting), 
					getString(R.string.dialog_message_please_wait), getString(R.string.dialog_title_label_update_delete), 
					getString(R.string.dialog_message_cancelling), new ProgressDialogCanceller() {

				@Override
				public void doCancel(Tags tag) {
					if (Tags.DIALOG_PROGRESS_UPDATE_DELETE.toString().equals(tag.toString()) && 
							mRequestUpdateDelete != null) {
				        ServiceInterface.cancel(getApplicationContext(), getHandler(), RequestId.CANCEL_UPDATE_DELETE.ordinal(), mRequestUpdateDelete);
					}
				}
			});
			
			// The returned id is used for cancelling and as the busy flag; it is cleared when the
			// MSG_DEVICE_DELETE result arrives.
			mRequestUpdateDelete = ServiceInterface.deleteDeviceStorageFile(getApplicationContext(), getHandler(), RequestId.UPDATE_DELETE.ordinal(), deleteFolders);
			setClickableTopLine(false);
			setClickableBottomLine(false);
        }	
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onCloudStorageSdkResult(android.os.Message)
	 */
	@Override
	public void onCloudStorageSdkResult(Message msg) {

        // Only download messages whose arg2 matches the UPDATE request id are handled here.
        if (msg.what == Const.MSG_CLOUD_DOWNLOAD && msg.arg2 == RequestId.UPDATE.ordinal()) {
        		
                // Positive codes and -4 and -3 are ignored, so the progress dialog stays up. For
                // example: 0 counts one finished file, -30 asks about a forced download, -5
                // cancels the update, and -7 fails it with code -7.
                if (msg.arg1 <= 0 && 
                		msg.arg1 != -4 && 
                		msg.arg1 != -3) {
                	
                	if (msg.arg1 == 0) {
            			// アップデートの完了
            			onUpdateFinished();
                		
                	} else {
            	        switch (msg.arg1) {
            	        case -30:
    	    	            // The progress dialog closes before the question. mRequestUpdate stays
    	    	            // set and the bars stay disabled until the user answers.
    	    	            dismissProgressDialog(Tags.DIALOG_PROGRESS_UPDATE);     
    	    	            showConfirmDialog(Tags.DIALOG_FORCED_UPDATE_DOWNLOAD, 
    	    	            		getString(R.string.dialog_title_scanngfile_confirm), getString(R.string.dialog_message_scanngfile_download));
    	    	            break;
            	        case -5:
            	        	onUpdateCancelled();
            	        	break;
            	        default:
            	        	onUpdateFailed(msg.arg1);
            	        	break;
            	        }
                	}
                }
                
        } else if (msg.what == Const.MSG_DEVICE_DELETE && msg.arg2 == RequestId.UPDATE_DELETE.ordinal()) {
	    		// ステータス一覧からファイルを削除した結果
	        	String message = null;
	        	boolean showDialog = true;
	        	
                // Code 0 shows a toast and reloads the list without a dialog; -5 reports a
                // cancellation; any other code is shown as an error with that code.
                switch (msg.arg1) {
				case 0:
					message = getString(R.string.dialog_message_success);
					showDialog = false;
					break;
				case -5:
					message = getString(R.string.dialog_message_cancelled);
					break;
				default:
					message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
					break;
                }
        		
        		// Cleared before the UI updates so a new delete can start.
        		mRequestUpdateDelete = null;
        		dismissProgressDialog(Tags.DIALOG_PROGRESS_UPDATE_DELETE);
        		if (showDialog) {
	                // ダイアログの表示
	                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_UPDATE, getString(R.string.dialog_title_label_update_delete),
	                		message);
        		} else {
        			// Toast
                    Toast.makeText(getApplicationContext(), R.string.toast_message_success_update_delete, Toast.LENGTH_SHORT).show();
                    
	    	        // アクションを実行する
                    updateList(getListFragment().getStorageType(), getListFragment().getListType(), true, false);
        		}
                // The bars are enabled again whatever the delete result.
                setClickableTopLine(true);
        		setClickableBottomLine(true);
        } else {
        	// Messages that match neither request go to the base class.
        	super.onCloudStorageSdkResult(msg);
        }
	}
	
	/**
	 * Clears the request and the selection so a new update can start, then shows the error code.
	 */
	protected void onUpdateFailed(int errorCode) {
        mRequestUpdate = null;
        mUpdateList = null;
		setClickableTopLine(true);
    	setClickableBottomLine(true);
		dismissProgressDialog(Tags.DIALOG_PROGRESS_UPDATE);
		
		// エラーダイアログの表示
        showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_UPDATE, getString(R.string.dialog_title_label_update),
        		getString(R.string.dialog_message_error_with_error_code, errorCode));

	}
	
	protected void onUpdateCancelled() {
        mRequestUpdate = null;
        mUpdateList = null;
		setClickableTopLine(true);
    	setClickableBottomLine(true);
		dismissProgressDialog(Tags.DIALOG_PROGRESS_UPDATE);
		
		// 中断ダイアログの表示
        showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_UPDATE, getString(R.string.dialog_title_label_update),
        		getString(R.string.dialog_message_cancelled));

	}
		
	/**
	 * Called once for each successful file. The update is finished only when the count reaches the
	 * selection size: with three files, the first two calls only raise the count to 1 and 2, and
	 * the third reaches 3 and finishes.
	 */
	protected void onUpdateFinished() {
		
		// 更新したファイル数をインクリメント
		mNumOfUpdate++;
		
		// mUpdateList must be non-null here; it is set in onActivityResult before the download
		// starts.
		if (mNumOfUpdate >= mUpdateList.size()) {
			mUpdateList = null;
			mRequestUpdate = null;			
			setClickableTopLine(true);
	    	setClickableBottomLine(true);
			dismissProgressDialog(Tags.DIALOG_PROGRESS_UPDATE);
			
			// Success Message
			Toast.makeText(getApplicationContext(), R.string.toast_message_success_update, Toast.LENGTH_SHORT).show();

	        // アクションを実行する
	        updateList(getListFragment().getStorageType(), getListFragment().getListType(), true, true);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#setClickableBottomLine(boolean)
	 */
	@Override
	public void setClickableBottomLine(boolean clickable) {
		
		// Enables or disables the three buttons of this layout, then lets the base class handle
		// its own part.
		Button button0 = (Button) findViewById(R.id.activity_list_bottombar_three_button_top);
		button0.setEnabled(clickable);
		
    	Button button1 = (Button) findViewById(R.id.activity_list_bottombar_three_button_left);
    	button1.setEnabled(clickable);

        Button button2 = (Button) findViewById(R.id.activity_list_bottombar_three_button_right);
        button2.setEnabled(clickable);
        
        super.setClickableBottomLine(clickable);
	}
}
