/*
 * Starts one activity of the program under Robolectric the way a device would, and records what it
 * shows. launch prepares storage and any input the chosen screen needs, then builds the activity
 * and drains the main looper. It then walks the window's view tree with playGlThread so each GL
 * renderer gets its surface callbacks and a first frame, and drains the looper again. Last, it
 * hands the activity to write, which stores a text dump of the view tree (made by the recursive
 * dump) and a PNG of the decor view, both named after the activity's simple class name.
 */
package jp.co.gartelor.takami.spline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import standin.GLStandIn;

import com.ixvano.android.sample.cloudstorageservice.SampleHost;

import jp.co.gartelor.takami.gridgallery.GalleryInput;
import standin.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part: starts the stand-in server, starts the activity named by -Dlaunch (default:
 * the launcher CanvasActivity) as Android does, plays the GL thread's part on each GLSurfaceView
 * of the screen (surface created and sized as the view, a first frame, on the GLStandIn context),
 * and writes what its screen shows under target/launch/ (view tree and PNG). Run: mvn -q test -Dtest=Launch -Dlaunch=&lt;activity class&gt;
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The server is started before any activity exists, so a screen that contacts it while
		// starting finds it answering.
		StubServer.start();
		// the device's storage: 1 GiB, half of it free (Robolectric reports none by default)
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 262144, 131072, 131072);
		// and its external storage mounted (Robolectric reports it removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An unset property, or a value beginning with "$", selects CanvasActivity, so a run
		// without a usable class name still produces output.
		String name = System.getProperty("launch", "");
		if (name.isEmpty() || name.startsWith("$")) {
			name = "jp.co.gartelor.takami.spline.CanvasActivity";
		}
		// The gallery check is kept in a flag because it matters twice: the gallery's input must
		// exist before the activity is created, and GalleryInput.settle must run after setup.
		boolean gallery = name.equals("jp.co.gartelor.takami.gridgallery.GalleryActivity");
		if (gallery) {
			// the gallery's input: drawings (PNG files) from -Ddrawings, with thumbnails and gallery.db rows
			GalleryInput.addFrom(new File(System.getProperty("drawings", "target/launch")));
		}
		// This is a prefix test, so every activity of that package gets the same preparation.
		if (name.startsWith("com.ixvano.android.sample.cloudstorageservice.")) {
			// the cloud-storage sample's screens: mounted storage and the sample's roots
			SampleHost.prepare();
		}
		// The cast is unchecked, so nothing here checks that the named class is an Activity; an
		// unknown name throws ClassNotFoundException from forName.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		// setup() drives create, start, resume and visible, so the window is attached and laid out
		// before its views are read.
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(cls, new Intent().setClassName("jp.co.gartelor.takami.spline", name)).setup();
		// Runs what setup posted to the main thread, such as fragment transactions and layout
		// passes, before the screen is read.
		shadowOf(getMainLooper()).idle();
		Activity activity = controller.get();
		if (gallery) {
			GalleryInput.settle(activity);
		}
		// GL callbacks run only after layout, because onSurfaceChanged is given the view's width
		// and height, which are still zero before layout.
		playGlThread(activity.getWindow().getDecorView());
		// Runs whatever the renderers' first frames posted back to the main thread before the
		// screen is captured.
		shadowOf(getMainLooper()).idle();
		write(activity, cls.getSimpleName());
	}

	/** Android's GL thread: for each GLSurfaceView, surface created and changed to the view's size, one frame. */
	static void playGlThread(View v) throws Exception {
		// mRenderer is read by reflection because GLSurfaceView has no getter for it.
		if (v instanceof GLSurfaceView) {
			Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
			f.setAccessible(true);
			GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) f.get(v);
			// Each renderer gets its own fresh GL10, and the EGLConfig argument is null.
			GL10 gl = GLStandIn.create();
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, v.getWidth(), v.getHeight());
			renderer.onDrawFrame(gl);
		} else if (v instanceof ViewGroup) {
			// The walk is depth first in child order; the children of a GLSurfaceView are never
			// visited.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				playGlThread(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	static void write(Activity activity, String base) throws Exception {
		// The relative path resolves against the test run's working directory.
		File dir = new File("target/launch");
		// An existing directory is fine, and files with the same base name are overwritten.
		dir.mkdirs();
		View decor = activity.getWindow().getDecorView();
		PrintWriter out = new PrintWriter(new File(dir, base + ".txt"), "UTF-8");
		dump(decor, "", out);
		out.close();
		// Math.max(1, ...) keeps createBitmap from getting a zero size, which it rejects; a decor
		// view that was never laid out gives a 1x1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		// Drawing the decor view draws the whole hierarchy; the NATIVE graphics mode on the class
		// makes that produce real pixels.
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream(new File(dir, base + ".png"));
		// PNG is lossless, so the quality argument has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("wrote " + new File(dir, base + ".txt").getAbsolutePath() + " and .png");
	}

	/**
	 * Writes one line per view, then its children indented two more spaces, for example:
	 * android.widget.TextView id=title [0,48 1080x120] text="Hi".
	 */
	static void dump(View v, String indent, PrintWriter out) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
		// Ids made at runtime, for example with View.generateViewId, have no resource entry;
		// getResourceEntryName then throws Resources.NotFoundException, a RuntimeException, and
		// the id is written in hex instead.
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				line.append(" id=0x").append(Integer.toHexString(v.getId()));
			}
		}
		// Left and top are relative to the parent view, not to the screen.
		line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		// Visibility takes only three values, so anything that is neither VISIBLE nor GONE is
		// INVISIBLE.
		if (v.getVisibility() != View.VISIBLE) {
			line.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		// The instanceof test also matches TextView subclasses such as Button and EditText.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" text=\"").append(((TextView) v).getText()).append('"');
		}
		if (v.getContentDescription() != null) {
			line.append(" desc=\"").append(v.getContentDescription()).append('"');
		}
		out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
