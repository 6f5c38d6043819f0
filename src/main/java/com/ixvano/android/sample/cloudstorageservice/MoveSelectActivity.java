package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * Base class for move select list activity
 * 
 * @see BaseSelectListActivity
 * @see MoveDeviceSelectActivity
 */
public class MoveSelectActivity extends BaseSelectListActivity
{
    /**
     * Returns {@link SelectMode}
     * 
     * @see BaseSelectListActivity#getFirstMode()
     */
    @Override
    protected SelectMode getFirstMode()
    {
        return SelectMode.SELECT_SOURCE;
    }
    
    /**
     * Returns next {@link SelectMode}
     * 
     * @see BaseSelectListActivity#getNextMode(SelectMode)
     */
    @Override
    protected SelectMode getNextMode(SelectMode mode)
    {
        // The flow has two steps: source, then destination; any other mode, including the
        // destination, has no next step.
        SelectMode ret = SelectMode.INVALID;
        switch (mode)
        {
            case SELECT_SOURCE:
                ret = SelectMode.SELECT_DESTINATION;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns previous {@link SelectMode}
     * 
     * @see BaseSelectListActivity#getPrevMode(SelectMode)
     */
    @Override
    protected SelectMode getPrevMode(SelectMode mode)
    {
        // Only the destination step can go back; the source step returns INVALID.
        SelectMode ret = SelectMode.INVALID;
        switch (mode)
        {
            case SELECT_DESTINATION:
                ret = SelectMode.SELECT_SOURCE;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns Dialog title
     * 
     * @see BaseSelectListActivity#getDialogTitle()
     */
    @Override
    protected String getDialogTitle()
    {
        return getString(R.string.dialog_title_label_move);
    }

    /**
     * Sets top line
     * 
     * @param current the current mode
     * @see BaseSelectListActivity#setTopLine(SelectMode)
     */
    @Override
    protected void setTopLine(SelectMode current)
    {
        // The base top line is set first, then its text is replaced for this flow.
        super.setTopLine(current);

        TextView topLine = (TextView) findViewById(R.id.activity_list_topbar_black_line);
        switch(current)
        {
            case SELECT_DESTINATION:
                topLine.setText(R.string.activity_list_topbar_move_select_destination_folder);
                break;
            default:
                // Every mode other than the destination, including INVALID, shows the source text.
                topLine.setText(R.string.activity_list_topbar_move_select_source_files);
                break;
        }
    }
}
