/*
 * Device file list screen: it shows the list starting at DEVICE_TOP, or, when no device storage
 * root has been set, shows a short toast and closes.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.widget.Toast;

import jp.co.gartelor.takami.databox.R;

/**
 * 端末ファイル一覧画面のActivityクラスです。
 * BaseListActivityを継承し、共通の処理を行います。
 */
public class ListViewDeviceActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEVICE_TOP == null) {
            // 端末のストレージが取得できていない場合は終了
            Toast.makeText(getApplicationContext(),
                    R.string.toast_message_no_device_storage,
                    Toast.LENGTH_SHORT).show();
            finish();
            // finish() does not end onCreate, so this return keeps updateList from being called
            // with a null root.
            return;
        }

        // リストを表示
        updateList(DEVICE_TOP, Constants.StorageType.CURRENT_DEVICE, Constants.ListType.NORMAL, false, true);
    }
}
