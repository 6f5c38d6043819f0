/*
 * Each test posts one drawing under a fresh tag and reaches its detail screen the way a user
 * would: search, tap the first row, follow the started intent. It then waits until the image shows
 * and the history file exists. The tests press buttons on the menu bar and confirm dialogs. They
 * check the screen, and they check the server's counters read back through served.
 * PostsService.clear() empties the server either before the detail opens or after, to reach the
 * missing-post paths.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.PostsService;

import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.dialog;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.next;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.post;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.served;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.settle;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.uniqueTag;
import static jp.co.zalveza.postsgalleryviewerlib.PgvTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail of a post: what it shows, like, save, tag search, help; a failed like. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsGalleryViewerDetailTest {

	/** Posts one drawing, searches for its tag in the viewer and opens it, waiting for its image. */
	private static PostsGalleryViewerDetail openPost(String tag) throws Exception {
		return openPost(tag, false);
	}

	/** As above; when gone, the server drops its posts before the detail asks for the image. */
	private static PostsGalleryViewerDetail openPost(String tag, boolean gone) throws Exception {
		post("Sunset", "Taro", tag + " sky", Color.RED);
		PostsGalleryViewerSearch search = PgvTestSupport.search(tag);
		if (gone) {
			// Clearing comes after the list has loaded but before the tap, so the detail opens
			// with a row for a post the server no longer has.
			PostsService.clear();
		}
		ListView list = search.getListView();
		// The tag is unique, so the only post found is at position 0 and child 0.
		list.performItemClick(list.getChildAt(0), 0, 0);

		final PostsGalleryViewerDetail detail = next(search, PostsGalleryViewerDetail.class);
		final ImageView image = (ImageView) detail.findViewById(R.id.pgvdetail_image);
		final File history = new File(Environment.getExternalStorageDirectory(), "Spline/pgv_data/serializabledata.dat");
		// The test proceeds only once both the visible image and this file under external storage
		// exist, so opening has finished on every side before any assertion.
		waitFor(() -> image.getVisibility() == View.VISIBLE && history.exists());
		// This lets the main-thread work that was still queued when the condition came true run as
		// well.
		settle();
		return detail;
	}

	private static ImageButton button(PostsGalleryViewerDetail detail, int drawable) {
		// Menu bar buttons are looked up by the drawable id of their icon, not by a view id.
		return ((MyAlphaViewMenuBar) detail.findViewById(R.id.pgvdetail_alphaview_menubar)).getItems(drawable);
	}

	private static String text(PostsGalleryViewerDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static void confirm(String message) throws InterruptedException {
		// Waits for the dialog with this exact message, then presses its positive button.
		dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsTheImageAndTheFieldsOfThePost() throws Exception {
		String tag = uniqueTag();
		PostsGalleryViewerDetail detail = openPost(tag);
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.pgvdetail_image)).getDrawable()).getBitmap();
		assertEquals(200, shown.getWidth());
		// The drawing was posted as 200 x 100 in one colour, so its centre (100, 50) must be red.
		assertEquals(Color.RED, shown.getPixel(100, 50));
		assertEquals("Sunset", text(detail, R.id.pgvdetail_alphaview_comment));
		assertEquals("Taro", text(detail, R.id.pgvdetail_alphaview_penName));
		// The date is compared with what the server stored, in member01, so the test depends on
		// neither the clock nor the date format.
		assertEquals(served(tag, "member01"), text(detail, R.id.pgvdetail_alphaview_date));
		assertEquals("0 likes", text(detail, R.id.pgvdetail_alphaview_goodCount));
		assertEquals("Drawn on Android", text(detail, R.id.pgvdetail_alphaview_device));
		MyWrapLayout tags = (MyWrapLayout) detail.findViewById(R.id.pgvdetail_alphaview_tags);
		// The posted tags "<tag> sky" become one view per word, in posted order.
		assertEquals(2, tags.getChildCount());
		assertEquals(tag, ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("sky", ((TextView) tags.getChildAt(1)).getText().toString());

		// left for another screen and back: the image is loaded again
		final ImageView image = (ImageView) detail.findViewById(R.id.pgvdetail_image);
		// Instrumentation calls the lifecycle methods directly, in Android's order for leaving and
		// coming back: stop, restart, start.
		Instrumentation screen = new Instrumentation();
		screen.callActivityOnStop(detail);
		screen.callActivityOnRestart(detail);
		screen.callActivityOnStart(detail);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getVisibility() == View.VISIBLE);
		assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(100, 50));
	}

	@Test
	public void aPostWhoseImageIsGoneShowsNoImage() throws Exception {
		PostsGalleryViewerDetail detail = openPost(uniqueTag(), true);
		ImageView image = (ImageView) detail.findViewById(R.id.pgvdetail_image);
		// The placeholder is recognised by its resource id, and the hidden pgv_wait view shows
		// that loading ended in spite of the failure.
		assertEquals(R.drawable.pgv_no_image_l, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, detail.findViewById(R.id.pgv_wait).getVisibility());
	}

	@Test
	public void likeIsCountedByTheServerOnce() throws Exception {
		String tag = uniqueTag();
		PostsGalleryViewerDetail detail = openPost(tag);
		ImageButton like = button(detail, R.drawable.pgv_ic_menu_like);
		like.performClick();
		// Liking asks for confirmation first, and after that a thanks dialog appears.
		confirm(detail.getString(R.string.pgv_message_like));
		dialog(detail.getString(R.string.pgv_message_thanks));
		// The server's like count, in member05, went from 0 to exactly 1.
		assertEquals("1", served(tag, "member05"));
		// Liked: the button is greyed out and asks no more.
		assertEquals(50, like.getImageAlpha());
		// After the reset, a null latest dialog proves that the second click opened nothing.
		ShadowDialog.reset();
		like.performClick();
		// No condition can signal that nothing happened, so the test only gives the work time
		// before checking.
		settle();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void saveStoresTheImageOnTheDeviceAndIsCounted() throws Exception {
		String tag = uniqueTag();
		PostsGalleryViewerDetail detail = openPost(tag);
		File folder = new File(Environment.getExternalStorageDirectory(), "Spline/DrawingSquare");
		// Counting first keeps the check valid whether or not the folder already exists or holds
		// files.
		int before = folder.exists() ? folder.list().length : 0;
		button(detail, R.drawable.pgv_ic_menu_download).performClick();
		confirm(detail.getString(R.string.pgv_message_save));
		// The success message is formatted with the folder name "DrawingSquare".
		dialog(detail.getString(R.string.pgv_message_save_success, "DrawingSquare"));
		// The server's save count is kept in member06.
		assertEquals("1", served(tag, "member06"));
		File[] saved = folder.listFiles();
		assertEquals(before + 1, saved.length);
		byte[] png = java.nio.file.Files.readAllBytes(saved[saved.length - 1].toPath());
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The stored file must decode at the posted size of 200 x 100.
		assertEquals(200, image.getWidth());
		assertEquals(100, image.getHeight());
	}

	@Test
	public void tagSearchesAgain() throws Exception {
		String tag = uniqueTag();
		PostsGalleryViewerDetail detail = openPost(tag);
		MyWrapLayout tags = (MyWrapLayout) detail.findViewById(R.id.pgvdetail_alphaview_tags);
		// Child 1 is the "sky" tag; tapping a tag starts a new search with it as the key.
		tags.getChildAt(1).performClick();
		PostsGalleryViewerSearch search = next(detail, PostsGalleryViewerSearch.class);
		assertEquals("sky", search.getIntent().getStringExtra("key"));
		final ListView list = search.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// "sky" is not unique to this test, so only the tag of the first result is checked, not
		// which post it is.
		assertTrue(((XmlItems) list.getItemAtPosition(0)).getTag().contains("sky"));
	}

	@Test
	public void longPressShowsHelp() throws Exception {
		PostsGalleryViewerDetail detail = openPost(uniqueTag());
		button(detail, R.drawable.pgv_ic_menu_like).performLongClick();
		// The help is shown through MyHelpDialogFragment, so the test waits for its dialog class
		// rather than for a message.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyHelpDialogFragment.MyAlertDialog);
		android.app.Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("Help", ((TextView) help.findViewById(R.id.pgv_help_title)).getText().toString());
		assertEquals(detail.getString(R.string.pgv_help_like), ((TextView) help.findViewById(R.id.pgv_help_message)).getText().toString());
	}

	@Test
	public void failedLikeShowsItsMessage() throws Exception {
		PostsGalleryViewerDetail detail = openPost(uniqueTag());
		// The service has dropped its posts since the list was loaded.
		PostsService.clear();
		button(detail, R.drawable.pgv_ic_menu_like).performClick();
		confirm(detail.getString(R.string.pgv_message_like));
		// Liking a post the server no longer has ends in the not-found message instead of the
		// thanks dialog.
		AlertDialog error = dialog(detail.getString(R.string.pgv_message_error_sc_notfound));
		assertTrue(error.isShowing());
	}
}
