/*
 * Sets up the shared selection screen for downloads as a two-step flow: files are picked from
 * cloud storage, then a destination folder on the device. The base class asks these methods for
 * the first mode, for the moves forward and back, for what each mode selects, and for which
 * storage it reads. Any mode outside the two steps maps to INVALID, or to DEVICE when the question
 * is storage.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.widget.TextView;

import jp.co.gartelor.takami.databox.R;

/**
 * ダウンロードのリスト選択画面
 */
public class DownloadSelectActivity extends BaseSelectListActivity {
    /**
     * 開始時のモードを取得
     */
    @Override
    protected SelectMode getFirstMode() {
        return SelectMode.SELECT_SOURCE;
    }

    /**
     * 現在選択中のモードから、次に動作するモードを取得。
     *
     * @param current 現在のモード
     */
    @Override
    protected SelectMode getNextMode(SelectMode current) {
        SelectMode nextMode;

        //現在のモードに応じて処理を分岐
        switch (current) {
            //[SELECT_SOURCE]ダウンロード対象ファイルの選択処理
            case SELECT_SOURCE:
                // Choosing files leads on to choosing the destination. SELECT_DESTINATION, the
                // last step, has no next mode.
                nextMode = SelectMode.SELECT_DESTINATION; //ダウンロード保存先の選択に移行
                break;
            //それ以外
            default:
                nextMode = SelectMode.INVALID;
                break;
        }

        //次のモードを返す
        return nextMode;
    }

    /**
     * 現在選択中のモードから、前に動作していたモードを取得
     *
     * @param current 現在のモード
     */
    @Override
    protected SelectMode getPrevMode(SelectMode current) {
        SelectMode prevMode;

        //現在のモードに応じて処理を分岐
        switch (current) {
            //[SELECT_DESTINATION]保存フォルダの選択処理
            case SELECT_DESTINATION:
                // Only the destination step can go back; SELECT_SOURCE is the first step.
                prevMode = SelectMode.SELECT_SOURCE; //ダウンロード対象ファイルの選択に戻る
                break;
            //それ以外
            default:
                prevMode = SelectMode.INVALID;
                break;
        }

        //前のモードを返す
        return prevMode;
    }

    /**
     * 本モードで選択されるものが、ファイルかフォルダか
     *
     * @param current 現在のモード
     */
    @Override
    protected SelectEntry getSelectEntry(SelectMode current) {
        SelectEntry selected;

        //現在のモードに応じて処理を分岐
        switch (current) {
            //[SELECT_SOURCE]ダウンロード対象ファイルの選択処理
            case SELECT_SOURCE:
                // Only the source step names FILE. The destination step falls through to INVALID
                // here.
                selected = SelectEntry.FILE;
                break;
            default:
                selected = SelectEntry.INVALID;
                break;
        }

        return selected;
    }

    /**
     * 本モードで選択する対象が、クラウドかデバイスか
     *
     * @param current 現在のモード
     */
    @Override
    protected SelectStorage getSelectStorage(SelectMode current) {
        SelectStorage selected;

        //現在のモードに応じて処理を分岐
        switch (current) {
            //[SELECT_SOURCE]ダウンロード対象ファイルの選択処理
            case SELECT_SOURCE:
                selected = SelectStorage.CLOUD;
                break;
            default:
                // Every mode other than SELECT_SOURCE, the destination step included, reads the
                // device.
                selected = SelectStorage.DEVICE;
                break;
        }

        return selected;
    }

    /**
     * ダイアログの題名を渡す
     */
    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_label_download);
    }

    /**
     * Topラインの表示を設定。
     * モードに応じてTopラインの文言を設定する。
     *
     * @param current 現在のモード
     */
    @Override
    protected void setTopLine(SelectMode current) {
        //親メソッドを実行
        super.setTopLine(current);

        //Topラインの文言の設定
        TextView topBlackLineText = (TextView) findViewById(R.id.activity_list_topbar_black_line);
        switch (current) {
            //[SELECT_DESTINATION]保存フォルダの選択処理
            case SELECT_DESTINATION:
                //保存フォルダ選択中の場合の文言を設定
                topBlackLineText.setText(R.string.activity_list_topbar_download_select_destination_folder);
                break;
            default:
                //[SELECT_SOURCE]ダウンロード対象ファイルの選択処理
                //ファイル選択中の場合の文言を設定
                topBlackLineText.setText(R.string.activity_list_topbar_download_select_source_files);
                break;
        }
    }
}
