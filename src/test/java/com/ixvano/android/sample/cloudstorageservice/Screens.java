/*
 * Helpers that start a sample screen under Robolectric and keep it settled. Every tap, dialog
 * press and picker result ends with settle, which idles the main looper and polls until no
 * ProgressDialogFragment remains, so the next read sees the finished screen. rows and message read
 * text from the program's own layouts, and dialog finds a dialog fragment by its Constants.Tags
 * name. pick passes a picker screen's result back into the screen that started it.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the sample's screens in tests: lets the SDK's threads and the progress dialogs' minimum
 * display time (1.5 s) pass, and reads and taps what a user sees.
 */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
		// setup runs the lifecycle through create, start and resume, so the screen may already
		// have asked the SDK for data before settle runs.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle(activity);
		return activity;
	}

	/** Runs the main looper until the SDK has answered and the progress dialog has gone. */
	static void settle(Activity activity) throws InterruptedException {
		shadowOf(getMainLooper()).idle();
		// Polls at most 200 times at 50 ms each, about 10 s, and then returns even if a progress
		// dialog is still attached.
		for (int i = 0; i < 200 && busy(activity); i++) {
			// Sleeping gives the SDK's own threads time to post their replies; idle then runs
			// those posts on the main looper.
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	/**
	 * Any attached ProgressDialogFragment counts as busy, whatever its tag.
	 */
	private static boolean busy(Activity activity) {
		for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (fragment instanceof ProgressDialogFragment) {
				return true;
			}
		}
		return false;
	}

	/** The names shown in a list screen's rows. */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view inflates a fresh row for each position, so rows
			// reflects the adapter's data rather than what the ListView has laid out.
			View row = list.getAdapter().getView(i, null, list);
			TextView folder = (TextView) row.findViewById(jp.co.gartelor.takami.databox.R.id.activity_list_fragment_list_folder_line);
			TextView file = (TextView) row.findViewById(jp.co.gartelor.takami.databox.R.id.activity_list_fragment_list_filename);
			// Folder rows show the folder line, so a folder's name gets a trailing slash (for
			// example "sub/"), while file rows give the bare file name.
			names.add(folder.getVisibility() == View.VISIBLE ? folder.getText() + "/" : file.getText().toString());
		}
		return names;
	}

	static void tapRow(Activity activity, ListView list, int position) throws InterruptedException {
		// Passes the row view, its position, and the position again as the id, the same arguments
		// a real tap would deliver.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle(activity);
	}

	static void tap(Activity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle(activity);
	}

	static AlertDialog dialog(Activity activity, Constants.Tags tag) {
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag.toString());
		// Returns null when no fragment has that tag, for example after the dialog has closed.
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(jp.co.gartelor.takami.databox.R.id.dialog_common_message)).getText().toString();
	}

	static void press(Activity activity, Constants.Tags tag, int which) throws InterruptedException {
		dialog(activity, tag).getButton(which).performClick();
		settle(activity);
	}

	/** Runs the picker the screen has started, lets pick run in it, and hands its result back. */
	static <T extends BaseSelectListActivity> void pick(Activity screen, Class<T> picker, Pick<T> pick)
			throws Exception {
		// Takes the most recent startActivityForResult that the screen made; the same intent is
		// then used both to start the picker and to report its result.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		T activity = start(picker, started.intent);
		pick.run(activity);
		ShadowActivity result = shadowOf(activity);
		// Hands the picker's recorded result code and intent back to the screen's
		// onActivityResult, matched by the intent the picker was started with.
		shadowOf(screen).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
		settle(screen);
	}

	/**
	 * Lets a test act on the opened picker, for example by tapping rows, before its result is
	 * read. run may throw, so tests need no try block.
	 */
	interface Pick<T> {
		void run(T picker) throws Exception;
	}

	/**
	 * The positive button's index, for use with press.
	 */
	static final int YES = DialogInterface.BUTTON_POSITIVE;
}
