/*
 * Lets the user create a new folder inside the cloud storage folder currently listed. The bottom
 * button opens a name dialog, and its answer starts an asynchronous SDK request whose handle is
 * kept in mRequestCreateFolder. A progress dialog can cancel through that handle.
 * onCloudStorageSdkResult receives the reply, clears the handle, re-enables the screen and then
 * either refreshes the list or reports the outcome. Because the handle is non-null only while a
 * request is pending, at most one folder creation runs at a time.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.android.sample.cloudstorageservice.Constants.ListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;

import jp.co.gartelor.takami.databox.R;

/**
 * <p/>
 * クラウドストレージにフォルダの新規作成を行うためのActivityクラス
 * </p>
 */
@SuppressWarnings("unused")
public class CreateFolderActivity extends BaseListActivity
{
    /* フォルダ作成 メンバ変数 */
    private Object mRequestCreateFolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 上部のインフォメーションを変更
        validateTopLine(R.layout.activity_list_topbar_black_line);
        // The TextView is looked up after validateTopLine so that the text goes onto the top bar
        // of the layout chosen just above.
        TextView topline = (TextView)findViewById(R.id.activity_list_topbar_black_line);
        topline.setText(R.string.activity_list_topbar_create_folder);

        // 下部のボタンを変更
        validateBottomLine(R.layout.activity_list_bottombar_one_button);
        Button bottombar = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar.setText(R.string.activity_list_bottombar_create_folder);

