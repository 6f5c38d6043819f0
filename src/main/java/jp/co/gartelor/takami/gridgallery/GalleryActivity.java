/*
 * Lists the saved drawings from gallery.db in one grid view that switches between a one-column
 * list and an auto-fit thumbnail grid. The rows are read once in onCreate, and setLayout rebuilds
 * the adapter over the same list whenever the layout changes. A tap opens a yes/no dialog. Its
 * answer comes back through onItemSelect with the position and the dialog tag, and either deletes
 * the row and its two files or returns the chosen file to the caller.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.List;

/**
 * 保存した画像の一覧 (リスト/グリッド)
 * <p>
 * gallery.db の行をサムネイルで表示し、確認ダイアログの後に削除、または選んだ画像のファイルを
 * 呼び出し元に結果として返す
 * </p>
 */
public class GalleryActivity extends SherlockFragmentActivity implements
        MyFragmentCallbacks, AdapterView.OnItemClickListener {
    /**
     * Read once; the positions from the adapter and from the dialogs index this list.
     */
    List<GalleryDBUtils.GalleyData> datas;
    private GridView gridView;
    private ImageAdapter adapter;
    private int layoutId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas = GalleryDBUtils.getDatas(this);
        gridView = new GridView(this);
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.icon_size));
        gridView.setOnItemClickListener(this);
        setContentView(gridView);
        setLayout(R.layout.list_item);
    }

    /**
     * list_item は1列 (日付と削除ボタン付き)、grid_item はサムネイルのみの複数列
     */
    private void setLayout(int layoutId) {
        this.layoutId = layoutId;
        // AUTO_FIT fits as many icon_size columns as the width allows.
        gridView.setNumColumns(layoutId == R.layout.list_item ? 1 : GridView.AUTO_FIT);
        adapter = new ImageAdapter(this, R.drawable.icon_dot, layoutId, datas);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.gallery_grid)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != Menu.FIRST) {
            return super.onOptionsItemSelected(item);
        }
        // Toggles the layout: from the list it goes to the grid and the menu title then names the
        // list, and a second tap reverses both.
        boolean toGrid = layoutId == R.layout.list_item;
        setLayout(toGrid ? R.layout.grid_item : R.layout.list_item);
        item.setTitle(toGrid ? R.string.gallery_list : R.string.gallery_grid);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyYNDialogFragment.newInstance(R.string.dialog_load_title,
                R.string.dialog_load_msg, position,
                android.R.drawable.ic_menu_gallery).show(getSupportFragmentManager(),
                TAG_LOAD);
    }

    @Override
    public void onItemSelect(int position, String tag) {
        GalleryDBUtils.GalleyData data = datas.get(position);
        if (TAG_DELETE.equals(tag)) {
            GalleryDBUtils.delete(this, data.id);
            // The drawing and its thumbnail are removed from disk after the row, so the list
            // matches the database.
            new File(data.filePath).delete();
            new File(data.thumbnailPath).delete();
            adapter.remove(position);
        } else if (TAG_LOAD.equals(tag)) {
            // The result is a file URI of the full drawing, not of its thumbnail.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(data.filePath))));
            finish();
        }
    }
}
