/*
 * Runs the search screen. It starts with an empty list, a top bar with an empty result label and a
 * single button. The button opens SearchSelectActivity to pick a folder. A successful pick stores
 * the folder and opens a keyword dialog, and confirming the keyword sends a search request through
 * ServiceInterface with a cancelable progress dialog. Results for the search API fill the list
 * with StorageEntry objects and show the keyword and folder. The flow shares state in mDestFoler,
 * mKeyword and mRequestSearch: a failure notify dialog clears it, and cancelling the keyword
 * dialog clears the folder.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * 検索用アクティビティクラス
 */
public class SearchActivity extends BaseListActivity {

	// 検索時のリクエスト用オブジェクト
	private Object mRequestSearch = null;
	// 検索先のフォルダ
	private StorageEntry mDestFoler = null;
	// 検索のキーワード
	private String mKeyword = null;

	/**
	 * アクティビティの生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The top bar starts with an empty keyword in the search-result label.
		validateTopLine(R.layout.activity_list_topbar_black_line);
		TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);
		textView.setText(getString(R.string.activity_list_topbar_search_result,
				""));

		validateBottomLine(R.layout.activity_list_bottombar_one_button);
		Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);
		button.setText(R.string.activity_list_bottombar_search_start);

		// 初期状態は空のリストを表示する
		ArrayList<StorageEntry> list = new ArrayList<StorageEntry>();

		// The current-info area stays disabled for the whole screen; startSearch and the result
		// handler change only the top and bottom lines.
		updateList(Constants.StorageType.CURRENT_CLOUD,
				Constants.ListType.NORMAL, list, false);
		setClickableCurrentInfo(false, Constants.StorageType.CURRENT_CLOUD);
	}

	/**
	 * 下部ボタンのクリック処理
	 * 
	 * @param view
	 *            クリックされたビュー
	 */
	public void onClickBottombar(View view) {
		int id = view.getId();

		switch (id) {
		case R.id.activity_list_bottombar_one_button:
			// The folder choice comes back through onActivityResult with
			// Constants.RequestCode.SEARCH_SELECT.
			BaseSelectListActivity.startSelectList(this,
					SearchSelectActivity.class, CLOUD_TOP,
					Constants.RequestCode.SEARCH_SELECT);
			break;
		default:
			break;
		}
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

		// Dismissing the failure notice resets the screen to its starting state: no folder, no
		// keyword, empty header, folder label and list.
		if (Constants.Tags.DIALOG_NOTIFY_SEARCH_FAILED.toString().equals(tag)) {
			mDestFoler = null;
			mKeyword = null;
			TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);
			textView.setText(getString(
					R.string.activity_list_topbar_search_result, ""));
			textView = (TextView) findViewById(R.id.activity_list_current_info_folder);
			textView.setText("");
			ArrayList<StorageEntry> list = new ArrayList<StorageEntry>();
			updateList(getListFragment().getStorageType(),
					getListFragment().getListType(), list,
					false);
		}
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
		if (Constants.Tags.DIALOG_EDIT_NAME_SEARCH.toString().equals(tag)) {
			// The keyword is kept so the result handler can show it in the header.
			mKeyword = fileName;

			startSearch(mKeyword, mDestFoler);
		}

