package jp.co.gartelor.takami.gridgallery;

/**
 * フラグメントダイアログの種類
 * 
 */
public interface MyFragmentCallbacks {
    /**
     * These match the tags MyYNDialogFragment closes before it shows a new dialog.
     */
    static final String TAG_LOAD = "load";
    static final String TAG_DELETE = "delete";
    /**
     * ダイアログのボタン押下時に選択したアイテムの情報を通知
     * 
     * @param position
     *            , IDを表す
     * @param tag
     *            ,ダイアログのタグを表す
     */
    abstract void onItemSelect(int position, String tag);
}
