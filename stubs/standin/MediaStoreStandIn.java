package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: keeps image
 * rows (_id, _data, mime_type, title) in memory. Inserts return
 * content://media/external/images/media/&lt;id&gt;; queries match "_data = ?" or return all rows;
 * deletes take a row's uri; the media scanner's "scan_file" call adds a row for the file, as
 * MediaScannerConnection expects. Tests register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final String[] COLUMNS = { "_id", "_data", "mime_type", "title" };
	private final Map<Long, ContentValues> rows = new LinkedHashMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The _data (file path) of every row, oldest first. */
	public synchronized List<String> paths() {
		List<String> out = new ArrayList<String>();
		for (ContentValues v : rows.values()) {
			out.add(v.getAsString("_data"));
		}
		return out;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		rows.put(id, new ContentValues(values));
		return Uri.parse("content://media/external/images/media/" + id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(COLUMNS);
		for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
			ContentValues v = e.getValue();
			if (selection == null || ("_data = ?".equals(selection) && args[0].equals(v.getAsString("_data")))) {
				c.addRow(new Object[] { e.getKey(), v.get("_data"), v.get("mime_type"), v.get("title") });
			}
		}
		return c;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] args) {
		return rows.remove(Long.parseLong(uri.getLastPathSegment())) != null ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		ContentValues v = new ContentValues();
		v.put("_data", arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
		return out;
	}
}
