/*
 * Exercises library helpers under Robolectric with native graphics. Each test calls one helper the
 * way a host app would and checks what it visibly does: files written and read back, launch or
 * store intents built from the package manager, media rows found and deleted through a fake
 * provider, a bitmap decoded in the background and delivered on the main looper, an undo cache
 * with release callbacks, a chained crash handler, log-based timers and free-space clamping. The
 * tests share only the application context. The crash test swaps the JVM-wide default handler and
 * always restores it.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The utilities that nothing in the program calls yet, each called as a host would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

	/**
	 * The application context from Robolectric, which backs the package manager, files directory
	 * and content resolver the helpers are given.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void fileUtilsWritesAndReadsFilesAndBitmaps() {
		// A relative directory, so the files land under the working directory of the test run
		// rather than the app's files directory.
		String dir = "target/fileutils/";
		assertTrue(FileUtils.writeStringFile("abc", "a.txt", dir));
		// The write passed a bare name and the read passes one with a leading slash after a
		// directory that ends in a slash, yet both reach the same file holding "abc".
		assertArrayEquals("abc".getBytes(), FileUtils.readBinaryFile(dir, "/a.txt"));
		// A 30x20 bitmap saved as PNG at quality 100; decoding the bytes read back and finding
		// width 30 shows the file holds the encoded image and not just some bytes.
		assertTrue(FileUtils.writeBitmapFile(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "b.png", dir,
				Bitmap.CompressFormat.PNG, 100));
		byte[] png = FileUtils.readBinaryFile(dir, "b.png");
		assertEquals(30, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// A name that was never written reads as null instead of throwing.
		assertNull(FileUtils.readBinaryFile(dir, "missing.txt"));
	}

	@Test
	public void packageInquiryLaunchesAnInstalledPackageOrOpensTheStore() {
		ComponentName main = new ComponentName("standin.apps.palette", "standin.apps.palette.Main");
		// Registering the component and giving it a MAIN/LAUNCHER filter is what makes the package
		// manager report a launch intent for that package.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		// For an installed package the returned intent targets its launcher component.
		assertEquals(main, PackageInquiry.inquiryIntent(context, "standin.apps.palette").getComponent());
		// For a package the package manager does not know, the intent's data is the store details
		// page for that id.
		assertEquals("market://details?id=standin.apps.none",
				PackageInquiry.inquiryIntent(context, "standin.apps.none").getDataString());
	}

	/** The media store's images table: _id and _data. */
	public static class Media extends ContentProvider {
		/**
		 * Rows keyed by _id with their _data path; insertion order is kept, so query results and
		 * the printed key set follow the order of put.
		 */
		final Map<Long, String> rows = new LinkedHashMap<Long, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
			// A URI ending in a numeric segment asks for that one row by id; any other URI matches
			// every row, subject to the args filter below.
			boolean one = uri.getLastPathSegment().matches("\\d+");
			for (Map.Entry<Long, String> row : rows.entrySet()) {
				// The selection string is ignored; when args are given only the first is used,
				// matched exactly against _data, which is how a lookup by file path finds its row.
				if ((!one || row.getKey() == ContentUris.parseId(uri)) && (args == null || row.getValue().equals(args[0]))) {
					cursor.addRow(new Object[] {row.getKey(), row.getValue()});
				}
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes by the id at the end of the URI and reports 1 only when a row with that id
			// existed, 0 otherwise.
			return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void uriUtisFindsThePathAndDeletesTheMediaRowsOfAPath() throws Exception {
		Media media = Robolectric.setupContentProvider(Media.class, "media");
		File file = new File(context.getFilesDir(), "temp.png");
		// A real file is created so the delete can be seen on disk as well as in the table.
		assertTrue(file.createNewFile());
		media.rows.put(3L, file.getPath());
		media.rows.put(4L, "/sdcard/other.png");
		// The path for id 4 is read from the _data column of the row that the URI's last segment
		// names.
		assertEquals("/sdcard/other.png", UriUtis.getFilePath(context, Uri.parse("content://media/external/images/media/4")));
		// Deleting by path removes only the row whose _data equals it (id 3) and the file itself,
		// leaving row 4.
		UriUtis.deleteContent(file.getPath(), context);
		assertEquals("[4]", media.rows.keySet().toString());
		assertFalse(file.exists());
	}

	/** A host that takes the decoded image. */
	static class Host extends ContextWrapper implements ImageLoader.Callback {
		/**
		 * Set by the callback; stays null until the loader delivers.
		 */
		Bitmap bitmap;

		Host(Context base) {
			super(base);
		}

		@Override
		public void sendBitmapImage(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	@Test
	public void imageLoaderDecodesDownToTheTargetSize() throws Exception {
		FileUtils.writeBitmapFile(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), "big.png", "target/fileutils",
				Bitmap.CompressFormat.PNG, 100);
		final byte[] png = FileUtils.readBinaryFile("target/fileutils", "big.png");
		Host host = new Host(context);
		// The subclass replaces the two steps that touch the file: orientation is fixed at 0, and
		// decoding reads the PNG bytes already in memory with the options the loader passes.
		ImageLoader loader = new ImageLoader(host, "target/fileutils/big.png", 100, 100) {
			@Override
			protected int getImageOrientation() {
				return 0;
			}

			@Override
			protected Bitmap decode(BitmapFactory.Options options) {
				return BitmapFactory.decodeByteArray(png, 0, png.length, options);
			}
		};
		// execute starts the background work, get waits up to 10 s for it, and idling the main
		// looper then runs the step that hands the bitmap to the host.
		loader.execute();
		loader.get(10, TimeUnit.SECONDS);
		shadowOf(getMainLooper()).idle();
		// Aiming at 100x100 from a 400x300 source, the result must be narrower than 400 px but at
		// least 100 px tall, so the loader shrinks without going below the target.
		assertTrue(host.bitmap.getWidth() < 400 && host.bitmap.getHeight() >= 100);
	}

	@Test
	public void reundoCacheUndoesRedoesAndKeepsTheUndoneStateUnderANewOne() {
		final List<String> released = new ArrayList<String>();
		// Capacity 10; releaseObject is the hook for entries the cache drops, recorded here in the
		// order they go.
		ReundoCache<String> cache = new ReundoCache<String>(10) {
			@Override
			public void releaseObject(String obj) {
				released.add(obj);
			}
		};
		cache.add("A");
		cache.add("B");
		cache.add("C");
		// undo returns the state before the current one: after A, B, C the first undo gives B and
		// the next gives A; redo then steps forward to B.
		assertEquals("B", cache.undo());
		assertEquals("A", cache.undo());
		assertEquals("B", cache.redo());
		assertEquals("A", cache.undo());
		// Adding while positioned at A drops the redoable states, passing C and then B to
		// releaseObject.
		cache.add("D");
		assertEquals("[C, B]", released.toString());
		assertEquals("A", cache.undo());
		// Undo from D returns to A, and one more undo past the oldest entry yields null.
		assertNull(cache.undo());
	}

	@Test
	public void exceptionTraceLogsTheStackAndHandsOn() {
		// The default handler is saved because startTrace replaces it; the finally block restores
		// it so later tests see the original.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// Installed before startTrace so the trace handler has a previous handler to pass the
		// exception to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		try {
			ExceptionTrace.startTrace(context);
			RuntimeException crash = new RuntimeException("crash here");
			// Calls the new default handler directly instead of crashing a thread; it must log the
			// message under tag "stack" and forward the same throwable.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			assertTrue(ShadowLog.getLogsForTag("stack").get(0).msg.contains("crash here"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void timersAndThreadPriorityReport() {
		for (int i = 0; i < 60; i++) {
			FPSConunt.showCount();
		}
		// Sixty calls to showCount yield exactly one "FPSCount" log line.
		assertEquals(1, ShadowLog.getLogsForTag("FPSCount").size());
		WaitTimer.start();
		WaitTimer.show();
		assertTrue(ShadowLog.getLogsForTag("waitTimer").get(0).msg.startsWith("time="));
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// getThredId is checked against the priority just set on the current thread.
		assertEquals(Process.THREAD_PRIORITY_BACKGROUND, GetThredId.getThredId());
	}

	@Test
	public void storageUtilsHoldsLargeFreeSpaceAtTheIntLimit() throws Exception {
		// A million available blocks at the shadow's block size is more bytes than an int holds,
		// so getUsableMem returns Integer.MAX_VALUE instead of an overflowed value.
		ShadowStatFs.registerStats("/big", 2000000, 1000000, 1000000);
		assertEquals(Integer.MAX_VALUE, StorageUtils.getUsableMem("/big"));
	}
}
