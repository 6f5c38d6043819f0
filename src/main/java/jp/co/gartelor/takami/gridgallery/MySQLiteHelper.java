/*
 * Opens the gallery.db SQLite file and creates one table, named per instance, with an
 * auto-increment id, file path, date, thumbnail path and an optional name column.
 */
package jp.co.gartelor.takami.gridgallery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
    static final String COLUMN_ID = "_id";
    static final String COLUMN_FILEPATH = "filePath";
    static final String COLUMN_DATE = "date";
    static final String COLUMN_THUMBNAIL_PATH = "thumPath";
    static final String COLUMN_NAME = "name";
    private static int version = 1;
    private static String name = "gallery.db";
    private String tableName;


    public MySQLiteHelper(Context context, String tableName) {
        super(context, name, null, version);
        this.tableName = tableName;
    }

    public MySQLiteHelper(Context context, String dbDirctory, String tableName) {
        // The directory is joined to the file name with no separator, so it must end with one. For
        // example, "dir/" gives "dir/gallery.db".
        super(context, dbDirctory + name, null, version);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + tableName + " ("
                + MySQLiteHelper.COLUMN_ID
                + " INTEGER PRIMARY KEY autoincrement,"
                + MySQLiteHelper.COLUMN_FILEPATH + " TEXT not null, "
                + MySQLiteHelper.COLUMN_DATE + " LONG not null,"
                + MySQLiteHelper.COLUMN_THUMBNAIL_PATH + " TEXT not null,"
                + MySQLiteHelper.COLUMN_NAME + " TEXT)";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
