/*
 * Downloads files from cloud storage into a device folder the user chooses, one file at a time.
 * The bottom bar either asks the SDK whether a download is running or opens
 * DownloadSelectActivity. That screen's result hands a file list and a destination folder to
 * startDownload. Each file then passes through a chain of SDK messages handled in
 * onCloudStorageSdkResult: the download, a move of the fetched file into the destination, deletion
 * of the folder it was fetched into, and onDownloadFinished, which requests the next index. The
 * fields below carry the batch state between these messages, and every ending path resets them and
 * re-enables the UI.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * ダウンロード画面Activity
 */
public class DownloadActivity extends BaseListActivity {
    /**
     * Handle returned by downloadCloudStorage for the file now being fetched. The progress
     * dialog's canceller passes it to ServiceInterface.cancel. It is set back to null as soon as a
     * final download result arrives, so during the move and delete steps a cancel only sets
     * mIsCancel.
     */
    protected Object mRequestDownload = null;       //リクエスト情報
    /**
     * Non-null while a status query is outstanding. startGetDownloadStatus ignores clicks until
     * the status result clears it, so at most one query runs at a time.
     */
    protected Object mRequestDownloadStatus = null; //リクエスト情報

    /**
     * Files chosen on the selection screen, read by index; null whenever no batch is running.
     */
    private List<StorageEntry> mDownloadList = null; //ダウンロードファイル一覧
    /**
     * Position in mDownloadList of the file in progress. It starts at 0 and onDownloadFinished
     * steps it; -1 marks no batch.
     */
    private int mCurrentDownloadFileIndex = -1;      //ダウンロードファイル一覧のインデックス
    /**
     * Folder that each fetched file is moved into; all files of one batch share it.
     */
    private StorageEntry mDestFoler = null;          //宛先フォルダ
    /**
     * Guards startDownload, so a second selection result cannot restart a batch that is already
     * under way.
     */
    private boolean mIsDownloading = false;          //ダウンロード中か
    /**
     * Set by any of the progress dialog cancellers. Only onDownloadFinished reads it, between
     * files, so it stops the batch before the next file is requested rather than cutting off the
     * current one.
     */
    private boolean mIsCancel = false;               //ダウンロードをキャンセルするか
    /**
     * Entry for the file just fetched, kept so the move result handler can find its parent folder
     * for deletion. That handler reads the parent before onDownloadFailed clears this field, so
     * the temporary folder is still deleted after a failed move; the result of that delete is
     * ignored.
     */
    private StorageEntry mTmpFile = null;            //移動時生成ファイル

    /**
     *  onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //標準の画面構成用レイアウトを設定
        validateBottomLine(R.layout.activity_list_bottombar_two_button);

        //下段の項目の文字列（左項目）を設定
        Button button = (Button) findViewById(R.id.activity_list_bottombar_two_button_left);
        button.setText(R.string.activity_list_bottombar_download_status);

        //下段の項目の文字列（右項目）を設定
        button = (Button) findViewById(R.id.activity_list_bottombar_two_button_right);
        button.setText(R.string.activity_list_bottombar_download_start);

        //リストを更新
        updateList(BaseActivity.CLOUD_TOP, Constants.StorageType.CURRENT_CLOUD, Constants.ListType.NORMAL,
                   false, false);
    }

    /**
     * ダウンロード対象の選択画面を表示
     */
    private void showDownloadSelect() {
        //リスト選択ダイアログ表示
        BaseSelectListActivity.startSelectList(this, DownloadSelectActivity.class, mCurrent,
                                               Constants.RequestCode.DOWNLOAD_SELECT);
    }

    /**
     * ボトムラインの項目と押下後の処理
     * @param view
     */
    public void onClickBottombar(View view) {
        // The left button queries the download status. The right button opens the same selection
        // screen as showDownloadSelect, starting from the folder in mCurrent, and its answer
        // arrives in onActivityResult under DOWNLOAD_SELECT.
        int id = view.getId();
        //左の項目<ダウンロード状態取得>
        if (id == R.id.activity_list_bottombar_two_button_left) {
            startGetDownloadStatus();
        }
        //右の項目<ダウンロード>
        else if (id == R.id.activity_list_bottombar_two_button_right) {
            //リスト選択ダイアログ表示
            BaseSelectListActivity.startSelectList(this, DownloadSelectActivity.class, mCurrent,
                                                   Constants.RequestCode.DOWNLOAD_SELECT);
        }
    }

