/*
 * Runs a three-step picker on top of the list screen: NORMAL (choose a source folder),
 * SELECT_SOURCE (tick files in it) and SELECT_DESTINATION (choose a target folder). Bottom-bar
 * clicks call setNextMode or setPrevMode. These map the current mode through getNextMode or
 * getPrevMode and pass the result to setMode, which rebuilds the top and bottom bars and reloads
 * the list. Moving past SELECT_DESTINATION returns the saved source list and destination to the
 * caller. Moving back past NORMAL finishes with a cancel result, and a failure finishes with NG.
 * Callers start the screen with startSelectList and read the answer with getSelectedSource and
 * getSelectedDestination.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * ソースとなるファイルと出力先の
 * フォルダを選択するActivity.<br>
 * 注意) 本Activityの表示は BaseListActivity にも依存している
 */
public class BaseSelectListActivity extends BaseListActivity {
	/**
	 * Screen modes in step order; INVALID is what getNextMode and getPrevMode return when there is
	 * no further step, and setNextMode and setPrevMode treat it as the signal to finish.
	 */
	protected enum SelectMode {
		/** ファイル選択の各種モード */
		NORMAL,
		SELECT_SOURCE,
		SELECT_DESTINATION,
		INVALID
	}

	/**
	 * cnvListTypeFrom turns these into list types: FOLDER_FILE gives SELECT_ALL, FOLDER and FILE
	 * get their own types, and INVALID gives the plain NORMAL list.
	 */
	protected enum SelectEntry {
		/** ファイル選択におけるエントリーの表示モード */
		FOLDER_FILE,
		FOLDER,
		FILE,
		INVALID
	}

	/**
	 * Which storage a mode browses; cnvStorageTypeFrom turns it into the list's storage type, and
	 * cnvTopEntryFrom turns it into the starting entry of the destination step.
	 */
	protected enum SelectStorage {
		CLOUD,
		DEVICE,
		DEVICE_DOWNLOADED
	}

	/**
	 * 各画面モードに応じたアイテム選択モード設定
	 */
	protected SelectMode mMode = SelectMode.INVALID;

	/**
	 * Folder to reopen when the user cancels the following step; it is set by the "selected" click
	 * in both the folder step and the file step.
	 */
	private StorageEntry mBackFoler = null;
	/**
	 * Entries ticked in the file step; both cancel buttons empty it, so an abandoned choice is not
	 * returned later.
	 */
	private List<StorageEntry> mSourceList = new ArrayList<StorageEntry>();
	/**
	 * Folder chosen in the destination step, returned together with mSourceList.
	 */
	private StorageEntry mDestination = null;
	
