/*
 * Sets up the shared select-list screen for a single-step pick of files that were downloaded to
 * the device, as upload sources. The mode methods allow only the source step, with no step before
 * or after it. That step lists files from downloaded device storage and shows the upload dialog
 * title.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

public class UploadSelectDownloadedActivity extends BaseSelectListActivity {

    @Override
    protected SelectMode getFirstMode() {
        return SelectMode.SELECT_SOURCE;
    }

    /**
     * INVALID here and in getPrevMode means no other step can be reached from the source step.
     */
    @Override
    protected SelectMode getNextMode(final SelectMode current) {
        return SelectMode.INVALID;
    }

    @Override
    protected SelectMode getPrevMode(final SelectMode current) {
        return SelectMode.INVALID;
    }

    @Override
    protected SelectEntry getSelectEntry(final SelectMode current) {

        SelectEntry entry;
        switch (current) {
            case SELECT_SOURCE:
                entry = SelectEntry.FILE;
                break;
            default:
                entry = SelectEntry.INVALID;
                break;
        }
        return entry;
    }

    /**
     * The storage does not depend on the mode, so every step shows downloaded device storage.
     */
    @Override
    protected SelectStorage getSelectStorage(final SelectMode current) {
        return SelectStorage.DEVICE_DOWNLOADED;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_label_upload);
    }

    /**
     * The base class sets up the top bar first; this then replaces the black-line text with the
     * source-files label, whatever the mode.
     */
    @Override
    protected void setTopLine(final SelectMode current) {
        super.setTopLine(current);

        TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);
        textView.setText(R.string.activity_list_topbar_upload_select_source_files);
    }
}
