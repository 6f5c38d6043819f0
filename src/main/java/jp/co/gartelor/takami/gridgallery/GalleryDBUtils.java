/*
 * Reads and deletes rows of the gallery table through MySQLiteHelper. Each call opens the database
 * and closes it before returning, so no connection outlives a call.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery.db (MySQLiteHelper's table) の読み出しと削除
 */
public class GalleryDBUtils {
    /**
     * Table name, also passed to MySQLiteHelper when it is built.
     */
    static final String TABLE_NAME = "gallery";

    /**
     * One row of the table: the drawing, its thumbnail and the date (epoch milliseconds as a string).
     */
    public static class GalleyData {
        long id;
        String filePath;
        String date;
        String thumbnailPath;
    }

    /**
     * All rows, newest first.
     */
    public static List<GalleyData> getDatas(Context context) {
        SQLiteDatabase db = new MySQLiteHelper(context, TABLE_NAME).getReadableDatabase();
        // The order of this projection fixes the cursor indexes 0 to 3 read below.
        Cursor cursor = db.query(TABLE_NAME, new String[] { MySQLiteHelper.COLUMN_ID,
                MySQLiteHelper.COLUMN_FILEPATH, MySQLiteHelper.COLUMN_DATE,
                MySQLiteHelper.COLUMN_THUMBNAIL_PATH }, null, null, null, null,
                MySQLiteHelper.COLUMN_DATE + " DESC");
        List<GalleyData> datas = new ArrayList<GalleyData>();
        // An empty table yields an empty list, never null.
        while (cursor.moveToNext()) {
            GalleyData data = new GalleyData();
            data.id = cursor.getLong(0);
            data.filePath = cursor.getString(1);
            data.date = cursor.getString(2);
            data.thumbnailPath = cursor.getString(3);
            datas.add(data);
        }
        cursor.close();
        db.close();
        return datas;
    }

    public static void delete(Context context, long id) {
        SQLiteDatabase db = new MySQLiteHelper(context, TABLE_NAME).getWritableDatabase();
        // The id is bound as an argument; an id with no row deletes nothing and raises no error.
        db.delete(TABLE_NAME, MySQLiteHelper.COLUMN_ID + "=?",
                new String[] { String.valueOf(id) });
        db.close();
    }
}
