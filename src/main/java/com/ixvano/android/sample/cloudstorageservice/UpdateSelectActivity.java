/*
 * Runs a two-stage selection for the update flow: from NORMAL the next stage is SELECT_SOURCE,
 * where files are the selectable entries, and every other stage maps to INVALID for both the next
 * stage and the entry kind. The top bar shows a source-files label in SELECT_SOURCE and a
 * source-folder label in every other stage.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * おまかせ更新・自動更新選択アクティビティクラスです。
 *
 * <p>ユーザ操作のステージを管理し、選択アイテムめ編集などを行います。</p>
 */
public class UpdateSelectActivity extends BaseSelectListActivity {

    // ========================================================================
    // abstractメソッド
    // ========================================================================

    @Override
    protected SelectMode getNextMode(SelectMode current) {

        SelectMode nextMode = SelectMode.INVALID;

        switch (current) {
            case NORMAL:
                nextMode = SelectMode.SELECT_SOURCE;
                break;
            default:
                break;
        }

        return nextMode;
    }

    @Override
    protected SelectEntry getSelectEntry(SelectMode current) {

        SelectEntry selectEntry = SelectEntry.INVALID;

        switch (current) {
            case SELECT_SOURCE:
                selectEntry = SelectEntry.FILE;
                break;
            default:
                break;
        }

        return selectEntry;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_label_update);
    }

    @Override
    protected void setTopLine(SelectMode current) {
        super.setTopLine(current);

        // Runs after the base class has set up the top line, so the text set here replaces
        // whatever the base wrote; it needs this view in the current layout, because findViewById
        // returns null otherwise.
        TextView tv = (TextView) findViewById(R.id.activity_list_topbar_black_line);

        switch (current) {
            case SELECT_SOURCE:
                tv.setText(R.string.activity_list_topbar_update_select_source_files);
                break;
            default:
                tv.setText(R.string.activity_list_topbar_update_select_source_folder);
                break;
        }
    }
}
