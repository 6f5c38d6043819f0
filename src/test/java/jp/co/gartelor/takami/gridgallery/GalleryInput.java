/*
 * Writes saved drawings in the form the gallery expects to find them: a PNG file, a thumbnail file
 * beside it named with a thumb_ prefix, and a gallery.db row pointing at both. add is the only
 * writer; addFrom feeds it either from a folder of PNGs or from three drawings it paints itself.
 * settle and loading wait for the thumbnails that ImageLoader fills in, polling the view tree
 * until no LoaderImageView still holds the GradientDrawable placeholder.
 */
package jp.co.gartelor.takami.gridgallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Input for the gallery's tests and the launcher: saved drawings, each a PNG file with a
 * thumbnail file and a row in gallery.db (nothing in the program writes those rows).
 */
public final class GalleryInput {

	private GalleryInput() {
	}

	/** Saves the drawing and a 120 px wide thumbnail in the files folder and records them. */
	public static File add(Context context, Bitmap drawing, long date) throws IOException {
		// createTempFile gives each drawing a unique name in the app's files folder, so repeated
		// adds never overwrite each other.
		File file = File.createTempFile("drawing", ".png", context.getFilesDir());
		File thumb = new File(file.getParentFile(), "thumb_" + file.getName());
		write(drawing, file);
		// The thumbnail keeps the aspect ratio using integer math: a 300×200 drawing gives 120×80,
		// and a 200×300 one gives 120×180.
		write(Bitmap.createScaledBitmap(drawing, 120, 120 * drawing.getHeight() / drawing.getWidth(), true), thumb);
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_FILEPATH, file.getPath());
		values.put(MySQLiteHelper.COLUMN_DATE, date);
		values.put(MySQLiteHelper.COLUMN_THUMBNAIL_PATH, thumb.getPath());
		// The name column gets only the file name, while the two path columns hold full paths.
		values.put(MySQLiteHelper.COLUMN_NAME, file.getName());
		// Opens the helper on the table name that GalleryDBUtils reads, and closes the database
		// right after the single insert.
		SQLiteDatabase db = new MySQLiteHelper(context, GalleryDBUtils.TABLE_NAME).getWritableDatabase();
		db.insert(GalleryDBUtils.TABLE_NAME, null, values);
		db.close();
		return file;
	}

	/**
	 * The launcher's input: the PNG drawings in dir (the gallery's own picture aside), or, if it
	 * holds none, three painted here.
	 */
	public static void addFrom(File dir) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// The gallery's own picture is left out, so a launcher folder that holds it does not add
		// it as a drawing.
		File[] pngs = dir.listFiles((d, n) -> n.endsWith(".png") && !n.equals("GalleryActivity.png"));
		// listFiles returns null when dir is not a readable folder; that case, like an empty
		// folder, falls through to painting.
		if (pngs != null && pngs.length > 0) {
			for (File png : pngs) {
				Bitmap drawing = BitmapFactory.decodeFile(png.getPath());
				// Files that do not decode are skipped, and each file's lastModified time becomes
				// its row's date.
				if (drawing != null) {
					add(context, drawing, png.lastModified());
				}
			}
			return;
		}
		int[] colors = { Color.RED, Color.rgb(0, 128, 0), Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			Bitmap drawing = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawing);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(colors[i]);
			paint.setStrokeWidth(24);
			// The drawings differ: for i = 0 the line runs from (40, 280) to (440, 40) and the
			// circle sits at x 120; for i = 2 the line runs from (40, 120) to (440, 200) and the
			// circle sits at x 360.
			canvas.drawLine(40, 280 - 80 * i, 440, 40 + 80 * i, paint);
			canvas.drawCircle(120 + 120 * i, 160, 50, paint);
			// The dates are one day apart, so the last drawing painted is the newest.
			add(context, drawing, 1700000000000L + 86400000L * i);
		}
	}

	/**
	 * Runs the main looper until every thumbnail that ImageLoader's worker threads decode is
	 * shown (or 10 s pass), then draws a frame, which starts the cross-fades, and lets them end.
	 */
	public static void settle(Activity activity) throws InterruptedException {
		View content = activity.findViewById(android.R.id.content);
		// At most 200 polls of 50 ms each; after that it goes on even if some thumbnails are still
		// loading.
		for (int i = 0; i < 200 && loading(content); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		// Drawing the content view once starts the cross-fades; Math.max keeps the bitmap at least
		// 1×1 when the view has not been laid out.
		content.draw(new Canvas(Bitmap.createBitmap(Math.max(1, content.getWidth()),
				Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888)));
		// Advances the main looper's clock by one second so the fades' scheduled steps run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** True while a thumbnail view still shows the placeholder dot. */
	private static boolean loading(View v) {
		if (v instanceof LoaderImageView) {
			// A LoaderImageView is judged by its own drawable only; its children are not searched.
			return ((LoaderImageView) v).getDrawable() instanceof GradientDrawable;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (loading(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void write(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 is ignored for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
