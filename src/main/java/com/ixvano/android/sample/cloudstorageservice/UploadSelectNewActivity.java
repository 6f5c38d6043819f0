/*
 * Sets up the shared select-list screen for a new upload in two steps: pick source files on the
 * device, then a destination in the cloud. Each override switches on the current SelectMode and
 * gives the entry kind, the storage and the top-bar label for that step. Any mode not named falls
 * back to the defaults each switch sets.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

public class UploadSelectNewActivity extends BaseSelectListActivity {

    @Override
    protected SelectEntry getSelectEntry(final SelectMode current) {

        // Only the source step asks for FILE entries; the destination step and any other mode give
        // INVALID.
        SelectEntry entry;
        switch (current) {
            case SELECT_SOURCE:
                entry = SelectEntry.FILE;
                break;
            case SELECT_DESTINATION:
                entry = SelectEntry.INVALID;
                break;
            default:
                entry = SelectEntry.INVALID;
                break;
        }
        return entry;
    }

    @Override
    protected SelectStorage getSelectStorage(final SelectMode current) {

        // The source is device storage and the destination is cloud storage; an unexpected mode
        // falls back to DEVICE.
        SelectStorage storage;
        switch (current) {
            case SELECT_SOURCE:
                storage = SelectStorage.DEVICE;
                break;
            case SELECT_DESTINATION:
                storage = SelectStorage.CLOUD;
                break;
            default:
                storage = SelectStorage.DEVICE;
                break;
        }
        return storage;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_label_upload);
    }

    /**
     * Runs the base setup first, then shows the source-files label for SELECT_SOURCE and the
     * folder label for the destination and any other mode.
     */
    @Override
    protected void setTopLine(final SelectMode current) {
        super.setTopLine(current);

        TextView textView = (TextView) findViewById(R.id.activity_list_topbar_black_line);
        switch (current) {
            case SELECT_SOURCE:
                textView.setText(R.string.activity_list_topbar_upload_select_source_files);
                break;
            case SELECT_DESTINATION:
                textView.setText(R.string.activity_list_topbar_upload_select_source_folder);
                break;
            default:
                textView.setText(R.string.activity_list_topbar_upload_select_source_folder);
                break;
        }
    }
}
