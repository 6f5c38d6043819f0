/*
 * Shows the upload status list and drives uploads through the shared UploadManager singleton,
 * which this activity listens to between onCreate and onDestroy. A new upload goes from the
 * bottom-bar start button to a radio dialog, then to a select-list activity started with
 * UPLOAD_SELECT. onActivityResult keeps the chosen sources and destination in fields and starts at
 * once if something is already uploading; otherwise a confirm dialog's yes or no sets withConnect.
 * Suspend, resume, retry and stop show a progress dialog and disable both bars; the matching
 * onUpload callback closes it, refreshes the list, reports and re-enables the bars.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * アップロード一覧アクティビティクラスです。
 */
public class UploadListActivity extends BaseStatusListActivity {

    // ========================================================================
    // メンバ変数
    // ========================================================================

    private List<StorageEntry> mUploadSrcList = null;

    /**
     * Destination picked for a new upload; it is set only by a CURRENT_DEVICE selection result and
     * cleared once the upload is handed to UploadManager or the confirm dialog is closed.
     */
    private StorageEntry mUploadDst = null;

    /**
     * Which selection flow is pending, set when a radio option is picked and read when the
     * selection result and then the confirm answer arrive; it is reset on a failed or unexpected
     * result and on dialog cancel, and it is the only pending value kept in saved state.
     */
    private Constants.StorageType mUploadSrcStorageType = null;

    /**
     * Bundle key pairing onSaveInstanceState with the restore in onCreate.
     */
    private static final String STATE_UPLOAD_SRC_STORAGE_TYPE = "upload_src_storage_type";

    // ========================================================================
    // Activityライフサイクルメソッド
    // ========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending flow on recreation so that a selection result or confirm answer
        // arriving afterwards still takes the right branch.
        if (savedInstanceState != null) {
            mUploadSrcStorageType = (Constants.StorageType) savedInstanceState.getSerializable(STATE_UPLOAD_SRC_STORAGE_TYPE);
        }

        // UploadManagerに対し、UploadManagerListenerを登録します。
        UploadManager.getInstance().addLisener(this);

        // ボトムラインのレイアウトを設定し、ボトムバーを表示します。
        validateBottomLine(R.layout.activity_list_bottombar_upload);

        // uploadAllを実行し、アップロードデータを更新します。
        updateList(Constants.StorageType.CURRENT_DEVICE, Constants.StatusListType.UPLOAD_ALL, true, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Serializable, so the enum comes back through getSerializable with a cast in
        // onCreate.
        outState.putSerializable(STATE_UPLOAD_SRC_STORAGE_TYPE, mUploadSrcStorageType);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops UploadManager from calling back into a destroyed activity.
        super.onDestroy();

        // UploadManagerに対し、UploadManagerListenerの登録を解除します。
        UploadManager.getInstance().removeLisener(this);
    }

    // ========================================================================
    // イベントコールバックメソッド
    // ========================================================================

    @Override
    public void onListItemLeftClicked(StorageEntry se) {
        // A left click retries just this entry through the one-item overload of startUploadRetry.
        startUploadRetry(se);
    }

    @Override
    public void onListItemRightClicked(StorageEntry se) {
        // A right click stops just this entry; nothing happens if a stop is already running.
        startUploadStop(se);
    }