    /**
     * 通知ダイアログのクリックを受け取る
     * @param tag ダイアログを区別するためのタグ
     */
    @Override
    public void onNotifyDialogClicked(String tag) {
        // Only the download notice tag is tested, and it needs no follow-up; the base class
        // handles every other tag.
        super.onNotifyDialogClicked(tag);

        //ダウンロード通知ダイアログ（特に処理なし）
        if (Constants.Tags.DIALOG_NOTIFY_DOWNLOAD.toString().equals(tag)) {
        }
    }

    /**
     * 確認ダイアログの「はい」をクリックされた
     * @param tag ダイアログを区別するためのタグ
     */
    @Override
    public void onConfirmDialogYesClicked(String tag) {
        // Reached after a -30 download result has dismissed the progress dialog and asked whether
        // to fetch anyway. The UI is still disabled from startDownload, so only the dialog and the
        // request are redone here.
        super.onConfirmDialogYesClicked(tag);

        //ダウンロード強制実行ダイアログ
        if (Constants.Tags.DIALOG_FORCED_DOWNLOAD.toString().equals(tag)) {
            //ダイアログ表示
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD,
                               getString(R.string.dialog_title_label_downloading),
                               getString(R.string.dialog_message_please_wait),
                               getString(R.string.dialog_title_label_download),
                               getString(R.string.dialog_message_cancelling),
                               new BaseActivity.ProgressDialogCanceller() {
                                   @Override
                                   public void doCancel(Constants.Tags tag) {
                                       // The tag is compared as a string, so only the download
                                       // dialog's cancel acts here.
                                       if (Constants.Tags.DIALOG_PROGRESS_DOWNLOAD.toString().equals(tag.toString())) {
                                           // A cancel is sent only while a download request is
                                           // outstanding. The flag is set either way, so the batch
                                           // stops at the next file boundary.
                                           if (mRequestDownload != null) {
                                               ServiceInterface.cancel(getApplicationContext(), getHandler(),
                                                                       Constants.RequestId.CANCEL_DOWNLOAD.ordinal(),
                                                                       mRequestDownload);
                                           }
                                           mIsCancel = true;
                                       }
                                   }
                               });

            //強制ダウンロード要求
            StorageData[] downloadFile = { mDownloadList.get(mCurrentDownloadFileIndex).getStorageData()};
            // Retries the file at the same index, with the final argument set to true, which no
            // other call here does. Its result comes back through the same DOWNLOAD branch of
            // onCloudStorageSdkResult, so a success continues the batch normally.
            mRequestDownload = ServiceInterface.downloadCloudStorage(getApplicationContext(), getHandler(),
                                                                     Constants.RequestId.DOWNLOAD.ordinal(),
                                                                     4,
                                                                     downloadFile, true);
        }
    }

    /**
     * 確認ダイアログの「いいえ」をクリックされた
     * @param tag ダイアログを区別するためのタグ
     */
    @Override
    public void onConfirmDialogNoClicked(String tag) {
        // Answering no ends the whole batch with the cancel notice, not just the current file.
        super.onConfirmDialogNoClicked(tag);

        //ダウンロード強制実行ダイアログ
        if (Constants.Tags.DIALOG_FORCED_DOWNLOAD.toString().equals(tag)) {
            //キャンセル時の処理を実施
            onDownloadCancelled();
        }
    }

    /**
     * 注：当メソッドは startActivityForResult により別アクティビティが終了した時点で呼び出される
     * @param requestCode startActivityForResult で設定した値
     * @param resultCode  別アクティビティで設定された結果値
     * @param data        別アクティビティでputExtraしたIntent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the selection screen are handled. resultCode is used as an ordinal of
        // KeyValues, so it must lie within that enum's range or the array lookup throws.
        if (Constants.RequestCode.DOWNLOAD_SELECT.ordinal() == requestCode) {
            switch (Constants.KeyValues.values()[resultCode]) {
                //ファイル選択OK時の処理に移行
                case SELECT_OK:
                    // The source list and the destination come from the returned Intent.
                    // startDownload reads the first entry at once, so the list must not be empty.
                    startDownload(BaseSelectListActivity.getSelectedSource(data),
                                  BaseSelectListActivity.getSelectedDestination(data));
                    break;
                //ファイル選択NG時の処理
                case SELECT_NG:
                    //ダイアログ（ダウンロード：ファイル選択失敗）表示
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                                     getString(R.string.dialog_title_label_download),
                                     getString(R.string.dialog_message_download_select_failed));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ダウンロード状態取得処理
     */
    protected void startGetDownloadStatus() {
        // While an earlier query is pending, this whole method does nothing, so repeated taps send
        // a single request.
        if (mRequestDownloadStatus == null) {
            //ダイアログ表示
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD_STATUS,
                               getString(R.string.dialog_title_label_download_status_getting),
                               getString(R.string.dialog_message_please_wait),
                               getString(R.string.dialog_title_label_download_status_get),
                               getString(R.string.dialog_message_cancelling),
                               new BaseActivity.ProgressDialogCanceller() {
                                   @Override
                                   public void doCancel(Constants.Tags tag) {
                                       if (Constants.Tags.DIALOG_PROGRESS_DOWNLOAD_STATUS.toString().equals(tag.toString())) {
                                           // No cancel is sent once the result has cleared the
                                           // handle. mIsCancel is shared with the download batch,
                                           // and startDownload resets it, so it does not carry
                                           // into a later batch.
                                           if (mRequestDownloadStatus != null) {
                                               ServiceInterface.cancel(getApplicationContext(), getHandler(),
                                                                       Constants.RequestId.CANCEL_GET_DOWNLOAD_STATUS.ordinal(),
                                                                       mRequestDownloadStatus);
                                           }
                                           mIsCancel = true;
                                       }
                                   }
                               });

            //ダウンロード状態取得要求
            mRequestDownloadStatus = ServiceInterface.getDownloadStatus(getApplicationContext(), getHandler(),
                                                                        Constants.RequestId.GET_DOWNLOAD_STATUS.ordinal());

            //UI操作無効化
            setClickableCurrentInfo(false, getListFragment().getStorageType());
            // The current-info, top and bottom areas stay disabled until the status result
            // re-enables them.
            setClickableTopLine(false, getListFragment().getStorageType());
            setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    /**
     * ダウンロード処理
     *
     * @param downloadList ダウンロードファイル一覧
     * @param destFolder 宛先フォルダ
     */
    protected void startDownload(List<StorageEntry> downloadList, StorageEntry destFolder) {
        //ファイル選択結果の保持
        if (!mIsDownloading) {
            // Index 0 marks the first file. The remaining files are requested one by one from
            // onDownloadFinished, each after the previous one has been moved and its folder
            // deleted.
            mIsDownloading = true;
            // Clears a flag that a status-query cancel may have left set.
            mIsCancel = false;
            mDownloadList = downloadList;
            mDestFoler = destFolder;
            mCurrentDownloadFileIndex = 0;

            //ダウンロードファイルの最初のファイルを取得
            StorageData[] downloadFile = { mDownloadList.get(mCurrentDownloadFileIndex).getStorageData()};

            //ダイアログを表示
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD,
                               getString(R.string.dialog_title_label_downloading),
                               getString(R.string.dialog_message_please_wait),
                               getString(R.string.dialog_title_label_download),
                               getString(R.string.dialog_message_cancelling),
                               new BaseActivity.ProgressDialogCanceller() {
                                   @Override
                                   public void doCancel(Constants.Tags tag) {
                                       // Same canceller as the one in the forced-download path: it
                                       // cancels the outstanding request if there is one and flags
                                       // the batch to stop.
                                       if (Constants.Tags.DIALOG_PROGRESS_DOWNLOAD.toString().equals(tag.toString())) {
                                           if (mRequestDownload != null) {
                                               ServiceInterface.cancel(getApplicationContext(), getHandler(),
                                                                       Constants.RequestId.CANCEL_DOWNLOAD.ordinal(),
                                                                       mRequestDownload);
                                           }
                                           mIsCancel = true;
                                       }
                                   }
                               });

            //ダウンロード要求
            mRequestDownload = ServiceInterface.downloadCloudStorage(getApplicationContext(), getHandler(),
                                                                     Constants.RequestId.DOWNLOAD.ordinal(),
                                                                     4, downloadFile,
                                                                     false);

            //UI操作無効化
            setClickableCurrentInfo(false, getListFragment().getStorageType());
            setClickableTopLine(false, getListFragment().getStorageType());
            setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    /**
     * SDK結果受信処理
     * @param msg 結果受信情報
     */
    @Override
    public void onCloudStorageSdkResult(Message msg) {
        //処理開始完了時（ダウンロード）
        if (msg.what == Const.MSG_CLOUD_DOWNLOAD &&
            msg.arg2 == Constants.RequestId.DOWNLOAD.ordinal()) {
            //処理結果（ダウンロード）が確定した場合
            if (msg.arg1 <= 0 && msg.arg1 != -4 && msg.arg1 != -3) {
                //処理結果（ダウンロード）OK
                if (msg.arg1 == 0) {
                    // A result counts as final when arg1 is zero or negative and is neither -3 nor
                    // -4. Any other value is ignored here, so the dialog stays open and the
                    // handler waits for a later message. Zero means success, so the handle is
                    // released before the move.
                    mRequestDownload = null;

                    //ダウンロード成功したファイルを保持
                    mTmpFile = new StorageEntry((StorageData) msg.obj);

                    //ダウンロードしたファイルを宛先フォルダに移動
                    StorageData[] srcList = { (StorageData) msg.obj };
                    // The fetched file, still in the folder the SDK placed it in, is moved into
                    // mDestFoler. The MOVE_DEVICE result then continues the chain: on success the
                    // delete of that folder follows, and the DELETE_DEVICE result calls
                    // onDownloadFinished.
                    ServiceInterface.moveDeviceStorageFile(getApplicationContext(), getHandler(),
                                                           Constants.RequestId.MOVE_DEVICE.ordinal(), srcList,
                                                           mDestFoler.getStorageData());
                }
                //処理結果（ダウンロード）エラー
                else {
                    // Any other final code also releases the handle, so a later cancel no longer
                    // targets this request.
                    mRequestDownload = null;

                    // -30 keeps the batch alive and asks the user, -5 ends the batch as cancelled,
                    // and every other code ends it as failed.
                    switch (msg.arg1) {
                        //ファイルスキャンの確認が必要な場合の結果
                        case -30:
                            //ダウンロード要求ダイアログを閉じる
                            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD);

                            //強制ダウンロード用ダイアログ表示
                            showConfirmDialog(Constants.Tags.DIALOG_FORCED_DOWNLOAD,
                                              getString(R.string.dialog_title_scanngfile_confirm),
                                              getString(R.string.dialog_message_scanngfile_download));
                            break;
                        //キャンセルが完了した場合の結果
                        case -5:
                            //キャンセル時の処理を実施
                            onDownloadCancelled();
                            break;
                        default:
                            //エラー時の処理を実施
                            onDownloadFailed(msg.arg1);
                            break;
                    }
                }
            }
        }
        //ファイル・フォルダ移動完了時（ダウンロード済みファイルを宛先フォルダに移動）
        else if (msg.what == Const.MSG_DEVICE_MOVE &&
                 msg.arg2 == Constants.RequestId.MOVE_DEVICE.ordinal()) {
            //ダウンロード済みファイルの親フォルダを取得
            StorageData[] tmpFolder = { mTmpFile.getStorageData().getParentInfo(Constants.StorageType.CURRENT_DEVICE.getType())};

            //処理結果（移動）OK
            if (msg.arg1 == 0) {
                //ダウンロード済みファイルのフォルダを削除
                ServiceInterface.deleteDeviceStorageFile(getApplicationContext(), getHandler(),
                                                         Constants.RequestId.DELETE_DEVICE.ordinal(), tmpFolder);
            }
            //処理結果（移動）エラー
            else {
                //ダウンロード実施系エラー時の処理を実施
                onDownloadFailed(msg.arg1);

                //ダウンロード済みファイルのフォルダを削除
                ServiceInterface.deleteDeviceStorageFile(getApplicationContext(), getHandler(),
                                                         Constants.RequestId.DEVICE_DELETE_TEMPORARY_MOVE.ordinal(),
                                                         tmpFolder);
            }
        }
        //ファイル・フォルダ削除完了時（ダウンロード済みファイルのフォルダを削除）
        else if (msg.what == Const.MSG_DEVICE_DELETE &&
                 msg.arg2 == Constants.RequestId.DELETE_DEVICE.ordinal()) {
            //処理結果（削除）OK
            if (msg.arg1 == 0) {
                //ダウンロード完了後の処理
                onDownloadFinished();
            }
            //処理結果（削除）エラー
            else {
                //ダウンロード実施系エラー時の処理を実施
                onDownloadFailed(msg.arg1);
            }
        }
        //ファイル・フォルダ削除完了時（移動失敗後のダウンロード済みファイルのフォルダを削除）
        else if (msg.what == Const.MSG_DEVICE_DELETE &&
                 msg.arg2 == Constants.RequestId.DEVICE_DELETE_TEMPORARY_MOVE.ordinal()) {
            //特に処理なし
        }
        //ダウンロード状態取得が完了した場合の処理
        else if (msg.what == Const.MSG_GET_DOWNLOAD_STATUS &&
                 msg.arg2 == Constants.RequestId.GET_DOWNLOAD_STATUS.ordinal()) {
            //リクエスト情報をクリア
            mRequestDownloadStatus = null;

            //ダウンロード状態取得ダイアログを閉じる
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD_STATUS);

            //表示メッセージを保持する変数
            String message = null;

            //処理結果によって表示メッセージを分岐
            switch (msg.arg1) {
                //ダウンロード状態取得リクエストを受け付けた場合
                case 0:
                    // On acceptance, obj carries a Boolean telling whether a download is running;
                    // true selects the downloading message.
                    if ((Boolean) msg.obj) {
                        message = getString(R.string.dialog_message_download_status_downloading);
                    } else {
                        message = getString(R.string.dialog_message_download_status_not_downloading);
                    }

                    //ダイアログを表示
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                                     getString(R.string.dialog_title_label_download_status_get),
                                     message);
                    break;
                //キャンセルの場合
                case -5:
                    //ダイアログを表示
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                                     getString(R.string.dialog_title_label_download_status_get),
                                     getString(R.string.dialog_message_cancelled));
                    break;
                // Any other code is shown as an error message with the numeric code filled in.
                default:
                    //ダイアログを表示
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                                     getString(R.string.dialog_title_label_download_status_get),
                                     getString(R.string.dialog_message_error_with_error_code, msg.arg1));
                    break;
            }

            //UI再開
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            // Re-enables what startGetDownloadStatus disabled, whatever the result.
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());
        }
        else {
            //その他のメッセージは、基本クラスの処理へ移譲する。
            super.onCloudStorageSdkResult(msg);

            //フォルダ選択時のリスト取得リクエスト結果がOKの場合
            if ((msg.what == Const.MSG_CLOUD_GET_INFO_IN_FOLDER ||
                 msg.what == Const.MSG_DEVICE_GET_INFO_IN_FOLDER) &&
                msg.arg2 == Constants.RequestId.GET_LIST.ordinal()) {
                // After the base class has handled a folder listing tagged GET_LIST, from either
                // cloud or device, a success reopens the download selection screen at mCurrent. A
                // failure opens nothing here.
                if (msg.arg1 == 0) {
                    //ダウンロードの選択画面に遷移
                    showDownloadSelect();
                }
            }
        }
    }

    /**
     * ダウンロードができなかった場合の処理
     *
     * @param errorCode SDKより提供されたエラーコード
     */
    protected void onDownloadFailed(int errorCode) {
        //ダウンロード状態を初期化
        mDownloadList = null;
        // Resetting the batch lets startDownload accept a new selection. The index goes back to -1
        // and the list to null.
        mCurrentDownloadFileIndex = -1;
        mDestFoler = null;
        mTmpFile = null;
        mIsDownloading = false;
        mIsCancel = false;

        //UI操作有効化
        setClickableCurrentInfo(true, getListFragment().getStorageType());
        // From here on the steps match onDownloadCancelled, except that the notice shows
        // errorCode.
        setClickableTopLine(true, getListFragment().getStorageType());
        setClickableBottomLine(true, getListFragment().getStorageType());

        //ダウンロードダイアログを閉じる
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD);

        //エラー通知のダイアログを表示
        showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_DOWNLOAD,
                         getString(R.string.dialog_title_label_download),
                         getString(R.string.dialog_message_error_with_error_code, errorCode));
    }

    /**
     * ダウンロードキャンセル時の処理
     * また、強制ダウンロード実行ダイアログで「いいえ」が押された場合も
     * 当メソッドを使用して処理を行う。
     */
    protected void onDownloadCancelled() {
        //ダウンロード状態を初期化
        mDownloadList = null;
        // Same reset as in onDownloadFailed. Besides the declined prompt, a -5 download result and
        // a cancel flag seen between files also end here.
        mCurrentDownloadFileIndex = -1;
        mDestFoler = null;
        mTmpFile = null;
        mIsDownloading = false;
        mIsCancel = false;

        //UI操作有効化
        setClickableCurrentInfo(true, getListFragment().getStorageType());
        setClickableTopLine(true, getListFragment().getStorageType());
        setClickableBottomLine(true, getListFragment().getStorageType());

        //ダウンロードダイアログを閉じる
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD);

        //キャンセル通知のダイアログを表示
        showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_DOWNLOAD,
                         getString(R.string.dialog_title_label_download),
                         getString(R.string.dialog_message_cancelled));
    }

    /**
     * ダウンロード終了処理（連続ダウンロード時に、順次処理をキューする）
     */
    protected void onDownloadFinished() {
        // Called once the current file has been fetched and moved and its temporary folder
        // deleted. For example, with three files, index 0 becomes 1 and file 1 is requested. After
        // file 2 the index becomes 3, which equals the size, so the batch ends.
        mCurrentDownloadFileIndex++;
        int numOfDownload = mDownloadList.size();

        //次のファイルがある場合
        if (mCurrentDownloadFileIndex < numOfDownload) {
            // The cancel flag is honoured only here, between files. After the last file it is not
            // checked, and the batch ends as a success.
            if (mIsCancel) {
                onDownloadCancelled();
            }
            else {
                //ダウンロード要求
                StorageData[] downloadFile = { mDownloadList.get(mCurrentDownloadFileIndex).getStorageData()};
                // Uses the same request id and handle field as startDownload, so the next file's
                // result re-enters the DOWNLOAD branch.
                mRequestDownload = ServiceInterface.downloadCloudStorage(getApplicationContext(), getHandler(),
                                                                         Constants.RequestId.DOWNLOAD.ordinal(),
                                                                         4, downloadFile,
                                                                         false);
            }
        }
        else {
            //ダウンロード状態を初期化
            mDownloadList = null;
            // The same full reset as in the failure and cancel paths, done before the success
            // toast and the list refresh.
            mCurrentDownloadFileIndex = -1;
            mDestFoler = null;
            mTmpFile = null;
            mIsDownloading = false;
            mIsCancel = false;

            //UI操作有効化
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            //ダウンロードダイアログを閉じる
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DOWNLOAD);

            //トーストを表示
            Toast.makeText(getApplicationContext(),
                           R.string.toast_message_success_download,
                           Toast.LENGTH_SHORT).show();

            //リストを更新
            updateList(mCurrent, Constants.StorageType.CURRENT_CLOUD, Constants.ListType.NORMAL, false, false);
        }
    }

    /**
     * ボトムラインのUIを設定（ダウンロード用の独自実装）
     * @param clickable ボトムラインのボタンを有効とするか（true）／否（false）
     * @param storageType 現在表示しているストレージの種別
     */
    @Override
    public void setClickableBottomLine(boolean clickable, Constants.StorageType storageType) {
        //左の項目<ダウンロード状態取得>
        Button btnLeft = (Button) findViewById(R.id.activity_list_bottombar_two_button_left);
        // Both buttons follow the flag, then the base class applies its own handling for the given
        // storage type.
        btnLeft.setEnabled(clickable);

        //右の項目<ダウンロード>
        Button btnRight = (Button) findViewById(R.id.activity_list_bottombar_two_button_right);
        btnRight.setEnabled(clickable);
        super.setClickableBottomLine(clickable, storageType);
    }
}