		super.onEditNameDialogClicked(tag, se, fileName);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseActivity.EditNameDialogCallbacks
	 * #onEditNameDialogCancelled(java.lang.String,
	 * com.ixvano.android.sample.cloudstorageservice.StorageEntry)
	 */
	@Override
	public void onEditNameDialogCancelled(String tag, StorageEntry se) {
		super.onEditNameDialogCancelled(tag, se);

		// Clearing the folder means a new search must start again from the folder picker.
		mDestFoler = null;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		if (Constants.RequestCode.SEARCH_SELECT.ordinal() == requestCode) {
			// resultCode is read as an ordinal of Constants.KeyValues; results for other request
			// codes are ignored and not passed to the base class.
			Constants.KeyValues resultValue = Constants.KeyValues.values()[resultCode];
			switch (resultValue) {
			case SELECT_OK:
				mDestFoler = BaseSelectListActivity
						.getSelectedDestination(result);

				// The keyword dialog starts empty and has no entry attached; its confirmation
				// comes back through onEditNameDialogClicked.
				showEditNameDialog(Constants.Tags.DIALOG_EDIT_NAME_SEARCH,
						getString(R.string.dialog_title_label_search),
						getString(R.string.dialog_input_hint_search), new String(""),
						null);
				break;
			case SELECT_NG:
				showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
						getString(R.string.dialog_title_label_search),
						getString(R.string.dialog_message_search_select_failed));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 検索処理の開始に用いるメソッド
	 * 
	 * @param keyword
	 *            検索キーワード
	 * @param destFolder
	 *            検索対象のフォルダ
	 */
	protected void startSearch(String keyword, StorageEntry destFolder) {
		// A non-null request blocks a second search until the current one reports back.
		if (mRequestSearch == null) {
			showProgressDialog(Constants.Tags.DIALOG_PROGRESS_SEARCH,
					getString(R.string.dialog_title_label_searching),
					getString(R.string.dialog_message_please_wait),
					getString(R.string.dialog_title_label_search),
					getString(R.string.dialog_message_cancelling),
					new ProgressDialogCanceller() {
						@Override
						public void doCancel(Constants.Tags tag) {
							if (Constants.Tags.DIALOG_PROGRESS_SEARCH
									.toString().equals(tag.toString())
									&& mRequestSearch != null) {
								ServiceInterface
										.cancel(getApplicationContext(),
												getHandler(),
												Constants.RequestId.CANCEL_SEARCH
														.ordinal(),
												mRequestSearch);
							}
						}
					});
			// destFolder must not be null here, because its StorageData is passed as the search
			// scope.
			mRequestSearch = ServiceInterface
					.searchCloudStorageFile(getApplicationContext(),
							getHandler(), Constants.RequestId.SEARCH.ordinal(),
							keyword, destFolder.getStorageData());
			// The top and bottom lines stay disabled until the result arrives.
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
		int apiId = msg.what;

		// 211: ファイル検索APIの結果
		if (apiId == 211
				&& msg.arg2 == Constants.RequestId.SEARCH.ordinal()) {
			String message = null;
			Constants.Tags failedType = Constants.Tags.DIALOG_NOTIFY_SEARCH_FAILED;
			boolean isUpdateList = false;

			// For example, arg1 0 fills the list, -5 shows the cancelled message, -416 shows the
			// search-limit message with the limit tag, and any other value such as -3 shows the
			// error message with that code.
			switch (msg.arg1) {
			case 0:
				message = getString(R.string.dialog_message_success);
				isUpdateList = true;
				break;
			case -5:
				message = getString(R.string.dialog_message_cancelled);
				break;
			case -416:
				message = getString(R.string.dialog_message_search_limit);
				failedType = Constants.Tags.DIALOG_NOTIFY_SEARCH_LIMIT;
				break;
			default:
				message = getString(R.string.dialog_message_error_with_error_code,
						msg.arg1);
				break;
			}

			setClickableTopLine(true,
					getListFragment().getStorageType());
			setClickableBottomLine(true,
					getListFragment().getStorageType());

			// The progress dialog is closed and the request cleared for every result, so a new
			// search can start.
			dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_SEARCH);
			mRequestSearch = null;

			if (isUpdateList) {
				if (Constants.Tags.DIALOG_NOTIFY_SEARCH_LIMIT.toString()
						.equals(failedType)) {
					showNotifyDialog(failedType,
							getString(R.string.dialog_title_label_search),
							message);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.toast_message_success_search,
							Toast.LENGTH_SHORT).show();
				}

				Constants.StorageType type = getListFragment().getStorageType();
				TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);
				TextView folder = (TextView) findViewById(R.id.activity_list_current_info_folder);
				textView.setText(getString(R.string.activity_list_topbar_search_result, mKeyword));
				folder.setText(mDestFoler.getStorageData().getFileName(type.getType()));
				List<StorageEntry> list = new ArrayList<StorageEntry>();

				// On success msg.obj is read as a StorageData array, and each item is wrapped so
				// the list adapter receives StorageEntry objects.
				for (StorageData storageData : (StorageData[]) msg.obj) {
					list.add(new StorageEntry(storageData));
				}
				updateList(type, getListFragment().getListType(), list, false);
			} else {
				showNotifyDialog(failedType,
						getString(R.string.dialog_title_label_search), message);
			}
		} else {
			super.onCloudStorageSdkResult(msg);
		}
	}

	/*
	 * (非 JavaDoc)
	 * 
	 * @see com.ixvano.android.sample.cloudstorageservice.BaseActivity#
	 * setClickableBottomLine(boolean,
	 * com.ixvano.android.sample.cloudstorageservice.Constants.StorageType)
	 */
	@Override
	public void setClickableBottomLine(boolean enable, Constants.StorageType storageType) {
		// The single search button is switched along with the base class's bottom-line handling,
		// so it cannot start a second selection while a search runs.
		Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);

		button.setEnabled(enable);

		super.setClickableBottomLine(enable, storageType);
	}
}
