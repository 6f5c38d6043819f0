/*
 * Top screen of the sample: on creation it attaches one click listener to the layout of every
 * entry in mListItems and starts GetOwnerApCodeTask, which fetches the owner AP code off the UI
 * thread and initializes the SDK. Acknowledging the resulting notify dialog drives the next step:
 * success calls startCloudStorageSdk, which resets CLOUD_TOP and DEVICE_TOP and then either
 * deletes the work folder first or opens the OAuth screen directly. The delete result arrives in
 * onCloudStorageSdkResult and leads, through another dialog, to the OAuth screen or to finishing.
 * While a launched screen is open the entries are unclickable, and onActivityResult re-enables
 * them.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UserAgentParam;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.util.ArrayList;
import java.util.UUID;

import jp.co.gartelor.takami.databox.R;

/**
 * このサンプルアプリのトップ画面を担当するActivityです。
 * BaseActivityを継承し、共通の処理を行います。
 */
public class MainActivity extends BaseActivity {

    /**
     * サンプルアプリの各機能を起動するクラスです。
     */
    private static class SampleStarter {

        /** 画面上のリスト項目のID */
        private final int mResId;

        /** 画面毎のリクエストコード */
        private final int mRequestCode;

        /** 画面毎のアクティビティ */
        private final Class<?> mCls;

        /**
         * SampleStarterのコンストラクタです。
         *
         * @param id 各Activity画面を起動するトリガー
         * @param cls 各Activity画面のクラスインスタンス
         * @param reqCode リクエストコード
         */
        public SampleStarter(int id, Class<?> cls, int reqCode) {
            mResId = id;
            mCls = cls;
            mRequestCode = reqCode;
        }

        /**
         * 各Activityを起動します。
         *
         * @param activity 起動元のActivity
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity.getApplicationContext(), mCls);
            // CLEAR_TOP clears any activities above an existing instance of the target in the task
            // instead of stacking a second copy; the request code lets onActivityResult identify
            // the return.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, mRequestCode);
        }

        /**
         * MainActivity画面上のリスト項目のIDを取得します。
         *
         * @return リスト項目ID
         */
        public int getId() {
            return mResId;
        }

        /**
         * 項目に対応したACTIVITYかを判定します。
         *
         * @param request 判定したい項目ID
         * @return 入力=項目IDが一致している場合はtrue, 一致していない場合はfalse
         */
        public boolean equals(int request) {
            // An overload taking an int, not Object.equals: it compares the given view id with
            // mResId and is what the click listener uses.
            return mResId == request;
        }

    }

    /** User-Agentに設定する企業名 */
    private static final String COMPANY_NAME = new String("ExampleCompany");

    /** 各機能を起動するクラスの一覧 */
    private final ArrayList<SampleStarter> mListItems = new ArrayList<SampleStarter>();

    /** Cloud Storage Serviceへのワークフォルダ削除リクエスト保持用 */
    protected Object mRequestDeleteWorkFolder = null;

    /** 各機能のリストVIEW定義 */
    private void buildSample() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the loop below, whose findViewById calls look up the entry
        // layouts in it.
        setContentView(R.layout.activity_main);

        // 各機能ボタンを配置します。
        buildSample();

