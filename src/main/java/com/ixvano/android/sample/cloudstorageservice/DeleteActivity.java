/*
 * Deletes cloud storage entries that the user picks on a separate selection screen. The bottom
 * button launches DeleteSelectActivity for the current folder. Its result stores the chosen
 * entries in mDeleteList and asks for confirmation. A yes answer turns that list into a
 * StorageData array and starts an asynchronous delete whose handle is kept in mRequestDelete. The
 * progress dialog cancels through that handle, and onCloudStorageSdkResult clears it, re-enables
 * the screen and either refreshes the list or reports the outcome.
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
public class DeleteActivity extends BaseListActivity
{
    /********************************************************************************
     * 削除 メンバ変数
     *******************************************************************************/
    private List<StorageEntry> mDeleteList = null;
    /**
     * Non-null only while a delete request is pending; it blocks a second request and is the
     * handle passed to the cancel call.
     */
    private Object mRequestDelete = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 下部のボタンを変更
        validateBottomLine(R.layout.activity_list_bottombar_one_button);
        Button bottombar = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar.setText(R.string.activity_list_bottombar_delete_start);


        // ListView表示
        updateList(CLOUD_TOP, StorageType.CURRENT_CLOUD, ListType.NORMAL, false, false);
    }

    public void onClickBottombar(View v)
    {
        // The selection screen starts from mCurrent and reports back under DELETE_SELECT, which
        // onActivityResult uses to recognise its result.
        switch(v.getId())
        {
            case R.id.activity_list_bottombar_one_button:
                // 削除対象指定を表示
                BaseSelectListActivity.startSelectList(this, DeleteSelectActivity.class,
                        mCurrent, RequestCode.DELETE_SELECT);
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfirmDialogYesClicked(String tag)
    {
        super.onConfirmDialogYesClicked(tag);

        // mDeleteList was filled in onActivityResult before this confirm dialog was shown, so a
        // yes answer deletes exactly the entries picked there.
        if(Tags.DIALOG_CONFIRM_DELETE.toString().equals(tag))
        {
            // 削除要求
            startDelete(mDeleteList);
        }
    }

    @Override
    public void onNotifyDialogClicked(String tag)
    {
        super.onNotifyDialogClicked(tag);

        if(Tags.DIALOG_NOTIFY_DELETE.toString().equals(tag))
        {
            // 削除完了通知ダイアログを閉じた
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is used as an index into KeyValues, so the selection screen must return
        // a KeyValues ordinal. SELECT_OK keeps the selected entries and asks for confirmation,
        // SELECT_NG reports a failed selection, and other values are ignored.
        if(RequestCode.DELETE_SELECT.ordinal() == requestCode)
        {
            KeyValues[] values = KeyValues.values();
            KeyValues value = values[resultCode];
            switch(value)
            {
                case SELECT_OK:
                    // リストの取得
                    mDeleteList = BaseSelectListActivity.getSelectedSource(data);

                    showConfirmDialog(Tags.DIALOG_CONFIRM_DELETE,
                            getString(R.string.dialog_title_label_delete),
                            getString(R.string.dialog_message_delete_these_entry));
                    break;

                case SELECT_NG:
                    showNotifyDialog(Tags.DIALOG_NOTIFY,
                            getString(R.string.dialog_title_label_delete),
                            getString(R.string.dialog_message_delete_select_failed));
                    break;

                default:
                    break;
            }
        }
    }

    protected void startDelete(List<StorageEntry> deleteList)
    {
        // Nothing happens while a delete is pending. Otherwise the entries are copied in order
        // into a StorageData array: three selected entries give an array of length 3, and an empty
        // list sends an empty array.
        if(null == mRequestDelete)
        {
            int i,n;
            n = deleteList.size();
            StorageData[] deleteData = new StorageData[n];
            for(i=0;i<n;i++)
            {
                deleteData[i] = deleteList.get(i).getStorageData();
            }

            showProgressDialog(Tags.DIALOG_PROGRESS_DELETE,
                    getString(R.string.dialog_title_label_deleting),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_delete),
                    getString(R.string.dialog_message_cancelling),
                    new ProgressDialogCanceller()
                    {
                        @Override
                        public void doCancel(Tags tag)
                        {
                            // 削除キャンセル
                            if(Tags.DIALOG_PROGRESS_DELETE.toString().equals(tag.toString()))
                            {
                                // The handle is checked again because the reply may have arrived
                                // and cleared it before the cancel tap.
                                if(null != mRequestDelete)
                                {
                                    ServiceInterface.cancel(getApplicationContext(),
                                            getHandler(), RequestId.CANCEL_DELETE.ordinal(),
                                            mRequestDelete);
                                }
                            }
                        }
                    });

            // onCloudStorageSdkResult compares the DELETE id against msg.arg2 to match this
            // request's reply.
            mRequestDelete = ServiceInterface.deleteCloudStorageFile(
                    getApplicationContext(), getHandler(), RequestId.DELETE.ordinal(), deleteData);

            setClickableCurrentInfo(false, getListFragment().getStorageType());
        	setClickableTopLine(false, getListFragment().getStorageType());
        	setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    @Override
    public void onCloudStorageSdkResult(Message msg)
    {
        // Only a delete-type reply with the DELETE request id is handled here; other messages go
        // to the base class.
        if(msg.what == Const.MSG_CLOUD_DELETE
                && msg.arg2 == RequestId.DELETE.ordinal())
        {
            String message = null;
            boolean isUpdateList = false;

            switch(msg.arg1)
            {
                // 0 means success and triggers a refresh, -5 is shown with the cancelled message,
                // and any other arg1 is shown as an error carrying that code.
                case 0:
                    isUpdateList = true;
                    message = getString(R.string.dialog_message_success);
                    break;

                case -5:
                    message = getString(R.string.dialog_message_cancelled);
                    break;

                default:
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                    break;
            }

            // The screen is re-enabled and the progress dialog closed before the handle is
            // cleared, so a new delete can start once this method returns.
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            dismissProgressDialog(Tags.DIALOG_PROGRESS_DELETE);
            mRequestDelete = null;

            // On success the current folder is listed again so the deleted entries disappear;
            // otherwise a notify dialog shows the cancel or error message.
            if(isUpdateList)
            {
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_delete,
                        Toast.LENGTH_SHORT).show();

                // ListView表示
                updateList(mCurrent, getListFragment().getStorageType(),
                        getListFragment().getListType(), false, false);
            }
            else
            {
                showNotifyDialog(Tags.DIALOG_NOTIFY_DELETE,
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
        // Disables the single bottom button together with the base bar while a delete is pending.
        Button bottombar = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar.setEnabled(b);

        super.setClickableBottomLine(b, storage);
    }
}
