/*
 * Runs GalleryActivity against drawings that GalleryInput saves as files, thumbnails and database
 * rows, and checks the thumbnails shown, deleting a drawing and loading one. Native graphics mode
 * lets the tests read real pixel colors from decoded bitmaps. Each test adds its rows before
 * start, which builds the activity and waits, through GalleryInput.settle, until the thumbnails
 * have loaded and faded in. okDialog and ok then find and confirm the dialog that a tap opens.
 */
package jp.co.gartelor.takami.gridgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
	private static final long DAY1 = 1700000000000L;
	/**
	 * One day later in milliseconds, so DAY2's row is the newer one and sorts first.
	 */
	private static final long DAY2 = DAY1 + 86400000L;

	private final Context context = RuntimeEnvironment.getApplication();

	private static Bitmap drawing(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static GridView grid(Activity activity) {
		// The grid is the first child of the activity's content view.
		return (GridView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Bitmap shown(ImageView view) {
		// A loaded thumbnail is shown through a TransitionDrawable; layer 1 is the bitmap it fades
		// to, so the test reads the decoded thumbnail itself.
		return ((BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1)).getBitmap();
	}

	private GalleryActivity start() throws InterruptedException {
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		GalleryInput.settle(activity);
		return activity;
	}

	private static AlertDialog okDialog() {
		// Idling first lets the click's posted work open the dialog before the latest dialog is
		// read.
		shadowOf(getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void showsAThumbnailPerRowAsListAndGrid() throws Exception {
		GalleryInput.add(context, drawing(Color.RED, 300, 200), DAY1);
		GalleryInput.add(context, drawing(Color.BLUE, 200, 300), DAY2);
		GalleryActivity activity = start();

		GridView grid = grid(activity);
		// Both rows are laid out, with the newest drawing first.
		assertEquals(2, grid.getChildCount());
		View newest = grid.getChildAt(0);
		// The row's date text uses this pattern, and both sides format it in the same default time
		// zone.
		assertEquals(DateFormat.format("yyyy/MM/dd,kk:mm:ss", DAY2).toString(),
				((TextView) newest.findViewById(R.id.dataText)).getText().toString());
		// Pixel (10, 10) lies inside every thumbnail here: each is 120 px wide, and a 300×200
		// drawing gives the lowest height, 80 px.
		assertEquals(Color.BLUE, shown((ImageView) newest.findViewById(R.id.icon_image)).getPixel(10, 10));
		assertEquals(Color.RED, shown((ImageView) grid.getChildAt(1).findViewById(R.id.icon_image)).getPixel(10, 10));

		// The first menu item switches between the list and grid layouts. The views are rebuilt,
		// so thumbnails load again and must settle.
		shadowOf(activity).clickMenuItem(com.actionbarsherlock.view.Menu.FIRST);
		shadowOf(getMainLooper()).idle();
		GalleryInput.settle(activity);
		assertEquals(2, grid.getChildCount());
		// In the grid layout a cell has no date text.
		assertNull(grid.getChildAt(1).findViewById(R.id.dataText));
		assertEquals(Color.RED, shown((ImageView) grid.getChildAt(1).findViewById(R.id.icon_image)).getPixel(10, 10));
	}

	@Test
	public void deleteShowsTheThumbnailAndRemovesRowAndFiles() throws Exception {
		File kept = GalleryInput.add(context, drawing(Color.RED, 300, 200), DAY1);
		File deleted = GalleryInput.add(context, drawing(Color.BLUE, 300, 200), DAY2);
		GalleryActivity activity = start();

		// Child 0 is the newer, blue drawing, which is the one deleted.
		grid(activity).getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		AlertDialog dialog = okDialog();
		Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// The dialog shows the drawing scaled to the dialog_image_size dimension in width.
		assertEquals(context.getResources().getDimensionPixelSize(R.dimen.dialog_image_size), shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(10, 10));
		ok(dialog);

		assertEquals(1, GalleryDBUtils.getDatas(context).size());
		assertEquals(kept.getPath(), GalleryDBUtils.getDatas(context).get(0).filePath);
		assertFalse(deleted.exists());
		// Deleting removes the drawing's file, the thumbnail file beside it and its database row,
		// and it updates both the adapter and the activity's datas list.
		assertFalse(new File(deleted.getParentFile(), "thumb_" + deleted.getName()).exists());
		assertTrue(kept.exists());
		assertEquals(1, grid(activity).getAdapter().getCount());
		assertEquals(1, activity.datas.size());
	}

	@Test
	public void loadReturnsTheDrawingsFileToTheCaller() throws Exception {
		GalleryInput.add(context, drawing(Color.RED, 300, 200), DAY1);
		File chosen = GalleryInput.add(context, drawing(Color.BLUE, 300, 200), DAY2);
		GalleryActivity activity = start();

		GridView grid = grid(activity);
		// Tapping a cell asks for confirmation; confirming sets the result and finishes the
		// activity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ok(okDialog());

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent's data path is the drawing file's path, not the thumbnail's.
		assertEquals(chosen.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMissingThumbnailShowsTheDeleteIcon() throws Exception {
		File file = GalleryInput.add(context, drawing(Color.RED, 300, 200), DAY1);
		// The row remains but its thumbnail file is gone, so the loader falls back to the system
		// delete icon.
		new File(file.getParentFile(), "thumb_" + file.getName()).delete();
		GalleryActivity activity = start();
		Bitmap deleteIcon = ((BitmapDrawable) context.getDrawable(android.R.drawable.ic_delete)).getBitmap();

		View row = grid(activity).getChildAt(0);
		ImageView icon = (ImageView) row.findViewById(R.id.icon_image);
		// Compares pixel by pixel with the system delete icon.
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(deleteIcon));
		row.findViewById(R.id.deleteBtn).performClick();
		ImageView inDialog = (ImageView) okDialog().findViewById(R.id.imageView1);
		// The delete dialog shows the same fallback icon.
		assertTrue(((BitmapDrawable) inDialog.getDrawable()).getBitmap().sameAs(deleteIcon));
	}
}