        // リストアイテムをクリックしたときにアクティビティを起動します。
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                for (SampleStarter data : mListItems) {
                    // Only the first starter whose id matches is launched; disabling all entries
                    // right away keeps a second tap from launching another screen before this one
                    // returns.
                    if (data.equals(id)) {
                        data.start(MainActivity.this);
                        disableListItems();
                        break;
                    }
                }
            }

        };
        for (SampleStarter data : mListItems) {
            // Every id in mListItems must name a LinearLayout in activity_main, or the cast or the
            // listener call fails.
            LinearLayout ll = (LinearLayout) findViewById(data.getId());
            ll.setOnClickListener(onClickListener);
        }

        // OwnerApCodeを取得します。
        new GetOwnerApCodeTask().execute();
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
        if(Constants.Tags.DIALOG_NOTIFY_APPLICATION_FINISH.toString().equals(tagName)) {
            // 終了
            finish();

        } else if(Constants.Tags.DIALOG_NOTIFY_FAILED_READY.toString().equals(tagName)) {
            // 終了
            finish();

        } else if (Constants.Tags.DIALOG_NOTIFY_FINISH_READY.toString().equals(tagName)){
            // 初期化成功時：Cloud Storage SDKを起動
            startCloudStorageSdk();

        } else if (Constants.Tags.DIALOG_NOTIFY_FINISH_DELETE_WORK_FOLDER.toString().equals(tagName)) {
            // OAuth画面へ
            Intent intent = new Intent(getApplicationContext(), OAuthSDKActivity.class);
            // Same launch as the direct path in startCloudStorageSdk, reached here only after the
            // work-folder deletion succeeded, its state was recorded and the user acknowledged the
            // dialog.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Constants.RequestCode.OAUTH_FIRST.ordinal());
            // Entries stay unclickable until an OAUTH_FIRST or other listed result code comes back
            // through onActivityResult.
            disableListItems();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onActivityResult(int, int,android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCodeをRequestCodeのordinalとして扱う
        Constants.RequestCode []reqCodes = Constants.RequestCode.values();
        // The result code, not the request code, decides: launched screens are expected to return
        // a RequestCode ordinal, which indexes values() directly and so must lie between 0 and
        // values().length - 1.
        Constants.RequestCode resCode = reqCodes[resultCode];
        // Every listed code falls through to the one enable call; a code not listed leaves the
        // entries unclickable.
        switch (resCode) {
        case OAUTH:             // fall-through
        case OAUTH_FIRST:       // fall-through
        case LIST_VIEW:         // fall-through
        case CREATE_FOLDER:     // fall-through
        case RENAME:            // fall-through
        case DELETE:            // fall-through
        case MOVE:              // fall-through
        case COPY:              // fall-through
        case SEARCH:            // fall-through
        case UPLOAD:            // fall-through
        case DOWNLOAD:          // fall-through
        case UPDATE:            // fall-through
        case CAPACITY:          // fall-through
        case LIST_VIEW_DEVICE:  // fall-through
        case DELETE_DEVICE:     // fall-through
        case MOVE_DEVICE:       // fall-through
            // 起動したActivityから戻ったので画面上の機能ボタンを有効化
            enableListItems();
            break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#onCloudStorageSdkResult(android.os.Message)
     */
    @Override
    public void onCloudStorageSdkResult(Message msg) {
        // 初回起動時にワークフォルダを削除する場合の処理を追加
        // ワークフォルダ以外のハンドリングは親に任せる
        if(msg.what == Const.MSG_DEVICE_DELETE_WORKFOLDER &&
                msg.arg2 == Constants.RequestId.DELETE_WORK_FOLDER.ordinal()) {
            // リクエストの保持を解除
            mRequestDeleteWorkFolder = null;
            String message = null;
            String title = null;

            // arg2 carries the request id passed to deleteWorkFolder, so only this screen's delete
            // request is handled here; arg1 is the SDK result, with 0 meaning success.
            if (msg.arg1 == 0) {
                // ワークフォルダ削除成功時の処理

                // ワークフォルダ削除済の状態に更新
                int result = WorkFolder.createStorageDiscrimination(getApplicationContext());

                // 0 means the deleted state was recorded; the FINISH_DELETE_WORK_FOLDER tag makes
                // acknowledging the dialog open the OAuth screen, while the APPLICATION_FINISH tag
                // in the else branch makes it finish the activity.
                if (result == 0) {
                    // ワークフォルダ削除の情報保存成功
                    dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DELETE_WORK_FOLDER);
                    title = getString(R.string.dialog_title_label_workfolder_delete);
                    message = getString(R.string.dialog_message_success);
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FINISH_DELETE_WORK_FOLDER, title, message);

                } else {

                    // ワークフォルダ削除の情報保存失敗(アプリを終了)
                    dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DELETE_WORK_FOLDER);
                    title = getString(R.string.dialog_title_label_workfolder_delete);
                    message = getString(R.string.dialog_message_workfolder_delete_failed_finish_app);
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_APPLICATION_FINISH, title, message);
                }
            } else {

                title = getString(R.string.dialog_title_label_workfolder_delete);
                dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_DELETE_WORK_FOLDER);

                switch (msg.arg1) {
                // -5 is treated as cancellation, as in MoveActivity; any other code is shown by
                // number, e.g. arg1 = -3 formats the error-with-code message with -3.
                case -5:
                    // キャンセル時
                    message = getString(R.string.dialog_message_cancelled);
                    break;
                default:
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                    break;
                }

                // The plain DIALOG_NOTIFY tag has no branch in this class's onNotifyDialogClicked,
                // so after a failed delete neither the OAuth screen nor finish follows from here.
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY, title, message);
            }

        } else {
            // Every message other than this delete result goes to the base handling.
            super.onCloudStorageSdkResult(msg);
        }
    }

    /**
     * Cloud Storage SDKを起動します。
     */
    private void startCloudStorageSdk() {

        boolean waitDeleteWorkFolder = false;
        // ワークフォルダ削除状態による条件分岐
        switch(WorkFolder.checkStorageStatus(getApplicationContext())) {
        case 1:
            // エラーダイアログを表示する
            // アプリ終了時の処理はonNotifyDialogClicked()で定義
            String title = getString(R.string.dialog_title_label_workfolder_delete);
            String message = getString(R.string.dialog_message_workfolder_delete_failed_finish_app);
            // Acknowledging this dialog finishes the activity through onNotifyDialogClicked; the
            // top folders are not set on this path.
            showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_APPLICATION_FINISH, title, message);
            break;
        default:
            // ワークフォルダ削除フェーズへ遷移
            waitDeleteWorkFolder = true;
            // fall-through
        case 3:
            // クラウドストレージサービスのカレントディレクトリをルートに戻す
            BaseActivity.CLOUD_TOP = new StorageEntry(StorageData.getCloudTopFolder());

            // 端末ファイル一覧のカレントディレクトリの設定
            BaseActivity.DEVICE_TOP = BaseActivity.getDeviceTop();

            // On the delete path the OAuth screen is deferred until the delete result arrives and
            // its dialog is acknowledged.
            if(waitDeleteWorkFolder) {
                // ワークフォルダ削除時
                showProgressDialog(Constants.Tags.DIALOG_PROGRESS_DELETE_WORK_FOLDER,
                        getString(R.string.dialog_title_label_workfolder_deleting),
                        getString(R.string.dialog_message_please_wait), false);
                // The returned handle is kept until onCloudStorageSdkResult receives the result
                // for the DELETE_WORK_FOLDER id, which then clears it.
                mRequestDeleteWorkFolder = ServiceInterface.deleteWorkFolder(getApplicationContext(),
                        getHandler(), Constants.RequestId.DELETE_WORK_FOLDER.ordinal());
            } else {
                // OAuth画面へ
                Intent intent = new Intent(getApplicationContext(), OAuthSDKActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // OAUTH_FIRST is the request code used for both routes to the OAuth screen from
                // this activity.
                startActivityForResult(intent, Constants.RequestCode.OAUTH_FIRST.ordinal());
            }
            break;
        }
    }

    /**
     *  画面上の機能ボタンを無効化します。
     */
    private void disableListItems() {

        // Each entry's layout is looked up again rather than kept as a reference, so each id must
        // still resolve in the content view.
        for (SampleStarter data : mListItems) {
            LinearLayout ll = (LinearLayout) findViewById(data.getId());
            ll.setClickable(false);
        }
    }

    /**
     *  画面上の機能ボタンを有効化します。
     */
    private void enableListItems() {

        for (SampleStarter data : mListItems) {
            LinearLayout ll = (LinearLayout) findViewById(data.getId());
            ll.setClickable(true);
        }
    }

    /**
     * OwnerApCodeを取得し、Cloud Storage SDKを初期化するタスクです。
     */
    private class GetOwnerApCodeTask extends AsyncTask<Void, Void, OAuthClient.OwenrApCode> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 待ちダイアログを表示
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_READY,
                    getString(R.string.dialog_title_label_readying),
                    getString(R.string.dialog_message_please_wait), false);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected OAuthClient.OwenrApCode doInBackground(Void... params) {
            // Runs on a background thread; the result is handed to onPostExecute on the UI thread,
            // where dialogs can be shown.
            return OAuthClient.getOwnerApCode();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(OAuthClient.OwenrApCode result) {
            super.onPostExecute(result);

            // 待ちダイアログの終了
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_READY);

            // OwnerApCodeの取得結果を解析
            String ownerApCode = result.getOwenrApCode();
            // A null code signals failure; the result's error is shown, and the FAILED_READY tag
            // makes acknowledging the dialog finish the activity.
            if (ownerApCode == null) {
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_READY,
                        MainActivity.this.getString(R.string.dialog_title_label_ready),
                        MainActivity.this.getString(R.string.dialog_message_error_with_error_code, result.getError())
                                + "\n" + MainActivity.this.getString(R.string.dialog_message_finish_app));
                // Returning here keeps the SDK from being initialized without a code.
                return;
            }

            // OwnerApCodeにより、Cloud Storage SDKを初期化
            UserAgentParam param = new UserAgentParam();
            param.companyName = COMPANY_NAME;               // 企業名を設定
            // A fresh random UUID on each task run, so it differs on every launch of this screen.
            param.uniqueId = UUID.randomUUID().toString();  // 任意の値
            try {
                PackageInfo packageInfo
                        = getPackageManager().getPackageInfo(getPackageName(), 1);
                // When the package lookup fails, applicationVersion is left unset.
                param.applicationVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // 取得に失敗した場合は設定しない
            }

            int ret = ServiceInterface.initialize(getApplicationContext(), param, ownerApCode);
            // A nonzero return is shown as an error code under FAILED_READY, finishing on
            // acknowledgement; 0 shows FINISH_READY, whose acknowledgement calls
            // startCloudStorageSdk.
            if (ret != 0) {
                // 初期化失敗時
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_READY,
                        MainActivity.this.getString(R.string.dialog_title_label_ready),
                        MainActivity.this.getString(R.string.dialog_message_error_with_error_code, ret)
                                + "\n" + MainActivity.this.getString(R.string.dialog_message_finish_app));
            } else {
                // 初期化成功時：Cloud Storage SDKを起動
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FINISH_READY,
                        MainActivity.this.getString(R.string.dialog_title_label_ready),
                        MainActivity.this.getString(R.string.dialog_message_success));
            }
        }
    }
}
