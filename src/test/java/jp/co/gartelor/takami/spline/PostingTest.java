/*
 * Tests of the painting screen's share, save and post flows, and of PostActivity sending to the
 * server. Each test draws through Screen, triggers the action from a button or the options menu,
 * then runs a GL frame so the renderer can read back the drawing. It then waits for the result:
 * the intent that was started, the toast, or the dialog. The media provider is MediaStoreStandIn,
 * registered under the authority "media"; it records the paths that are inserted. Posts reach
 * StubServer and are read back through PostsService.
 */
package jp.co.gartelor.takami.spline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import standin.MediaStoreStandIn;
import standin.PostsService;
import standin.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, save and post a drawing from the painting screen. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	/**
	 * Six x,y pairs: one stroke from (50,50) to (140,130).
	 */
	private static final float[] LINE = { 50, 50, 60, 60, 80, 70, 100, 90, 120, 100, 140, 130 };

	/** Waits for the chooser or screen the painting screen starts once the drawing is written. */
	private static Intent started(Screen s) throws InterruptedException {
		// The wait uses peek, which leaves the intent queued; getNextStartedActivity then removes
		// it, so a second call to started waits for the next activity.
		Screen.waitFor(() -> shadowOf(s.activity).peekNextStartedActivity() != null);
		return shadowOf(s.activity).getNextStartedActivity();
	}

	@Test
	public void shareReadsTheDrawingBackOffersItToOtherAppsAndACancelledShareDeletesIt() throws Exception {
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Screen s = new Screen();
		s.stroke(LINE);
		// Clears the GL call record, so the check after the share sees only the frames drawn after
		// the click.
		s.glCalls();
		s.activity.findViewById(R.id.shareBtn).performClick();
		Screen.idle();
		assertNotNull(s.dialog("progress"));
		// The pixels are read during a GL frame, so the drawing is written only on the frame after
		// the click; the progress dialog stays up until then.
		s.frame();
		assertTrue(s.glCalls().contains("glReadPixels"));
		// The chooser is started only once the drawing has been written, and by then the progress
		// dialog is gone.
		Intent chooser = started(s);
		assertNull(s.dialog("progress"));

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().startsWith("content://media/external/images/media/"));
		File temp = s.activity.getFileStreamPath("temp.png");
		Bitmap image = BitmapFactory.decodeFile(temp.getPath());
		assertEquals(s.view.getWidth(), image.getWidth());
		assertEquals(s.view.getHeight(), image.getHeight());
		// Exactly one media row, for temp.png, has been inserted.
		assertEquals(Collections.singletonList(temp.getPath()), media.paths());

		// The cancelled chooser comes back as an activity result; it makes the screen delete the
		// media row and the file.
		shadowOf(s.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(media.paths().isEmpty());
		assertFalse(temp.exists());
	}

	@Test
	public void saveFromTheMenuWritesAPngUnderExternalStorageScansItAndSaysWhere() throws Exception {
		// Saving needs mounted external storage, which Robolectric reports as removed by default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Screen s = new Screen();
		s.stroke(LINE);
		s.menu(R.id.save);
		s.frame();
		// The toast and the media insert both happen asynchronously, so the test waits for both
		// before listing the directory.
		Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !media.paths().isEmpty());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "jp.co.zalveza/Spline").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertEquals(s.view.getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList(saved[0].getPath()), media.paths());
	}

	@Test
	public void theMenusShareAndPostDoWhatTheButtonsDo() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Screen s = new Screen();
		// Each started call consumes one intent, so the chooser from Share cannot satisfy the wait
		// that follows Post.
		s.menu(R.id.share);
		s.frame();
		Intent chooser = started(s);
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		s.menu(R.id.post);
		s.frame();
		Intent post = started(s);
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		// The post screen gets the path of temp.png, the same file that Share writes.
		assertEquals(s.activity.getFileStreamPath("temp.png").getPath(), post.getStringExtra("filePath"));
	}

	@Test
	public void postAfterANewCanvasReachesThePostScreen() throws Exception {
		Screen s = new Screen();
		s.activity.findViewById(R.id.newBtn).performClick();
		// New asks for confirmation in the dialog tagged "new"; confirming it and drawing a frame
		// leaves a fresh canvas.
		Screen.idle();
		((AlertDialog) s.dialog("new")).getButton(BUTTON_POSITIVE).performClick();
		s.frame();
		s.activity.findViewById(R.id.postBtn).performClick();
		s.frame();
		assertEquals(PostActivity.class.getName(), started(s).getComponent().getClassName());
	}

	@Test
	public void postSendsTheRotatedDrawingWithItsFieldsAndARefusedPostSaysSo() throws Exception {
		StubServer.start();
		// Empties the recorded posts, so the counts below start at zero.
		PostsService.clear();
		Screen s = new Screen();
		s.stroke(LINE);
		s.activity.findViewById(R.id.postBtn).performClick();
		s.frame();
		Intent intent = started(s);

		// The intent started by the painting screen is given to PostActivity, as Android would do.
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		Bitmap thumb = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.act3_thumb)).getDrawable()).getBitmap();
		int width = post.getResources().getDimensionPixelSize(R.dimen.thumbnail_w);
		assertEquals(width, thumb.getWidth());
		// Rotating turns the thumbnail a quarter turn: its width before equals its height after.
		Screen.menu(post, R.id.menu_post_rotate);
		thumb = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.act3_thumb)).getDrawable()).getBitmap();
		assertEquals(width, thumb.getHeight());
		((EditText) post.findViewById(R.id.act3_et_title)).setText("夕焼け");
		((EditText) post.findViewById(R.id.act3_et_penname)).setText("taro");
		((EditText) post.findViewById(R.id.act3_et_tag)).setText("sky red");
		// Send only opens the "post" confirmation dialog; nothing is sent until its positive
		// button is clicked.
		Screen.menu(post, R.id.menu_post_send);
		assertTrue(PostsService.posts().isEmpty());
		((AlertDialog) Screen.dialog(post, "post")).getButton(BUTTON_POSITIVE).performClick();
		// The upload runs off the main thread, so the test waits until the "success" dialog shows.
		Screen.waitFor(() -> Screen.dialog(post, "success") != null);

		List<PostsService.Post> posts = PostsService.posts();
		assertEquals(1, posts.size());
		PostsService.Post sent = posts.get(0);
		assertEquals("夕焼け", sent.title);
		assertEquals("taro", sent.penName);
		assertEquals("sky red", sent.tags);
		assertEquals("0", sent.category);
		assertEquals("2", sent.device);
		Bitmap image = BitmapFactory.decodeByteArray(sent.image, 0, sent.image.length);
		// The sent image has the view's width and height swapped, so the rotation applies to the
		// upload too.
		assertEquals(s.view.getHeight(), image.getWidth());
		assertEquals(s.view.getWidth(), image.getHeight());
		((AlertDialog) Screen.dialog(post, "success")).getButton(BUTTON_POSITIVE).performClick();
		// Running the looper after the click lets the screen act on it; the screen finishes.
		Screen.idle();
		assertTrue(post.isFinishing());

		// the server refuses a post whose image is empty
		PostActivity again = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		// Truncates the drawing file to zero bytes after the second screen has set up, so only the
		// upload reads the empty file.
		new FileOutputStream(intent.getStringExtra("filePath")).close();
		Screen.menu(again, R.id.menu_post_send);
		((AlertDialog) Screen.dialog(again, "post")).getButton(BUTTON_POSITIVE).performClick();
		// The refusal shows the dialog tagged "domiss"; no post is recorded and the screen stays
		// open.
		Screen.waitFor(() -> Screen.dialog(again, "domiss") != null);
		assertEquals(1, PostsService.posts().size());
		assertFalse(again.isFinishing());
	}
}
