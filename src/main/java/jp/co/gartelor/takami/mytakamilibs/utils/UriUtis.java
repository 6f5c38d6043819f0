/*
 * Helpers around the MediaStore content provider that map between content URIs and file paths
 * through the MediaColumns.DATA column. They read a file path for a URI, ask the media scanner to
 * index a file, log a matching internal image row, and delete external image rows together with
 * the file.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class UriUtis {

    private UriUtis() {

    }

    public static Uri fromFile(Context con,String path) {
        return null;
    }


    /**
     * コンテントのURIから保存先ファイルパスを取得
     *
     * @param context Context
     * @param uri     コンテントのuri
     * @return 保存先ファイルパス
     */
    public static String getFilePath(final Context context, final Uri uri) {
        String filePath = null;

        final ContentResolver contentResolver = context
                .getContentResolver();
        // ContentProviderにクエリする項目
        final String[] columns = { MediaStore.MediaColumns.DATA };
        // クエリを実行
        final Cursor c = contentResolver.query(uri, columns, null, null,
                null);
        // 先頭行に移動
        if (c.moveToFirst()) {
            // Only the first row is read, and an empty result leaves filePath null.
            filePath = c.getString(c
                    .getColumnIndex(MediaStore.MediaColumns.DATA));
        }
        c.close();
        return filePath;
    }

    /**
     * ファイルをContent Providerに登録する メディアファイルスキャン
     *
     * @param context  Context
     * @param filePath 保存先ファイルパス
     */
    public static void contentConnect(Context context, String filePath) {
        // メディアファイルスキャン
        MediaScannerConnection.scanFile(context, new String[] { filePath },
                null, null);
    }

    /**
     * ファイルに対応するuriを表示
     *
     * @param con
     * @param fileName
     */
    public static void showUriContent(Context con, String fileName) {
        ContentResolver c = con.getContentResolver();
        // Searches the internal-storage image table, whereas deleteContent searches the external
        // one, so an image indexed only externally is not found here.
        Cursor cur = c.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " = ?", new String[] { fileName }, null);
        // With no matching row, nothing is logged.
        if (cur.moveToFirst()) {
            Log.d("TAG", cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        cur.close();
    }

    /**
     * ファイルと対応するコンテントを削除
     *
     * @param fileName
     * @param context
     */
    public static void deleteContent(String fileName, Context context) {
        // Rows match only when DATA equals fileName exactly, so fileName must be the path as
        // MediaStore stored it.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + " = ?", new String[] { fileName }, null);

        // Deletes every media row whose DATA column equals fileName, plus the file itself.
        for (boolean isEof = cursor.moveToFirst(); isEof;) {
            // The row URI is the external images content URI plus "/" and the row's _ID; for
            // example, _ID 42 appends "/42".
            String rowId = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(Uri.parse(rowId), null, null);
            // This runs once per matching row; after the first, the file is already gone and
            // File.delete just returns false.
            new File(fileName).delete();
            isEof = cursor.moveToNext();
        }
    }


}
