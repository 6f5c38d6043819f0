/*
 * Defines the two-step selection flow for copying: the first step picks source files, the next
 * picks a destination folder, and the top line text follows the current step. The base select list
 * activity asks the first, next and previous mode hooks to move between steps.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * <p/>
 * ストレージ内のファイル一覧から、選択を行うためのActivityクラス
 * </p>
 */
public class CopySelectActivity extends BaseSelectListActivity
{
    @Override
    protected SelectMode getFirstMode()
    {
        return SelectMode.SELECT_SOURCE;
    }

    @Override
    protected SelectMode getNextMode(SelectMode current)
    {
        SelectMode ret;
        // From SELECT_SOURCE the flow moves forward to SELECT_DESTINATION; any other mode,
        // including the destination step itself, has no next step and yields INVALID.
        switch(current)
        {
            case SELECT_SOURCE:
                ret = SelectMode.SELECT_DESTINATION;
                break;

            default:
                ret = SelectMode.INVALID;
                break;
        }

        return ret;
    }

    @Override
    protected SelectMode getPrevMode(SelectMode current)
    {
        SelectMode ret;
        // Only SELECT_DESTINATION can step back, to SELECT_SOURCE; every other mode yields
        // INVALID.
        switch(current)
        {
            case SELECT_DESTINATION:
                ret = SelectMode.SELECT_SOURCE;
                break;

            default:
                ret = SelectMode.INVALID;
                break;
        }

        return ret;
    }

    @Override
    protected String getDialogTitle()
    {
        return getString(R.string.dialog_title_label_copy);
    }

    @Override
    protected void setTopLine(SelectMode current)
    {
        // The base text is set first so that the copy wording below replaces it; every mode other
        // than SELECT_DESTINATION gets the source-files wording.
        super.setTopLine(current);

        TextView topline = (TextView)findViewById(R.id.activity_list_topbar_black_line);

        switch(current)
        {
            case SELECT_DESTINATION:
                topline.setText(R.string.activity_list_topbar_copy_select_destination_folder);
                break;

            default:
                topline.setText(R.string.activity_list_topbar_copy_select_source_files);
                break;
        }
    }
}
