/*
 * Links a local directory to a cloud storage SDK. On attach it makes sure the directory exists,
 * fetches an owner AP code in a background task and initializes the SDK. It then checks the
 * storage status and, when needed, deletes the work folder and starts OAuth authorization. SDK
 * results return as Messages through CloudStorageSdkResultHandler into onCloudStorageSdkResult,
 * which parses device or cloud listings. An upload begins by requesting the cloud listing; when
 * that result arrives, the queued entry goes to UploadManager and a progress dialog shows until
 * the upload callbacks dismiss it and report to the host activity.
 */
package jp.co.gartelor.takami.databox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.ixvano.android.sample.cloudstorageservice.BaseActivity;
import com.ixvano.android.sample.cloudstorageservice.Constants;
import com.ixvano.android.sample.cloudstorageservice.OAuthClient;
import com.ixvano.android.sample.cloudstorageservice.OAuthSDKActivity;
import com.ixvano.android.sample.cloudstorageservice.StorageEntry;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UserAgentParam;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.gartelor.takami.databox.fragments.ProgressDialogFragment;

/**
 * Docomo Cloud Data Storage用のフラグメント
 */
public class CloudStorageFragment extends Fragment implements CloudStorageReceiver,
		UploadManager.UploadListener {

	/** フラグメントID */
	public static final String CLOUD_STORAGE_FRAGMENT_TAG = "cloud";
	/** ストレージデータ */
	private List<StorageEntry> mStorageList;
	/** ストレージデータリファレンス */
	private StorageEntry mStorage;
	/** ルートディレクトリ */
	private String mRootDirectory;
	/** 実行中リクエストハンドラ */
	protected Object mRequestDeleteWorkFolder = null;

	/** 実行中リストリクエストハンドラ */
	private Object mRequestList = null;
	/** ログインしているか */
	private boolean isSignUp;

	/**
	 * The host activity, cast in onAttach; it receives sign-in, SDK-initialization and
	 * upload-completion results.
	 */
	private DocomoSDKCallbacks mCallbacks;
	/** Cloud Storageへのアップロード対象リスト */
	private List<StorageEntry> mUploadStorageList;
	/**
	 * Upload destination. It starts as the cloud top folder and is replaced by the first entry of
	 * each cloud listing result.
	 */
	private StorageEntry mCloudStorage;

	/**
	 * Routes SDK result Messages back to this fragment.
	 */
	private CloudStorageSdkResultHandler mHandler;

	/**
	 * インスタンス生成
	 *
	 * @param rootDirectory ルートディレクトリ
	 * @return 生成したインスタンス
	 */
	public static CloudStorageFragment newInstance(String rootDirectory) {
		// The directory travels in the arguments so it survives fragment recreation; onAttach
		// reads it back under the same "directory" key.
		Bundle args = new Bundle();
		args.putString("directory", rootDirectory);
		CloudStorageFragment fragment = new CloudStorageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement the callbacks interface.
		mCallbacks = (DocomoSDKCallbacks) activity;
		mHandler = new CloudStorageSdkResultHandler(this);
		// Arguments must already be set, as newInstance does.
		mRootDirectory = getArguments().getString("directory");
		mStorageList = new ArrayList<>();
		mCloudStorage = new StorageEntry(StorageData.getCloudTopFolder());
		mUploadStorageList = new ArrayList<>();

		// Registers with the UploadManager singleton so upload progress reaches the onUpload
		// methods below.
		UploadManager.getInstance().addLisener(this);

		// Runs on each attach, so each attach starts a new AP code fetch and SDK initialization.
		init();
	}

	/**
	 * 初期化準備
	 */
	private void init() {
		File dir = new File(mRootDirectory);
		if (!dir.exists()) {
			// Missing parent directories are created too, before the SDK is pointed at this path.
			dir.mkdirs();
		}

		//AP Code取得
		new GetOwnerApCodeTask().execute();

	}

	/**
	 * ログイン状態か
	 *
	 * @return true:ログイン状態
	 */
	public boolean isLogin() {
		// Becomes true only after an authorization result reports success; nothing here sets it
		// back to false.
		return isSignUp;
	}

	/**
	 * ルートディレクトリに紐づくデバイスのファイル一覧を取得
	 */
	private void getDeviceStorageInfo() {
		// Needs mStorage, which startCloudStorageSdk sets; the list type and Integer.MAX_VALUE arguments
		// are passed unchanged to the SDK.
		mRequestList = ServiceInterface.getDeviceStorageInfo(getApplicationContext(), mHandler,
				Constants.RequestId.GET_LIST.ordinal(),
				Const.TYPE_LIST_ALL,
				mStorage.getStorageData(),
				Integer.MAX_VALUE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OAuth results started by startOAuthActivity arrive here and are passed to the receiver
		// method.
		onActivityResultByCloud(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResultByCloud(int requestCode, int resultCode, Intent data) {
		// Only the two OAuth request codes are handled; any other request code is ignored.
		if (requestCode == Constants.RequestCode.OAUTH.ordinal() ||
				requestCode == Constants.RequestCode.OAUTH_FIRST.ordinal()) {
			// A result with no intent is treated as a failed authorization.
			if (data != null && data.getBooleanExtra("success", false)) {
			/* 認可成功 */
				isSignUp = true;
				mCallbacks.databoxSign(true);
			} else {
				mCallbacks.databoxSign(false);
			}
		}
	}

	public List<StorageEntry> getStroageList() {
		return mStorageList;
	}

	/**
	 * Data Boxから取得したファイルリストからローカルに指定された相当のコンテンツがあれば
	 * クラウドにアップロードを行う。
	 *
	 * @param msg
	 */
	private void parseStoragDatas(Message msg) {
		// The branch depends on msg.what, the same SDK message code that onCloudStorageSdkResult
		// matched; any value other than 200 or 100 changes nothing.
		StorageData[] storageDatas = (StorageData[]) msg.obj;
		final int storageType = msg.what;
		if (storageType == 200) {
			// クラウドにアップローするもの/メタデータ生成のための物
			mCloudStorage = new StorageEntry(storageDatas[0]);
			uploadFile();
		} else if (storageType == 100) {
			// The list is rebuilt from scratch on each device listing.
			mStorageList.clear();
			for (StorageData storageData : storageDatas) {
				// 接続しているデバイス
				if (mRootDirectory.equals(storageData.getFileName(4))) {
					setRootDirectory(new StorageEntry(storageData));
				}
				mStorageList.add(new StorageEntry(storageData));
			}
		}
	}

	/**
	 * ルートディレクトリを指定
	 *
	 * @param storageEntry StorageDataへの参照変数
	 */
	public void setRootDirectory(StorageEntry storageEntry) {
		mStorage = storageEntry;
	}

	/**
	 * クラウドストレージにアップロード開始
	 *
	 * @param storageEntry StorageDataへの参照変数
	 */
	public void uploadStart(StorageEntry storageEntry) {
		// This only requests the cloud listing; the upload itself starts in uploadFile once
		// parseStoragDatas receives that listing. The queue then holds just this entry, replacing
		// any earlier one.
		mRequestList = ServiceInterface.getCloudStorageInfo(getApplicationContext(), mHandler,
				Constants.RequestId.GET_LIST.ordinal(),
				Const.TYPE_LIST_ALL,
				true,
				mCloudStorage.getStorageData(),
				Integer.MAX_VALUE);
		mUploadStorageList.clear();
		mUploadStorageList.add(storageEntry);
	}

	/**
	 * クラウドストレージにアップロード開始
	 *
	 * @param filePath ファイルパス
	 */
	public void uploadStart(String filePath) {
		// Wraps a device file path as a storage entry and queues it like the other overload.
		StorageEntry entry = new StorageEntry(StorageData.getDeviceInfo(filePath));
		uploadStart(entry);
	}

	/**
	 * 対象ファイルのアップロード
	 */
	private void uploadFile() {
		log("#uploadfile");
		// Needs a queued entry and a destination; onAttach gives mCloudStorage its first non-null
		// value.
		if (mUploadStorageList.size() > 0 && mCloudStorage != null) {
			UploadManager.getInstance().create(getActivity(), mUploadStorageList, mCloudStorage, true);
			showProgressDialog("upload now...");
		}

	}

	private void showProgressDialog(String message) {
		// The dialog is looked up by the "pg" tag so an already added one is not shown again.
		if (getProgressDialog() == null) {
			DialogFragment dialog = ProgressDialogFragment.newInstance(message);
			// Not cancelable, so only dismissProgress, called from the upload callbacks, removes
			// it.
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "pg");
		}
	}

	private DialogFragment getProgressDialog() {
		return (DialogFragment) getFragmentManager().findFragmentByTag("pg");
	}

	private void dismissProgress() {
		DialogFragment dialog = getProgressDialog();
		if (dialog != null) {
			// support-v4 r7 (the one ActionBarSherlock 4.4.0 works with) has no
			// dismissAllowingStateLoss(), so this is a plain dismiss.
			dialog.dismiss();
		}
	}

	/**
	 * Doco Cloudの動作処理が終了した場合に呼ばれる
	 *
	 * @param msg
	 */
	@Override
	public void onCloudStorageSdkResult(Message msg) {
		// Listing results are used only when tagged with the GET_LIST request id and arg1 is
		// positive; any other arg1 is dropped without notice.
		if ((msg.what == Const.MSG_CLOUD_GET_INFO_IN_FOLDER ||
				msg.what == Const.MSG_DEVICE_GET_INFO_IN_FOLDER)
				&& msg.arg2 == Constants.RequestId.GET_LIST.ordinal()) {
			//STORAGE_INFO取得処理完了
			if (msg.arg1 > 0) {
				// ストレージリスト取得成功
				parseStoragDatas(msg);

			}
		} else if (msg.what == Const.MSG_DEVICE_DELETE_WORKFOLDER
				&& msg.arg2 == Constants.RequestId.DELETE_WORK_FOLDER.ordinal()) {
			// The deletion requested in startCloudStorageSdk lands here; only arg1 0 goes on to
			// recreate the storage discrimination and then authorize.
			if (msg.arg1 == 0) {
				int result = WorkFolder.createStorageDiscrimination(getApplicationContext());
				if (result == 0) {
					//0以外は何かしらのエラーが発生している（認可を行っても無駄）
					startOAuthActivity();
				}
			}
		} else if (msg.what == Const.MSG_CLOUD_UPLOAD_EJECT) {

		}
	}

	/**
	 * SDK初期化完了処理を行う
	 *
	 * @param success 成功したか
	 * @param message 失敗時メッセージ
	 */
	private void sdkInitResult(boolean success, String message) {
		// The shown callers pass only true, so the else branch just logs.
		if (success) {
			startCloudStorageSdk();
		} else {
			DebugLogger.d("main", message);
		}
	}

	/**
	 * Cloud Storage Sdk開始
	 */
	private void startCloudStorageSdk() {
		boolean deleteWorkFolder = false;
		int result = WorkFolder.checkStorageStatus(getApplicationContext());
		//ストレージチェック
		switch (result) {
			// 1 means storage is ready, so only the device storage entry is set and no authorization runs.
			case 1:
				mStorage = new StorageEntry(StorageData.getDeviceInfo(getArguments().getString("directory")));
				break;
			// After setting the flag this falls through into case 3. Both paths therefore set up
			// the cloud and device entries and BaseActivity, and differ only in whether the work
			// folder is deleted before OAuth.
			default:
				// 作業フォルダを削除してから認可へ進む
				deleteWorkFolder = true;
			// Status 3 goes straight to authorization with the work folder left in place.
			case 3:
				mCloudStorage = new StorageEntry(StorageData.getCloudTopFolder());
				mStorage = new StorageEntry(StorageData.getDeviceInfo(getArguments().getString("directory")));
				BaseActivity.init(getArguments().getString("directory"));
				if (deleteWorkFolder) {
					// The result returns as a DELETE_WORK_FOLDER message, and
					// onCloudStorageSdkResult then starts authorization.
					mRequestDeleteWorkFolder = ServiceInterface.deleteWorkFolder(getApplicationContext(),
							mHandler, Constants.RequestId.DELETE_WORK_FOLDER.ordinal());
				} else {
					startOAuthActivity();
				}
				break;
		}
	}

	/**
	 * 認可処理
	 */
	private void startOAuthActivity() {
		Intent intent = new Intent(getApplicationContext(), OAuthSDKActivity.class);
		// CLEAR_TOP closes any activities above an existing OAuth activity instead of stacking a
		// new one on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Calling the fragment's own startActivityForResult routes the result back to this
		// fragment's onActivityResult.
		startActivityForResult(intent, Constants.RequestCode.OAUTH.ordinal());
	}

	/**
	 * アプリケーションコンテキトを取得
	 *
	 * @return コンテキスト
	 */
	private Context getApplicationContext() {
		// Requires the fragment to be attached, because getActivity() returns null otherwise.
		return getActivity().getApplicationContext();
	}

	@Override
	public void onUploadNew(int result, StorageEntry se) {
		log("uploadNew");
		// Codes -201, -22, -6 and 0 close the progress dialog; any other code leaves it showing.
		switch (result) {
			case -201:
			case -22:
			case -6:
			case 0:
				dismissProgress();
				break;
			default:
				break;
		}
	}

	@Override
	public void onUploadUpdate(int result, StorageEntry se) {
		log("uploadUpdate");
		switch (result) {
			// -22 reports failure and then falls through to dismiss, as -201 and -6 do without
			// reporting; 0 reports success before dismissing.
			case -22:
				mCallbacks.downloadFinish(false);
			case -201:
			case -6:
				dismissProgress();
				break;
			case 0:
				mCallbacks.downloadFinish(true);
				dismissProgress();
				break;
			default:
				break;
		}
	}

	@Override
	public void onUploadRetryItems(int result, boolean[] details) {
		log("uploadRetry");
	}

	@Override
	public void onUploadResume(int result) {
		log("uploadResume");
	}

	@Override
	public void onUploadSuspend(int result) {
		log("uploadSuspend");
	}

	@Override
	public void onUploadStop(int result, boolean[] details) {
		log("uploadStop");
	}

	@Override
	public void onUploadListAll(int result, List<StorageEntry> seList) {
		log("uploadListAll");
	}

	@Override
	public void onUploadListNormal(int result, List<StorageEntry> seList) {
		log("uploadNormal");
	}

	@Override
	public void onUploadListFailed(int result, List<StorageEntry> seList) {
		log("uploadFailed");
	}

	/**
	 * The body is empty, so every upload trace call above has no effect.
	 */
	private void log(String msg) {
	}


	/**
	 * 非同期タスクで認証に必要なAP Codeの取得処理を行う。
	 *
	 */
	private class GetOwnerApCodeTask extends AsyncTask<Void, Void, OAuthClient.OwenrApCode> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected OAuthClient.OwenrApCode doInBackground(Void... nothing) {
			// Runs on a background thread; onPostExecute then handles the result on the UI thread.
			return OAuthClient.getOwnerApCode();
		}

		@Override
		protected void onPostExecute(OAuthClient.OwenrApCode ownerApCode) {
			super.onPostExecute(ownerApCode);
			// A null code counts as failure, and the error text goes to the host; ownerApCode
			// itself must not be null.
			if (ownerApCode.getOwenrApCode() != null) {
				// UserAgentParam情報を設定
				UserAgentParam uaParam = new UserAgentParam();
				uaParam.companyName = getString(R.string.company_name);
				// A new random id is generated each time the task runs.
				uaParam.uniqueId = UUID.randomUUID().toString();
				try {
					// If the package lookup fails, applicationVersion keeps its default.
					uaParam.applicationVersion = getApplicationContext().getPackageManager()
							.getPackageInfo(getActivity().getPackageName(), 1).versionName;

				} catch (PackageManager.NameNotFoundException e) {
				}

				// SDKの初期化
				int result = ServiceInterface.initialize(getApplicationContext(),
						uaParam, ownerApCode.getOwenrApCode());
				if (0 != result) {
					mCallbacks.sdkInitResult(false, "error:" + result);
				} else {
					mCallbacks.sdkInitResult(true, null);
					// SDK利用準備処理が終了したので処理に移る
					sdkInitResult(true, null);
					// Called after sdkInitResult, so the device listing request goes out only
					// after the storage check has set the device entry.
					getDeviceStorageInfo();

				}
			} else {
				mCallbacks.sdkInitResult(false, "error:" + ownerApCode.getError());
			}
		}
	}
}