    @Override
    public void onConfirmDialogYesClicked(String tag) {

        // Only the upload-now confirm dialog is handled here; other tags are left to the base
        // class.
        super.onConfirmDialogYesClicked(tag);

        if (Constants.Tags.DIALOG_CONFIRM_UPLOAD_NOW.toString().equals(tag)) {

            // Yes starts the pending flow with withConnect true: CURRENT_DEVICE sends sources and
            // destination as a new upload, DOWNLOADED_UPDATE sends only the sources as an update.
            switch (mUploadSrcStorageType) {
                case CURRENT_DEVICE:
                    startUploadNew(mUploadSrcList, mUploadDst, true);
                    break;
                case DOWNLOADED_UPDATE:
                    startUploadUpdate(mUploadSrcList, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfirmDialogNoClicked(String tag) {

        super.onConfirmDialogNoClicked(tag);

        if (Constants.Tags.DIALOG_CONFIRM_UPLOAD_NOW.toString().equals(tag)) {

            // No starts the same pending flow as the yes button but passes false as withConnect.
            switch (mUploadSrcStorageType) {
                case CURRENT_DEVICE:
                    startUploadNew(mUploadSrcList, mUploadDst, false);
                    break;
                case DOWNLOADED_UPDATE:
                    startUploadUpdate(mUploadSrcList, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfirmDialogCancelled(String tag) {

        super.onConfirmDialogCancelled(tag);

        if (Constants.Tags.DIALOG_CONFIRM_UPLOAD_NOW.toString().equals(tag)) {
            // ユーザによるダイアログ「閉じる」ボタン押下時は選択したリストなどをクリアします。
            mUploadSrcList = null;
            mUploadDst = null;
            mUploadSrcStorageType = null;
        }
    }

    @Override
    public void onRadioButtonDialogClicked(String tag, int position) {

        // The base class sees the click first; this override reacts only to the upload-kind radio
        // dialog.
        super.onRadioButtonDialogClicked(tag, position);

        if (Constants.Tags.DIALOG_RADIO_BUTTON_UPLOAD.toString().equals(tag)) {

            // The chosen row's text is matched against the two option strings instead of fixed
            // indexes, so rows may be reordered; a row that matches neither starts nothing and
            // leaves the pending flow unchanged.
            String[] target = getResources().getStringArray(R.array.dialog_radio_button_upload);

            if (target[position].equals(getString(R.string.dialog_radio_button_upload_new))) {
                // アップロード
                BaseSelectListActivity.startSelectList(this,
                        UploadSelectNewActivity.class,
                        BaseActivity.DEVICE_TOP,
                        Constants.RequestCode.UPLOAD_SELECT);

                // The selection result only arrives later in onActivityResult, so setting the flow
                // after the launch call still happens before it is read there.
                mUploadSrcStorageType = Constants.StorageType.CURRENT_DEVICE;

            } else if (target[position].equals(getString(R.string.dialog_radio_button_upload_updated))) {
                // ダウンロード済ファイルの自動更新
                BaseSelectListActivity.startSelectList(this,
                        UploadSelectDownloadedActivity.class,
                        null,
                        Constants.RequestCode.UPLOAD_SELECT);

                // The downloaded-file selector is started with a null start location, unlike the
                // device selector, which starts at DEVICE_TOP.
                mUploadSrcStorageType = Constants.StorageType.DOWNLOADED_UPDATE;
            }
        }
    }

    // ========================================================================
    // リスナー登録
    // ========================================================================

    // ボトムバークリックリスナー
    public void onClickBottombar(View v) {

        int id = v.getId();

        if (id == R.id.activity_list_bottombar_upload_update_list_button) {
            // Refreshes with the storage and list type the fragment already shows rather than
            // resetting to the upload-all view.
            updateList(getListFragment().getStorageType(), getListFragment().getListType(), true, true);

        } else if (id == R.id.activity_list_bottombar_upload_suspend_button) {
            startUploadSuspend();

        } else if (id == R.id.activity_list_bottombar_upload_resume_button) {
            startUploadResume();

        } else if (id == R.id.activity_list_bottombar_upload_retry_all_button) {
            // Retrying all first asks UploadManager for the failed list; the retry itself starts
            // in onUploadListFailed, and an empty list skips the request.
            if (mStorageEntries.size() > 0) {
                startUploadGetFailedList();
            }

        } else if (id == R.id.activity_list_bottombar_upload_stop_all_button) {
            if (mStorageEntries.size() > 0) {
                // Stops every entry currently held in the list at once.
                startUploadStop(mStorageEntries);
            }

        } else if (id == R.id.activity_list_bottombar_upload_start_button) {
            // Only opens the choice dialog; the answer continues in onRadioButtonDialogClicked.
            showRadioButtonDialog(Constants.Tags.DIALOG_RADIO_BUTTON_UPLOAD,
                    getString(R.string.dialog_title_label_upload_select),
                    R.array.dialog_radio_button_upload,
                    0);
        }
    }

    // ========================================================================
    // 内部メソッド
    // ========================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes are compared by enum ordinal, matching how the select list is started with
        // UPLOAD_SELECT.
        if (requestCode == Constants.RequestCode.UPLOAD_SELECT.ordinal()) {

            Constants.KeyValues[] values = Constants.KeyValues.values();
            // resultCode is read as a KeyValues ordinal, so the select activity must finish with
            // such an ordinal as its result code; for example resultCode 0 maps to the first
            // KeyValues constant.
            Constants.KeyValues resultValue = values[resultCode];

            switch (resultValue) {
                case SELECT_OK:
                    switch (mUploadSrcStorageType) {
                        case CURRENT_DEVICE:
                            mUploadSrcList = BaseSelectListActivity.getSelectedSource(data);
                            mUploadDst = BaseSelectListActivity.getSelectedDestination(data);

                            // When another item is already uploading or waiting, the new sources
                            // are queued with withConnect true without asking.
                            if (getUploadingItemPosition(null) != -1) { // アップロード中(or 待ち)のアイテムあり
                                startUploadNew(mUploadSrcList,
                                        mUploadDst,
                                        true);
                            } else {
                                // Sources and destination stay in the fields until the confirm
                                // dialog's yes, no or cancel handler uses or clears them.
                                showConfirmDialog(Constants.Tags.DIALOG_CONFIRM_UPLOAD_NOW,
                                        getString(R.string.dialog_title_label_upload),
                                        getString(R.string.dialog_message_upload_right_now));
                            }
                            break;
                        case DOWNLOADED_UPDATE:
                            // The update flow carries no destination, so only the sources are
                            // read.
                            mUploadSrcList = BaseSelectListActivity.getSelectedSource(data);

                            if (getUploadingItemPosition(null) != -1) { // アップロード中(or 待ち)のアイテムあり
                                startUploadUpdate(mUploadSrcList, true);
                            } else {
                                showConfirmDialog(Constants.Tags.DIALOG_CONFIRM_UPLOAD_NOW,
                                        getString(R.string.dialog_title_label_upload),
                                        getString(R.string.dialog_message_upload_right_now));
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case SELECT_NG:

                    // Any open notify dialog is dismissed first so the same tag is never shown
                    // twice.
                    dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);

                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                            getString(R.string.dialog_title_label_upload),
                            getString(R.string.dialog_message_upload_select_failed));

                    // Clearing the flow type ends this selection; a later confirm answer then has
                    // no pending flow.
                    mUploadSrcStorageType = null;
                    break;
                default:
                    // Any other result, such as a cancelled selection, ends the pending flow
                    // without a message.
                    mUploadSrcStorageType = null;
                    break;
            }
        }
    }

    /**
     * Hands sources and destination to UploadManager.create, clears both fields so they cannot be
     * sent twice, and refreshes the current list; the flow type is left as it is.
     */
    private void startUploadNew(List<StorageEntry> seList, StorageEntry dest, boolean withConnect) {

        // UploadMethod.NEWを実行します。
        UploadManager.getInstance().create(this,
                seList,
                dest,
                withConnect);

        // 内部データを更新します。
        mUploadSrcList = null;
        mUploadDst = null;

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
    }

    /**
     * Same as startUploadNew but through UploadManager.update, so only the source list is cleared.
     */
    private void startUploadUpdate(List<StorageEntry> seList, boolean withConnect) {

        // UploadMethod.UPDATEを実行します。
        UploadManager.getInstance().update(this, seList, withConnect);

        // 内部データを更新します。
        mUploadSrcList = null;

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
    }

    /**
     * Shows a non-cancelable progress dialog and disables both bars; onUploadRetryItems later
     * closes that dialog and re-enables the bars.
     */
    private void startUploadRetry(List<StorageEntry> seList) {

        // 「アップロード中(アップロード再開中)」のダイアログを表示します。
        showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_RETRY_ITEMS,
                getString(R.string.dialog_title_label_upload_resuming_items),
                getString(R.string.dialog_message_please_wait), false);

        // UploadMethod.RETRY ITEMSを実行します。
        UploadManager.getInstance().retry(this, seList);

        // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
        setClickableTopLine(false);
        setClickableBottomLine(false);
    }

    /**
     * Single-entry form used by the left click; it wraps the entry in a one-element list so
     * UploadManager.retry gets the same input as the retry-all path.
     */
    private void startUploadRetry(StorageEntry se) {

        // 「アップロード中(アップロード再開中)」のダイアログを表示します。
        showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_RETRY_ITEMS,
                getString(R.string.dialog_title_label_upload_resuming_items),
                getString(R.string.dialog_message_please_wait), false);

        List<StorageEntry> seList = new ArrayList<>();
        seList.add(se);

        // UploadMethod.RETRY ITEMSを実行します。
        UploadManager.getInstance().retry(this, seList);

        // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
        setClickableTopLine(false);
        setClickableBottomLine(false);
    }

    /**
     * Bars stay disabled until onUploadResume re-enables them whatever the result.
     */
    private void startUploadResume() {

        // 「アップロード中(アップロード再開中)」のダイアログを表示します。
        showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_RESUME,
                getString(R.string.dialog_title_label_upload_resuming),
                getString(R.string.dialog_message_please_wait),
                false);

        // UploadMethod.RESUMEを実行します。
        UploadManager.getInstance().resume(this);

        // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
        setClickableTopLine(false);
        setClickableBottomLine(false);
    }

    /**
     * Suspend shows a cancelable progress dialog; nothing is started or disabled when a suspend is
     * already running.
     */
    private void startUploadSuspend() {

        // Held in a local so the anonymous canceller below can capture it.
        UploadManager.UploadMethod suspend = UploadManager.UploadMethod.SUSPEND;

        // 現在のアップロードがSUSPENDではないことを確認してから実行します。
        // （本スレッド処理中に別スレッドでSUSPENDが実行され、完了通知される場合があります。）
        if (UploadManager.getInstance().isExecute(suspend) == false) {

            // 「アップロード中(アップロード一時停止中)」のダイアログを表示します。
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_SUSPEND,
                    getString(R.string.dialog_title_label_upload_suspending),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_upload_suspend),
                    getString(R.string.dialog_message_cancelling),
                    new BaseActivity.ProgressDialogCanceller() {
                        @Override
                        public void doCancel(Constants.Tags tag) {
                            // The cancel request is forwarded only for this dialog's tag and only
                            // while the suspend is still running, so a cancel arriving after
                            // completion does nothing.
                            if (Constants.Tags.DIALOG_PROGRESS_UPLOAD_SUSPEND.toString().equals(tag.toString())) {
                                if (UploadManager.getInstance().isExecute(suspend)) {
                                    // suspend()のキャンセルを行います。（厳密にはキャンセルされていないことに注意）
                                    UploadManager.getInstance().cancel(UploadListActivity.this, suspend);
                                }
                            }
                        }
                    });

            // UploadMethod.SUSPENDを実行します。
            UploadManager.getInstance().suspend(this);

            // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
            setClickableTopLine(false);
            setClickableBottomLine(false);
        }
    }

    /**
     * Stops one entry with the same guard and cancelable dialog as suspend; onUploadStop closes
     * the dialog and re-enables the bars.
     */
    private void startUploadStop(StorageEntry se) {

        UploadManager.UploadMethod stop = UploadManager.UploadMethod.STOP;

        // 現在のアップロードがstopではないことを確認してから実行します。
        // （本スレッド処理中に別スレッドでstopが実行され、完了通知される場合があります。）
        if (UploadManager.getInstance().isExecute(stop) == false) {

            // 「アップロード中(アップロード中止中)」のダイアログを表示します。
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_STOP,
                    getString(R.string.dialog_title_label_upload_stopping),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_upload_stop),
                    getString(R.string.dialog_message_cancelling),
                    new BaseActivity.ProgressDialogCanceller() {
                        @Override
                        public void doCancel(Constants.Tags tag) {
                            // As with suspend, the stop is cancelled only if this dialog's tag
                            // matches and the stop is still running.
                            if (Constants.Tags.DIALOG_PROGRESS_UPLOAD_STOP.toString().equals(tag.toString())) {
                                if (UploadManager.getInstance().isExecute(stop)) {
                                    // stop()のキャンセルを行います。（厳密にはキャンセルされていないことに注意）
                                    UploadManager.getInstance().cancel(UploadListActivity.this, stop);
                                }
                            }
                        }
                    });

            // UploadMethod.STOPを実行します。
            UploadManager.getInstance().stop(this, se);

            // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
            setClickableTopLine(false);
            setClickableBottomLine(false);
        }
    }