	/**
	 * The request code is the ordinal of the given enum, so the caller's onActivityResult must
	 * compare against requestCode.ordinal(); the starting entry travels in a nested bundle that
	 * onCreate unpacks.
	 */
	public static void startSelectList(Activity activity, Class<?> startClass, StorageEntry se, Constants.RequestCode requestCode) {
		Intent intent = new Intent(activity.getApplicationContext(), startClass);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Constants.Keys.SOURCE_ENTRY.toString(), se);
		intent.putExtra(Constants.Keys.FIRST_ENTRY.toString(), bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, requestCode.ordinal());		
	}
	
	/**
	 * Returns null instead of throwing when the intent, its bundle or the cast is missing or
	 * wrong, because every exception is swallowed; setNextMode stores the list under SOURCE_ENTRY.
	 */
	public static List<StorageEntry> getSelectedSource(Intent result) {
		List<StorageEntry> seList = null;
		try {
			Bundle bundle = result.getBundleExtra(Constants.Keys.SELECTED_RESULT.toString());
			seList = (List<StorageEntry>)bundle.getSerializable(Constants.Keys.SOURCE_ENTRY.toString());
		} catch(Exception e) {
		}		
		return seList;
	}
	
	/**
	 * Like getSelectedSource, it returns null on any failure, but it reads the DESTINATION_ENTRY
	 * value.
	 */
	public static StorageEntry getSelectedDestination(Intent result) {
		StorageEntry se = null;
		try {
			Bundle bundle = result.getBundleExtra(Constants.Keys.SELECTED_RESULT.toString());
			se = (StorageEntry)bundle.getSerializable(Constants.Keys.DESTINATION_ENTRY.toString());			
		} catch(Exception e) {
		}
		return se;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Presets the result, so leaving by back or through setPrevMode reports SELECT_CANCEL
		// unless a later step overwrites it.
		setResult(Constants.KeyValues.SELECT_CANCEL.ordinal());
		
		Intent intent = getIntent();
		try {
			Bundle bundle = intent.getBundleExtra(Constants.Keys.FIRST_ENTRY.toString());
			StorageEntry firstEntry = (StorageEntry)bundle.getSerializable(Constants.Keys.SOURCE_ENTRY.toString());	
			setMode(getFirstMode(), firstEntry);
		} catch(Exception e) {
			// Any failure while unpacking the start entry, such as a missing bundle or a wrong
			// type, ends the screen with SELECT_NG.
			setResult(Constants.KeyValues.SELECT_NG.ordinal());
			finish();
		}
	}

	/**
	 * Dispatches on the button id; each id belongs to the bar that setBottomLine inflates for one
	 * mode.
	 */
	public void onClickBottombar(View v) {
		int viewId = v.getId();
		if (viewId == R.id.activity_list_bottombar_select_source_folder_cancel_button) {
			setPrevMode(mBackFoler);
		}
		else if (viewId == R.id.activity_list_bottombar_select_source_folder_selected_button) {
			// Remembers this folder so that cancelling the file step returns here; the file step
			// then opens the same folder.
			mBackFoler = mCurrent;
			setNextMode(mCurrent);
		}
		else if (viewId == R.id.activity_list_bottombar_select_source_files_cancel_button) {
			mSourceList.clear();
			setPrevMode(mBackFoler);
		}
		else if (viewId == R.id.activity_list_bottombar_select_source_files_uncheck_all_button) {
			getListFragment().uncheckAllItems();
		}
		else if (viewId == R.id.activity_list_bottombar_select_source_files_check_all_button) {
			getListFragment().checkAllItems();
		}
		else if (viewId == R.id.activity_list_bottombar_select_source_files_selected_button) {
			// Example: with nothing ticked the count is 0, so a notice is shown instead of moving
			// on.
			final int numOfSelect = getListFragment().getSelectedItems().size();
			if (numOfSelect > 0) {
				mBackFoler = mCurrent;
				mSourceList = getListFragment().getSelectedItems();
				// The destination step starts at the top entry of the storage chosen for the next
				// mode, not at the current folder; with getSelectStorage as defined here that
				// entry is CLOUD_TOP.
				setNextMode(cnvTopEntryFrom(getSelectStorage(getNextMode(mMode))));
			} else {
				showNotifyDialog(Constants.Tags.DIALOG_NOTIFY, getDialogTitle(), getString(R.string.dialog_message_no_item));
			}
		}
		else if (viewId == R.id.activity_list_bottombar_select_destination_folder_cancel_button) {
			mSourceList.clear();
			setPrevMode(mBackFoler);
		}
		else if (viewId == R.id.activity_list_bottombar_select_destination_folder_selected_button) {
			// From SELECT_DESTINATION, setNextMode yields INVALID, so this click ends the activity
			// with SELECT_OK and the collected result.
			mDestination = mCurrent;
			setNextMode(mCurrent);
		}
	}

	@Override
	public void onNotifyDialogClicked(String tag) {
		super.onNotifyDialogClicked(tag);
		// A failed list load leaves nothing to pick from, so acknowledging that notice ends the
		// screen with SELECT_NG.
		if (Constants.Tags.DIALOG_NOTIFY_FAILED_LIST_VIEW.toString().equals(tag)) {
			setResult(Constants.KeyValues.SELECT_NG.ordinal());
			finish();
		}
	}

	@Override
	public void setClickableBottomLine(boolean clickable, Constants.StorageType storageType) {
		// Enables the buttons of the bar that setBottomLine inflates for the same mode, so the two
		// switches must stay in step or findViewById returns null; default covers NORMAL and
		// INVALID.
		switch(mMode) {
		case SELECT_SOURCE:
			{
				Button cancelButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_files_cancel_button);
				cancelButton.setEnabled(clickable);
				Button selectedButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_files_selected_button);
				selectedButton.setEnabled(clickable);
				Button uncheckAllButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_files_uncheck_all_button);
				uncheckAllButton.setEnabled(clickable);
				Button checkAllButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_files_check_all_button);
				checkAllButton.setEnabled(clickable);				
			}
			break;
		case SELECT_DESTINATION:
			{
				Button cancelButton = (Button)findViewById(R.id.activity_list_bottombar_select_destination_folder_cancel_button);
				cancelButton.setEnabled(clickable);
				Button selectedButton = (Button)findViewById(R.id.activity_list_bottombar_select_destination_folder_selected_button);
				selectedButton.setEnabled(clickable);
			}
			break;
		default:
			{
				Button cancelButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_folder_cancel_button);
				cancelButton.setEnabled(clickable);
				Button selectedButton = (Button)findViewById(R.id.activity_list_bottombar_select_source_folder_selected_button);
				selectedButton.setEnabled(clickable);				
			}
			break;
		}
		super.setClickableBottomLine(clickable, storageType);
	}
	
	protected SelectMode getFirstMode() { return SelectMode.NORMAL; }
	/**
	 * Forward order is NORMAL, SELECT_SOURCE, SELECT_DESTINATION, then INVALID; for example, from
	 * SELECT_SOURCE the next mode is SELECT_DESTINATION.
	 */
	protected SelectMode getNextMode(SelectMode current) {
		SelectMode nextMode;
		switch(current) {
		case NORMAL:
			nextMode = SelectMode.SELECT_SOURCE;
			break;
		case SELECT_SOURCE:
			nextMode = SelectMode.SELECT_DESTINATION;
			break;
		default:
			nextMode = SelectMode.INVALID;
			break;
		}
		return nextMode;		
	}
	/**
	 * Reverse order; from NORMAL it returns INVALID, which setPrevMode turns into finishing the
	 * screen.
	 */
	protected SelectMode getPrevMode(SelectMode current) {
		SelectMode prevMode;
		switch(current) {
		case SELECT_SOURCE:
			prevMode = SelectMode.NORMAL;
			break;
		case SELECT_DESTINATION:
			prevMode = SelectMode.SELECT_SOURCE;
			break;
		default:
			prevMode = SelectMode.INVALID;
			break;
		}
		return prevMode;		
	}
	/**
	 * Only SELECT_SOURCE shows the checkable folder-and-file list; every other mode maps to
	 * INVALID and so to the plain list type.
	 */
	protected SelectEntry getSelectEntry(SelectMode current) {
		SelectEntry entry;
		switch(current) {
		case SELECT_DESTINATION:
			entry = SelectEntry.INVALID;
			break;
		case SELECT_SOURCE:
			entry = SelectEntry.FOLDER_FILE;
			break;
		default:
			entry = SelectEntry.INVALID;
			break;
		}
		return entry;		
	}
	/**
	 * Returns CLOUD for every mode.
	 */
	protected SelectStorage getSelectStorage(SelectMode current) {
		SelectStorage storage;
		switch(current) {
		}
		storage = SelectStorage.CLOUD;
		
		return storage;	
	}
	
	/**
	 * Title of the notice shown when the file step is confirmed with nothing ticked.
	 */
	protected String getDialogTitle() {
		return new String("");
	}
	
	/**
	 * 上部ラインを設定する
	 * @param current
	 */
	protected void setTopLine(BaseSelectListActivity.SelectMode current) {
		invalidateTopLine();
		validateTopLine(R.layout.activity_list_topbar_black_line);
	}
	
	/**
	 * 下部ラインを設定する
	 * @param current
	 */
	protected void setBottomLine(BaseSelectListActivity.SelectMode current) {
		// Each mode gets its own bar layout; NORMAL and any other mode fall through to the
		// source-folder bar.
		invalidateBottomLine();
		switch(current) {
		case SELECT_DESTINATION:
			validateBottomLine(R.layout.activity_list_bottombar_select_destination_folder);
			break;
		case SELECT_SOURCE:
			validateBottomLine(R.layout.activity_list_bottombar_select_source_files);
			break;
		default:
			validateBottomLine(R.layout.activity_list_bottombar_select_source_folder);
			break;
		}
	}
	
	private Constants.StorageType cnvStorageTypeFrom(SelectStorage storage) {
		Constants.StorageType storageType;
		switch(storage) {
		case CLOUD:
			storageType = Constants.StorageType.CURRENT_CLOUD;
			break;
		case DEVICE_DOWNLOADED:
			storageType = Constants.StorageType.DOWNLOADED_UPDATE;
			break;
		default:
			storageType = Constants.StorageType.CURRENT_DEVICE;
			break;
		}
		return storageType;
	}
	
	private StorageEntry cnvTopEntryFrom(SelectStorage storage) {
		StorageEntry storageEntry;
		switch(storage) {
		case CLOUD:
			storageEntry = CLOUD_TOP;
			break;
		default:
			storageEntry = DEVICE_TOP;
			break;
		}		
		return storageEntry;
	}
	
	private Constants.ListType cnvListTypeFrom(SelectEntry entry) {
		Constants.ListType listType;
		switch(entry) {
		case FOLDER_FILE:
			listType = Constants.ListType.SELECT_ALL;
			break;
		case FOLDER:
			listType = Constants.ListType.SELECT_FOLDER;
			break;
		case FILE:
			listType = Constants.ListType.SELECT_FILE;
			break;
		default:
			listType = Constants.ListType.NORMAL;
		}
		return listType;		
	}

	/**
	 * On INVALID, the source list and destination are packed under the keys that getSelectedSource
	 * and getSelectedDestination read, and the activity finishes with SELECT_OK; otherwise the
	 * next mode opens at se.
	 */
	private void setNextMode(StorageEntry se) {
		final SelectMode mode = getNextMode(mMode); 
		if (mode == SelectMode.INVALID) {
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable(Constants.Keys.SOURCE_ENTRY.toString(), (Serializable)mSourceList);
			bundle.putSerializable(Constants.Keys.DESTINATION_ENTRY.toString(), mDestination);			
			i.putExtra(Constants.Keys.SELECTED_RESULT.toString(), bundle);
			setResult(Constants.KeyValues.SELECT_OK.ordinal(), i);
			finish();
		} else {
			setMode(mode, se);
		}
	}
	
	/**
	 * Finishing here keeps the SELECT_CANCEL result set in onCreate.
	 */
	private void setPrevMode(StorageEntry se) {
		final SelectMode mode = getPrevMode(mMode);
		if (mode == SelectMode.INVALID) {
			finish();
		} else {
			setMode(mode, se);
		}		
	}
	
	private void setMode(SelectMode mode, StorageEntry se) {
		// Re-entering the current mode does nothing, so the list is not reloaded.
		if (mMode != mode) {
			invalidateTopLine();
			invalidateBottomLine();
			mMode = mode;
			setTopLine(mMode);
			setBottomLine(mMode);
			
			boolean isFinish = false;
			Constants.StorageType storageType = cnvStorageTypeFrom(getSelectStorage(mMode));
			switch(storageType) {
			case CURRENT_CLOUD:
			case CURRENT_DEVICE:
				// Cloud and device lists need a starting entry; without one the screen shows a
				// toast and finishes, keeping whatever result was set last.
				if (se == null) {
					isFinish = true;
				}
				break;
			default:
				break;
			}
			if (isFinish) {
				Toast.makeText(getApplicationContext(), R.string.toast_message_no_device_storage, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// The list type follows from the new mode; for example, SELECT_SOURCE gives
				// FOLDER_FILE, which gives SELECT_ALL.
				updateList(se, storageType, cnvListTypeFrom(getSelectEntry(mMode)), false, false);
			}
		}		
	}
}
