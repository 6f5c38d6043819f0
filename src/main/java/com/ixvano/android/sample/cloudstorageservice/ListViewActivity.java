/*
 * Cloud file list screen: it installs a one-button bottom bar labelled as a refresh control and
 * shows the list starting at CLOUD_TOP. That button reloads the folder currently shown (mCurrent)
 * with the list fragment's current storage and list types. Its setClickableBottomLine override
 * enables or disables the same button before the base handling.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.gartelor.takami.databox.R;

/**
 * ファイル一覧画面のActivityクラスです。
 * BaseListActivityを継承し、共通の処理を行います。
 */
public class ListViewActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the button lookup below, which expects the id from this one-button
        // layout.
        validateBottomLine(R.layout.activity_list_bottombar_one_button);

        // 「最新に更新」ボタンを生成
        Button button = (Button) findViewById(R.id.activity_list_bottombar_one_button);
        button.setText(R.string.activity_list_bottombar_list_view_update_latest);

        // リストを表示
        updateList(CLOUD_TOP, Constants.StorageType.CURRENT_CLOUD,
                Constants.ListType.NORMAL, false, true);
    }

    /**
     * 下部バーのボタンが押されたときの処理を行います。
     *
     * @param v 押されたView
     */
    public void onClickBottombar(View v) {

        // A refresh differs from the initial load in keeping the current folder and the fragment's
        // types and in passing true as the fourth argument.
        int viewId = v.getId();
        if (viewId == R.id.activity_list_bottombar_one_button) {

            // 「最新に更新」ボタンを選択した場合
            updateList(mCurrent, getListFragment().getStorageType(),
                    getListFragment().getListType(), true, true);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ixvano.android.sample.cloudstorageservice.BaseListActivity#setClickableBottomLine
     * (boolean, com.ixvano.android.sample.cloudstorageservice.Constants.StorageType)
     */
    @Override
    public void setClickableBottomLine(boolean clickable, Constants.StorageType storageType) {
        // 一旦対象ボタンを取得
        Button updateToLatest = (Button) findViewById(R.id.activity_list_bottombar_one_button);

        // 設定を適用
        updateToLatest.setEnabled(clickable);

        // 親クラスの処理を実行
        super.setClickableBottomLine(clickable, storageType);
    }
}