    /**
     * List form of the stop used by the stop-all button; apart from passing the whole list it
     * matches the single-entry stop.
     */
    private void startUploadStop(List<StorageEntry> seList) {

        UploadManager.UploadMethod stop = UploadManager.UploadMethod.STOP;

        // 現在のアップロードがstopではないことを確認してから実行します。
        // （本スレッド処理中に別スレッドでstopが実行され、完了通知される場合があります。）
        if (UploadManager.getInstance().isExecute(stop) == false) {

            // 「アップロード中(アップロード中止中)」のダイアログを表示します。
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_STOP,
                    getString(R.string.dialog_title_label_upload_stopping),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_upload_stop),
                    getString(R.string.dialog_message_cancelling),
                    new BaseActivity.ProgressDialogCanceller() {
                        @Override
                        public void doCancel(Constants.Tags tag) {
                            // Same tag and running check as the single-entry stop's canceller.
                            if (Constants.Tags.DIALOG_PROGRESS_UPLOAD_STOP.toString().equals(tag.toString())) {
                                if (UploadManager.getInstance().isExecute(stop)) {
                                    // stop()のキャンセルを行います。（厳密にはキャンセルされていないことに注意）
                                    UploadManager.getInstance().cancel(UploadListActivity.this, stop);
                                }
                            }
                        }
                    });

