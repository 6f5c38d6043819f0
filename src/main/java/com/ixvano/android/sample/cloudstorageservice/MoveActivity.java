/*
 * Cloud move screen: it lists the cloud starting at CLOUD_TOP, and its bottom button opens
 * MoveSelectActivity from the folder shown to pick what to move and where. A SELECT_OK result
 * passes the selection to startMove, which sends one move request to the SDK, shows a cancellable
 * progress dialog and disables the controls. The MOVE result message then re-enables the controls,
 * closes the dialog and clears the request, and either toasts and reloads the current folder or
 * shows a result dialog. mRequestMove holds the single pending request: while it is non-null new
 * moves are ignored, and it is what the cancel targets.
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
 * 移動画面のActivityクラスです。
 * BaseListActivityを継承し、共通の処理を行います。
 */
public class MoveActivity extends BaseListActivity {

    /** 移動リクエスト保持用 */
    private Object mRequestMove = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the button lookup below, which expects the id from this one-button layout.
        validateBottomLine(R.layout.activity_list_bottombar_one_button);

        // 移動ボタンを生成
        Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);
        button.setText(R.string.activity_list_bottombar_move_start);

        // リストを表示
        updateList(CLOUD_TOP, Constants.StorageType.CURRENT_CLOUD, Constants.ListType.NORMAL, false, false);
    }

    /**
     * 下部バーのボタンが押されたときの処理を行います。
     *
     * @param v 押されたView
     */
    public void onClickBottombar(View v) {

        int viewId = v.getId();
        if (viewId == R.id.activity_list_bottombar_one_button) {

            // The picker starts in the folder currently shown; its outcome returns to
            // onActivityResult under MOVE_SELECT.
            BaseSelectListActivity.startSelectList(this,
                    MoveSelectActivity.class,
                    mCurrent,
                    Constants.RequestCode.MOVE_SELECT);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onNotifyDialogClicked(java.lang.String)
     */
    @Override
    public void onNotifyDialogClicked(String tagName) {

        // BaseActivityの処理を実行
        super.onNotifyDialogClicked(tagName);

        // 各Tag番号が対応する場合に処理を行う
        if(Constants.Tags.DIALOG_NOTIFY_MOVE.toString().equals(tagName)) {
            // NOP
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        if (Constants.RequestCode.MOVE_SELECT.ordinal() == requestCode) {

            Constants.KeyValues[] keyValues = Constants.KeyValues.values();
            // The result code is read as a KeyValues ordinal and must lie in range; values other
            // than SELECT_OK and SELECT_NG are ignored.
            Constants.KeyValues rCode = keyValues[resultCode];

            switch (rCode) {
            case SELECT_OK : {
                // Sources and destination are both read from the returned intent.
                startMove(BaseSelectListActivity.getSelectedSource(data),
                        BaseSelectListActivity.getSelectedDestination(data));
                break;
            }
            case SELECT_NG : {
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_move),
                        getString(R.string.dialog_message_move_select_failed));
                break;
            }
            }
        }
    }

    /**
     * 移動処理を行います。
     *
     * @param moveList 移動対象一覧
     * @param destFolder 移動先フォルダ
     */
    protected void startMove(List<StorageEntry> moveList, StorageEntry destFolder) {

        // Only one move at a time: while a request is pending, further calls are ignored without
        // any message.
        if (mRequestMove == null) {

            // An empty list yields a zero-length array, which is still sent.
            int numOfSelect = moveList.size();
            StorageData[] moveFiles = new StorageData[numOfSelect];

            for (int i = 0; i < numOfSelect; i++) {
                moveFiles[i] = moveList.get(i).getStorageData();
            }

            // The dialog appears before the request is sent, so a cancel pressed before the
            // assignment below finds mRequestMove null and sends nothing.
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_MOVE,
                    getString(R.string.dialog_title_label_moving),
                    getString(R.string.dialog_message_please_wait),
                    getString(R.string.dialog_title_label_move),
                    getString(R.string.dialog_message_cancelling),
                    new ProgressDialogCanceller() {
                        @Override
                        public void doCancel(Constants.Tags tagName) {
                            // 各Tag番号が対応する場合に処理を行う
                            if(Constants.Tags.DIALOG_PROGRESS_MOVE.toString().equals(tagName.toString())) {

                                if (mRequestMove != null) {
                                    // The cancel goes out under CANCEL_MOVE, whose result is left
                                    // to the base handling, since only the MOVE id is matched
                                    // below.
                                    ServiceInterface.cancel(getApplicationContext(),
                                            getHandler(),
                                            Constants.RequestId.CANCEL_MOVE.ordinal(),
                                            mRequestMove);
                                }
                            }
                        }
                });

            // The handle is kept until the matching result clears it; the MOVE ordinal comes back
            // as msg.arg2.
            mRequestMove = ServiceInterface.moveCloudStorageFile(
                    getApplicationContext(),
                    getHandler(),
                    Constants.RequestId.MOVE.ordinal(),
                    moveFiles,
                    destFolder.getStorageData());

            // 各種ボタン無効化
            setClickableCurrentInfo(false, getListFragment().getStorageType());
            setClickableTopLine(false, getListFragment().getStorageType());
            // The override below also disables the bottom-bar button, so no new picker opens
            // during the move.
            setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onCloudStorageSdkResult(android.os.Message)
     */
    @Override
    public void onCloudStorageSdkResult(Message msg) {

        // Handles only the move result for the MOVE request id; everything else goes to the base
        // handling.
        if (msg.what == Const.MSG_CLOUD_MOVE &&
                msg.arg2 == Constants.RequestId.MOVE.ordinal()) {

            String messageString = null;
            boolean moveOk = false;
            // -5 is cancellation and 0 is success; any other code is shown by number, e.g. arg1 =
            // -2 formats the error-with-code message with -2.
            switch (msg.arg1) {

                case -5 : {
                    // 移動処理のキャンセル時：ダイアログにてメッセージを表示させる
                    messageString =getString(R.string.dialog_message_cancelled);
                    break;
                }

                case 0 : {
                    // 移動成功時：リストを再描画する
                    messageString = getString(R.string.dialog_message_success);
                    moveOk = true;
                    break;
                }

                default : {
                    // 移動失敗時：ダイアログにてメッセージを表示させる
                    messageString
                            = getString(R.string.dialog_message_error_with_error_code,
                                    msg.arg1);
                    break;
                }
            }

            // ボタン有効化
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());

            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_MOVE);
            // Clearing the handle lets startMove run again and makes a late cancel send nothing.
            mRequestMove = null;

            // Success gives only a toast and a reload of the current folder with the fragment's
            // types; other outcomes show a dialog tagged DIALOG_NOTIFY_MOVE, whose click branch
            // takes no further step.
            if (moveOk) {
                // 再描画
                Toast.makeText(getApplicationContext(),
                        R.string.toast_message_success_move,
                        Toast.LENGTH_SHORT).show();
                updateList(mCurrent,
                        getListFragment().getStorageType(),
                        getListFragment().getListType(),
                        false, false);

            } else {
                // 結果表示
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_MOVE,
                        getString(R.string.dialog_title_label_move),
                        messageString);
            }

        } else {
            super.onCloudStorageSdkResult(msg);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ixvano.android.sample.cloudstorageservice.BaseListActivity#setClickableBottomLine
     * (boolean, com.ixvano.android.sample.cloudstorageservice.Constants.StorageType)
     */
    @Override
    public void setClickableBottomLine(boolean clickable, Constants.StorageType storageType) {

        // 一旦対象ボタンを取得
        Button updateToLatest = (Button) findViewById(R.id.activity_list_bottombar_one_button);

        // 設定を適用
        updateToLatest.setEnabled(clickable);

        // 親クラスの処理を実行
        super.setClickableBottomLine(clickable, storageType);
    }
}
