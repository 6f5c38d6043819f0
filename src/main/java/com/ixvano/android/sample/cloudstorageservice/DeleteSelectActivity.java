/*
 * Configures the selection screen for deletion as a single step: it starts and stays in
 * SELECT_SOURCE, has no next or previous step, and uses delete wording in the dialog title and the
 * top line.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * <p/>
 * ストレージ内のファイル一覧から、選択を行うためのActivityクラス
 * </p>
 */
@SuppressWarnings("unused")
public class DeleteSelectActivity extends BaseSelectListActivity
{

	/**
	 * モードを初期化する
	 * @return SelectMode
	 */
	@Override
	protected SelectMode getFirstMode()
	{
		return SelectMode.SELECT_SOURCE;
	}

	/**
     * モードを移す(削除はSelectSourceのみなので、次に変わるものは無い。)
     *
     * @param mode
     * @return SelectMode.INVALID
     */
	@Override
	protected SelectMode getNextMode(SelectMode mode)
	{
		return SelectMode.INVALID;
	}

    /**
     * モードを戻す(削除はSelectSourceのみなので、戻すことはできない。)
     *
     * @param mode
     * @return SelectMode.INVALID
     */
	@Override
	protected SelectMode getPrevMode(SelectMode mode)
	{
		return SelectMode.INVALID;
	}

	/**
	 * ダイアログのタイトルを返す
	 * @return ダイアログのタイトル
	 */
	@Override
	protected String getDialogTitle()
	{
		return getString(R.string.dialog_title_label_delete);
	}

	/**
     * モードに対応した文言に変わる
     *
     * @param mode
     */
	@Override
	protected void setTopLine(SelectMode mode)
    {
        // The base top-line text is set first and then replaced; the switch has only a default
        // case, so every mode shows the delete-source wording.
        super.setTopLine(mode);

        TextView topline = (TextView)findViewById(R.id.activity_list_topbar_black_line);

        switch(mode)
        {
        default:
        	topline.setText(R.string.activity_list_topbar_delete_select_source_files);
        	break;
        }
    }
}
