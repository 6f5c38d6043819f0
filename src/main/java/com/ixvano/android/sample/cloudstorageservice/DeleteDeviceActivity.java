/*
 * Deletes files from device storage, following the same flow as cloud deletion but starting the
 * list at DEVICE_TOP. The bottom button opens DeleteDeviceSelectActivity, and its result is kept
 * in mDeleteDeviceList and confirmed with the user. The confirmed list becomes a StorageData array
 * for an asynchronous device delete whose handle, mRequestDeleteDevice, guards against overlapping
 * requests and is used for cancellation. The reply is matched by message type and request id,
 * clears the handle, re-enables the controls and then refreshes the list or shows the result.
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
 * <p/>
 * ストレージ内のファイルの削除するためのActivityクラス
 * </p>
 */
@SuppressWarnings("unused")
public class DeleteDeviceActivity extends BaseListActivity
{
    /* 削除 メンバ変数 */
    private Object mRequestDeleteDevice = null;
    /**
     * Set from the selection screen's result and read when the user confirms; it stays as it was
     * if the selection fails.
     */
    private List<StorageEntry> mDeleteDeviceList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 下部のボタンを変更
        validateBottomLine(R.layout.activity_list_bottombar_one_button);
        Button bottombar_deleteStart = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar_deleteStart.setText(R.string.activity_list_bottombar_delete_start);