            // UploadMethod.STOPを実行します。
            UploadManager.getInstance().stop(this, seList);

            // 選択リスト上下のバーを操作不可にし、誤操作を防ぎます。
            setClickableTopLine(false);
            setClickableBottomLine(false);
        }
    }

    /**
     * Shows no progress dialog and keeps the bars enabled; the failed list comes back through
     * onUploadListFailed, which then starts the retry.
     */
    private void startUploadGetFailedList() {

        UploadManager.UploadMethod failedList = UploadManager.UploadMethod.LIST_FAILED;

        // 現在のアップロードがLIST_FAILEDではないことを確認してから実行します。
        // （本スレッド処理中に別スレッドでLIST_FAILEDが実行され、完了通知される場合があります。）
        if (UploadManager.getInstance().isExecute(failedList) == false) {
            UploadManager.getInstance().getList(this,
                    Constants.StatusListType.UPLOAD_FAILED);
        }
    }

    // ========================================================================
    // UploadManagerListenerコールバック実装
    // ========================================================================

    @Override
    public void onUploadNew(int result, StorageEntry se) {
        // New and updated uploads share one result handler, onUploading.
        onUploading(result, se);
    }

    @Override
    public void onUploadUpdate(int result, StorageEntry se) {
        onUploading(result, se);
    }

    /**
     * Every result code refreshes the list; only the listed codes up to -1, the -201 to -3 group
     * and 0 do so silently. -18, -17, -16 and any unlisted code also show the error code in a
     * notify dialog, so for example -16 shows a dialog while -1 does not.
     */
    private void onUploading(int result, StorageEntry se) {

        switch (result) {
            case -594:  // ネットワーク閉塞
            case -500:  // サーバ内部エラー
            case -415:  // 400系サーバエラー
            case -414:
            case -413:
            case -411:
            case -409:
            case -26:   // FFFエラーなど UNKNOWN_ERROR
            case -14:   // サーバエラー FILE SIZE TOO BIG
            case -8:    // その他 クライアントエラー
            case -2:    // OpenFileError
            case -1:    // FileNotFound

                updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
                break;

            // These codes fall through into the SUCCESS case and are treated as success.
            case -201:
            case -22:
            case -6:
            case -4:
            case -3:

            case 0: // SUCCESS
                updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
                break;

            // This timeout group currently behaves the same as the default branch.
            case -18: // サーバ・クラウドストレージサービス処理遅延によるタイムアウトエラー
            case -17:
            case -16:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload),
                        getString(R.string.dialog_message_error_with_error_code, result));

                updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
                break;
            default:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload),
                        getString(R.string.dialog_message_error_with_error_code, result));

                updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);
                break;
        }
    }

    /**
     * Closes the retry progress dialog and refreshes before reporting, so the list is current
     * behind the toast or error dialog.
     */
    @Override
    public void onUploadRetryItems(int result, boolean[] details) {

        // 「アップロード中(アップロード再開中)」ダイアログをクローズします。
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_RETRY_ITEMS);

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);

        // 0 gives a short toast; any other code shows a notify dialog with the code.
        switch (result) {
            case 0: // SUCCESS
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_upload_resume_items, Toast.LENGTH_SHORT).show();
                break;
            default:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_resume_items),
                        getString(R.string.dialog_message_error_with_error_code, result));
                break;
        }

        // 選択リスト上下バーの操作を可能にします。
        setClickableTopLine(true);
        // The bars are re-enabled on every result, ending the lock set in startUploadRetry.
        setClickableBottomLine(true);
    }

    /**
     * Mirrors onUploadRetryItems for resume: close the dialog, refresh, toast on 0, show the code
     * otherwise, then re-enable the bars.
     */
    @Override
    public void onUploadResume(int result) {

        // 「アップロード中(アップロード再開中)」ダイアログをクローズします。
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_RESUME);

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);

        switch (result) {
            case 0: // SUCCESS
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_upload_resume, Toast.LENGTH_SHORT).show();
                break;
            default:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_resume),
                        getString(R.string.dialog_message_error_with_error_code, result));
                break;
        }

        // 選択リスト上下バーの操作を可能にします。
        setClickableTopLine(true);
        setClickableBottomLine(true);
    }

    /**
     * Like resume, but -5 shows a cancelled message instead of an error code, which covers a
     * cancel sent from the progress dialog.
     */
    @Override
    public void onUploadSuspend(int result) {

        // 「アップロード中(アップロード一時停止中)」ダイアログをクローズします。
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_SUSPEND);

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);

        switch (result) {
            case -5: // CANCELLED
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_suspend),
                        getString(R.string.dialog_message_cancelled));
                break;
            case 0: // SUCCESS
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_upload_suspend, Toast.LENGTH_SHORT).show();
                break;
            default:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_suspend),
                        getString(R.string.dialog_message_error_with_error_code, result));
                break;
        }

        // 選択リスト上下バーの操作を可能にします。
        setClickableTopLine(true);
        setClickableBottomLine(true);
    }

    /**
     * Stop result: the same steps as suspend, with stop titles and messages.
     */
    @Override
    public void onUploadStop(int result, boolean[] detail) {

        // 「アップロード中(アップロード中止中)」ダイアログをクローズします。
        dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_UPLOAD_STOP);

        // リストの内容を更新します。
        updateList(getListFragment().getStorageType(), getListFragment().getListType(), false, false);

        switch (result) {
            case -5: // CANCELLED
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_stop),
                        getString(R.string.dialog_message_cancelled));
                break;
            case 0: // SUCCESS
                Toast.makeText(getApplicationContext(), R.string.toast_message_success_upload_stop, Toast.LENGTH_SHORT).show();
                break;
            default:
                dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_upload_stop),
                        getString(R.string.dialog_message_error_with_error_code, result));
                break;
        }

        // 選択リスト上下バーの操作を可能にします。
        setClickableTopLine(true);
        setClickableBottomLine(true);
    }

    @Override
    public void onUploadListAll(int result, List<StorageEntry> seList) {

        // The base class updates the list first, so the uploading position below is looked up in
        // the refreshed adapter.
        super.onUploadListAll(result, seList);

        if (result == 0) { // SUCCESS

            // Only the first entry that is uploading or waiting gets a progress update.
            int position = getUploadingItemPosition(null);

            if (position != -1) {
                // Percentage of bytes sent by UploadManager against that entry's source size; for
                // example 250 of 1000 gives 25.
                int progress = calculateProgress(UploadManager.getInstance().getUploadedFileSize(),
                        getUploadingItemOrginalSize(null));

                getListFragment().updateProgress(position, progress);
            }
        }
    }

    @Override
    public void onUploadListFailed(int result, List<StorageEntry> seList) {

        // Failures of the list request itself are shown with their code; an empty success list
        // starts no retry.
        if (result == 0) { // SUCCESS
            // 再アップロード対象が無い場合は何もしない
            if (seList.size() > 0) {
                startUploadRetry(seList);
            }
        } else {
            dismissNotifyDialog(Constants.Tags.DIALOG_NOTIFY);
            showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                    getString(R.string.dialog_title_label_upload_resume_items),
                    getString(R.string.dialog_message_error_with_error_code, result));
        }
    }

    // ========================================================================
    // baseクラス本体 protected method
    // ========================================================================

    @Override
    protected void setClickableBottomLine(boolean clickable) {

        // Enables or disables each of the six bottom-bar buttons, then lets the base class apply
        // its own part.
        Button updateListButton = (Button)findViewById(R.id.activity_list_bottombar_upload_update_list_button);
        updateListButton.setEnabled(clickable);

        Button suspendButton = (Button)findViewById(R.id.activity_list_bottombar_upload_suspend_button);
        suspendButton.setEnabled(clickable);

        Button resumeButton = (Button)findViewById(R.id.activity_list_bottombar_upload_resume_button);
        resumeButton.setEnabled(clickable);

        Button retryAllButton = (Button)findViewById(R.id.activity_list_bottombar_upload_retry_all_button);
        retryAllButton.setEnabled(clickable);

        Button stopAllButton = (Button)findViewById(R.id.activity_list_bottombar_upload_stop_all_button);
        stopAllButton.setEnabled(clickable);

        Button startButton = (Button)findViewById(R.id.activity_list_bottombar_upload_start_button);
        startButton.setEnabled(clickable);

        super.setClickableBottomLine(clickable);
    }

    // ========================================================================
    // 内部メソッド
    // ========================================================================

    private int calculateProgress(long numerator, long denominator) {

        // Either value at zero returns INIT_PROGRESS, which also avoids dividing by zero.
        int progress = Constants.INIT_PROGRESS;

        if ((numerator != 0) && (denominator != 0)) {
            // The product is computed in long before the cast; for example 1200 of 1000 gives 120,
            // which the check below lowers to MAX_PROGRESS when that is smaller.
            progress = (int)((numerator * 100)/ denominator);

            if (progress > Constants.MAX_PROGRESS) {
                progress = Constants.MAX_PROGRESS;
            }
        }

        return progress;
    }

    /**
     * Returns the adapter index of the first entry with status 2 or 5, otherwise -1; for example
     * statuses 1, 2, 5 give 1, and no match leaves position at the count.
     */
    private int getUploadingItemPosition(StorageEntry storageEntry) {

        int position = 0;
        int numOfList = getListFragment().getListAdapter().getCount();

        for (int i = 0; i < numOfList; i++) {
            StorageEntry se = (StorageEntry) getListFragment().getListAdapter().getItem(i);

            int status = se.getUploadData().getStatus();

            if ((status == 2)
                    || (status == 5)) {
                // アップロード中（または待ち）のアイテムが見つかったら即終了
                break;
            }

            position++;
        }

        // The miss test uses the size of mStorageEntries, and getUploadingEntry indexes
        // mStorageEntries with this position, so both rely on the adapter holding the same entries
        // in the same order.
        if (position >= mStorageEntries.size()) {
            // StorageEntryList中のすべてのアイテムでlocalStatusが見つからなかった
            position = -1;
        }

        return position;
    }

    /**
     * Returns 0 when nothing is uploading, so calculateProgress then falls back to INIT_PROGRESS.
     */
    private long getUploadingItemOrginalSize(StorageEntry storageEntry) {

        long size = 0;

        StorageEntry se = getUploadingEntry(storageEntry);

        if (se != null) {
            size = se.getUploadData().getSourceSize();
        }

        return size;
    }

    private StorageEntry getUploadingEntry(StorageEntry storageEntry) {

        StorageEntry uploadingEntry = null;

        int position = getUploadingItemPosition(storageEntry);

        // A -1 position leaves the result null, which callers must handle.
        if (position >= 0) {
            uploadingEntry = mStorageEntries.get(position);
        }

        return uploadingEntry;
    }
}
