/*
 * Sets up the folder picker used by the search screen as a one-step selection. It starts in
 * SELECT_DESTINATION, and both getNextMode and getPrevMode return INVALID for every mode, so there
 * is no step after or before the folder choice. It supplies the search dialog title and labels the
 * top bar for choosing the destination folder; the base class returns the selection to the caller.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * 検索時の対象フォルダ選択画面用アクティビティクラス
 */
public class SearchSelectActivity extends BaseSelectListActivity {

	/*
	 * (非 JavaDoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseSelectListActivity
	 * #getFirstMode()
	 */
	@Override
	protected SelectMode getFirstMode() {
		return SelectMode.SELECT_DESTINATION;
	}

	/*
	 * (非 JavaDoc)
	 * 
	 * @see com.ixvano.android.sample.cloudstorageservice.
	 * BaseSelectListActivity#getNextMode(com.ixvano.android
	 * .sample.cloudstorageservice.BaseSelectListActivity.SelectMode)
	 */
	@Override
	protected SelectMode getNextMode(SelectMode mode) {
		// No mode has a next step, so selection ends after the folder is chosen.
		SelectMode result = SelectMode.INVALID;

		switch (mode) {
		case SELECT_DESTINATION:
			break;
		default:
			break;
		}
		return result;
	}

	/*
	 * (非 JavaDoc)
	 * 
	 * @see com.ixvano.android.sample.cloudstorageservice.
	 * BaseSelectListActivity#getPrevMode(com.ixvano.android
	 * .sample.cloudstorageservice.BaseSelectListActivity.SelectMode)
	 */
	@Override
	protected SelectMode getPrevMode(SelectMode mode) {
		// No mode has a previous step either.
		SelectMode result = SelectMode.INVALID;

		switch (mode) {
		case SELECT_DESTINATION:
			break;
		default:
			break;
		}
		return result;
	}

	/*
	 * (非 JavaDoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseSelectListActivity
	 * #getDialogTitle()
	 */
	@Override
	protected String getDialogTitle() {
		return getString(R.string.dialog_title_label_search);
	}

	/*
	 * (非 JavaDoc)
	 * 
	 * @see
	 * com.ixvano.android.sample.cloudstorageservice.BaseSelectListActivity
	 * #setTopLine(
	 * com.ixvano.android.sample.cloudstorageservice.BaseSelectListActivity
	 * .SelectMode)
	 */
	@Override
	protected void setTopLine(SelectMode mode) {
		super.setTopLine(mode);

		// The base class sets up the top line first, and this only replaces its text for the
		// destination step.
		TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);

		switch (mode) {
		case SELECT_DESTINATION:
			textView.setText(R.string.activity_list_topbar_search_select_destination_folder);
			break;
		default:
			break;
		}
	}
}