        /****************************************************************************
         * ListViewの表示を行う、トップ階層からの表示を行う
         ***************************************************************************/
        updateList(DEVICE_TOP, StorageType.CURRENT_DEVICE, ListType.NORMAL, false, false);
    }

    public void onClickBottombar(View v)
    {
        // The selection screen is launched for mCurrent under DELETE_DEVICE_SELECT, which
        // onActivityResult checks before reading the result.
        switch(v.getId())
        {
            case R.id.activity_list_bottombar_one_button:
                // 削除対象指定を表示
                BaseSelectListActivity.startSelectList(this, DeleteDeviceSelectActivity.class,
                        mCurrent, RequestCode.DELETE_DEVICE_SELECT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfirmDialogYesClicked(String tag)
    {
        super.onConfirmDialogYesClicked(tag);

        // Only the device delete confirmation starts a request; other confirm tags are left to the
        // base handler called above.
        if(Tags.DIALOG_CONFIRM_DELETE_DEVICE.toString().equals(tag))
        {
            /********************************************************************
             * 選択したファイルを削除するためのリクエストを行う
             *******************************************************************/
        	startDeleteDevice(mDeleteDeviceList);
        }
    }

    @Override
    public void onNotifyDialogClicked(String tag)
    {
        super.onNotifyDialogClicked(tag);

        if(Tags.DIALOG_NOTIFY_DELETE_DEVICE.toString().equals(tag))
        {
        	/**
        	 * 削除完了通知ダイアログを閉じた
        	 */
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// resultCode indexes KeyValues directly, so it must be a KeyValues ordinal. SELECT_OK
    	// stores the picked entries and asks for confirmation, SELECT_NG shows a notify dialog,
    	// and any other value does nothing.
    	if(RequestCode.DELETE_DEVICE_SELECT.ordinal() == requestCode)
        {
    		KeyValues[] values = KeyValues.values();
            KeyValues value = values[resultCode];
        	switch(value)
            {
                case SELECT_OK:
                // リストを取得する
                mDeleteDeviceList = BaseSelectListActivity.getSelectedSource(data);

                showConfirmDialog(Tags.DIALOG_CONFIRM_DELETE_DEVICE,
                        getString(R.string.dialog_title_label_delete),
                        getString(R.string.dialog_message_delete_these_entry));
                break;

            case SELECT_NG:
                showNotifyDialog(Tags.DIALOG_NOTIFY_DELETE,
                        getString(R.string.dialog_title_label_delete),
                        getString(R.string.dialog_message_delete_select_failed));
                break;

            default:
                break;
            }
        }
    }


    /********************************************************************************
     * 選択したファイルの削除をリクエストする
     *******************************************************************************/
    protected void startDeleteDevice(List<StorageEntry> deleteList)
    {
    	/*****************************************************************************
         * 選択したリストを削除する
         ****************************************************************************/
    	if(null == mRequestDeleteDevice)
        {
            // The entries are copied in list order into a StorageData array of the same size: two
            // picked files give an array of length 2 whose items match list positions 0 and 1.
            int i,n;
            n = deleteList.size();
            StorageData[] deleteDeviceFiles = new StorageData[n];
            for(i=0;i<n;i++)
            {
            	deleteDeviceFiles[i] = deleteList.get(i).getStorageData();
            }

            showProgressDialog(Tags.DIALOG_PROGRESS_DELETE_DEVICE,
                    getString(R.string.dialog_title_label_deleting),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_delete),
                    getString(R.string.dialog_message_cancelling),
                    new ProgressDialogCanceller()
                    {
                        @Override
                        public void doCancel(Tags tag)
                        {
                            /************************************************************
                             * 選択したファイルを削除するためのキャンセル要求
                             ************************************************************/
                            if(Tags.DIALOG_PROGRESS_DELETE_DEVICE.toString().equals(tag.toString()))
                            {
                                // The handle may already be null if the reply came in before the
                                // cancel tap, and in that case no cancel is sent.
                                if(null != mRequestDeleteDevice)
                                {
                                    ServiceInterface.cancel(getApplicationContext(),
                                            getHandler(), RequestId.CANCEL_DELETE_DEVICE.ordinal(),
                                            mRequestDeleteDevice);
                                }
                            }
                        }
                    });
            // The DELETE_DEVICE id is what onCloudStorageSdkResult compares against msg.arg2, and
            // the returned handle stays set until that reply is handled.
            mRequestDeleteDevice = ServiceInterface.deleteDeviceStorageFile(
                    getApplicationContext(), getHandler(), RequestId.DELETE_DEVICE.ordinal(), deleteDeviceFiles);

            // Disabling these three controls stops navigation and a second delete while the
            // request is pending.
            setClickableCurrentInfo(false, getListFragment().getStorageType()); // プルダウン
        	setClickableTopLine(false, getListFragment().getStorageType());     // 一行目クリック
        	setClickableBottomLine(false, getListFragment().getStorageType());  // ボトムクリック
        }
    }

    @Override
    public void onCloudStorageSdkResult(Message msg)
    {
    	// Both the device delete message type and the DELETE_DEVICE request id must match; any
    	// other message goes to the base class.
    	if(msg.what == Const.MSG_DEVICE_DELETE
                && msg.arg2 == RequestId.DELETE_DEVICE.ordinal())
        {
            String message = null;
            boolean isUpdateList = false;

            // 通信結果
            switch(msg.arg1)
            {
            // Result code 0 is success, -5 gets the cancelled text, and any other code, for
            // example -1, is formatted into the error message.
            case 0:
                isUpdateList = true;
                message = getString(R.string.dialog_message_success);
                break;

            case -5:
                // キャンセルのとき
                message = getString(R.string.dialog_message_cancelled);
                break;

            default:
                message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                break;
            }

            // The controls are re-enabled and the progress dialog closed before the handle is
            // cleared, which makes the next delete possible.
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            dismissProgressDialog(Tags.DIALOG_PROGRESS_DELETE_DEVICE);
            mRequestDeleteDevice = null;

            // Success shows a toast and reloads the same folder and list type; any other result
            // keeps the list as it is and shows a notify dialog instead.
            if(isUpdateList)
            {
            	Toast.makeText(getApplicationContext(), R.string.toast_message_success_delete,
                          Toast.LENGTH_SHORT).show();
            	updateList(mCurrent, getListFragment().getStorageType(),
                        getListFragment().getListType(), false, false);



            }
            else
            {
                showNotifyDialog(Tags.DIALOG_NOTIFY_DELETE_DEVICE,
                        getString(R.string.dialog_title_label_delete), message);
            }
        }
        else
        {
            super.onCloudStorageSdkResult(msg);
        }
    }

    @Override
    public void setClickableBottomLine(boolean b, StorageType storage)
    {
        // The single bottom button follows the same enabled state as the base bar, so it cannot
        // start a selection while a delete is pending.
        Button bottombar = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar.setEnabled(b);

        super.setClickableBottomLine(b, storage);
    }
}