        /********************************************************************************
         * ListViewの表示を行う、トップ階層からの表示を行う
         *******************************************************************************/
        updateList(CLOUD_TOP, StorageType.CURRENT_CLOUD, ListType.NORMAL, false, false);
    }

    public void onClickBottombar(View v)
    {
        // Only the single bottom button is handled. It opens the name dialog with an empty initial
        // name and a null last argument, tagged DIALOG_EDIT_NAME_NEW_FOLDER so that
        // onEditNameDialogClicked can recognise the answer.
        switch(v.getId())
        {
            case R.id.activity_list_bottombar_one_button:
                /************************************************************************
                 * フォルダ作成のダイアログを表示する
                 ***********************************************************************/
                showEditNameDialog(Tags.DIALOG_EDIT_NAME_NEW_FOLDER,
                        getString(R.string.dialog_title_label_create_folder),
                        getString(R.string.dialog_input_hint_foldername),
                        new String(""),
                        null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onEditNameDialogClicked(String tag, StorageEntry se, String name)
    {
        // The tag comparison picks out answers to the new-folder dialog. Answers to other dialogs
        // go only to the base handler, which is also called after the folder request has been
        // started.
        if(Tags.DIALOG_EDIT_NAME_NEW_FOLDER.toString().equals(tag))
        {
            /****************************************************************************
             * フォルダ作成のリクエストを行う
             ***************************************************************************/
            startCreateFolder(se, name);
        }

        super.onEditNameDialogClicked(tag, se, name);
    }

    @Override
    public void onNotifyDialogClicked(String tag)
    {
        super.onNotifyDialogClicked(tag);

        // Closing the result dialog needs nothing beyond the base handling, so this branch is
        // empty.
        if(Tags.DIALOG_NOTIFY_CREATE_FOLDER.toString().equals(tag))
        {
        }
    }

    /********************************************************************************
     * フォルダ作成サービスを要求する
     *******************************************************************************/
    protected void startCreateFolder(StorageEntry se, String name)
    {
        // The null check keeps a second request from starting while one is pending; the handle is
        // cleared only in onCloudStorageSdkResult when the matching reply arrives.
        if(null == mRequestCreateFolder)
        {
            /************************************************************************
             * フォルダ作成中のダイアログを表示する
             ***********************************************************************/
            showProgressDialog(Tags.DIALOG_PROGRESS_NEW_FOLDER,
                    getString(R.string.dialog_title_label_creating_folder),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_create_folder),
                    getString(R.string.dialog_message_cancelling),
                    new ProgressDialogCanceller()
                    {
                        /* Progress Dialogがキャンセルされた時の処理 */
                        @Override
                        public void doCancel(Tags tag)
                        {
                            /********************************************************
                             * フォルダ作成のキャンセル要求
                             *******************************************************/
                            if(Tags.DIALOG_PROGRESS_NEW_FOLDER.toString()
                                    .equals(tag.toString()))
                            {
                                // The handle is checked again because the reply may already have
                                // arrived and cleared it before the user cancels. The cancel uses
                                // its own request id, CANCEL_CREATE_FOLDER.
                                if(null != mRequestCreateFolder)
                                {
                                    ServiceInterface.cancel(getApplicationContext(),
                                            getHandler(), RequestId.CANCEL_CREATE_FOLDER.ordinal(),
                                            mRequestCreateFolder);
                                }
                            }
                        }
                    });

            // The folder is created inside mCurrent's storage data, not inside the entry passed
            // in. The CREATE_FOLDER id is what onCloudStorageSdkResult compares against msg.arg2
            // to match the reply.
            mRequestCreateFolder = ServiceInterface.createCloudStorageFolder(
                    getApplicationContext(), getHandler(), RequestId.CREATE_FOLDER.ordinal(),
                    mCurrent.getStorageData(), name);

            // The pull-down, the top line and the bottom bar stay disabled until the reply
            // arrives, so the user can neither navigate nor start another request meanwhile. The
            // override at the end also disables the button itself.
            setClickableCurrentInfo(false, getListFragment().getStorageType());
        	setClickableTopLine(false, getListFragment().getStorageType());
        	setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    @Override
    public void onCloudStorageSdkResult(Message msg)
    {
        // A reply is handled here only when both its message type and its request id belong to
        // folder creation; any other message is passed to the base class.
        if(msg.what == Const.MSG_CLOUD_CREATE_FOLDER
                && msg.arg2 == RequestId.CREATE_FOLDER.ordinal())
        {
            String message = null;
            boolean isUpdateList = false;

            /************************************************************************
             * フォルダ作成の結果を取得する
             ***********************************************************************/
            switch(msg.arg1)
            {
                // msg.arg1 holds the result code. 0 is success and leads to a list refresh, -5 is
                // shown with the cancelled message, and any other value is shown as an error
                // carrying that code, so -3 gives the error text with -3 in it.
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

            /************************************************************************
             * フォルダ作成中のダイアログを閉じる
             ***********************************************************************/
            dismissProgressDialog(Tags.DIALOG_PROGRESS_NEW_FOLDER);

            // Clearing the handle allows the next creation request and makes any later cancel tap
            // do nothing.
            mRequestCreateFolder = null;

            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            // On success a toast is shown and the same folder is listed again so the new folder
            // appears; otherwise a notify dialog reports the cancellation or the error code.
            if(isUpdateList)
            {
                /********************************************************************
                 * フォルダ作成成功のToastを表示する
                 *******************************************************************/
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_create_folder,
                        Toast.LENGTH_SHORT).show();

                /********************************************************************
                 * 一覧を取得して表示する
                 *******************************************************************/
                updateList(mCurrent, getListFragment().getStorageType(),
                        getListFragment().getListType(), false, false);
            }
            else
            {
                /********************************************************************
                 * フォルダ作成結果のダイアログを表示する
                 *******************************************************************/
                showNotifyDialog(Tags.DIALOG_NOTIFY_CREATE_FOLDER,
                        getString(R.string.dialog_title_label_create_folder),
                        message);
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
        // The single bottom button is enabled or disabled together with the base bar elements,
        // which keeps it unusable while a request is pending.
        Button bottombar = (Button)findViewById(R.id.activity_list_bottombar_one_button);
        bottombar.setEnabled(b);

        super.setClickableBottomLine(b, storage);
    }

}
