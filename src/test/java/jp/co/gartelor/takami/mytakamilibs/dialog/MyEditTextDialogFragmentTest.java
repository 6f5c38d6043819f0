/*
 * Shows MyEditTextDialogFragment from a host activity that implements the edit callbacks, types
 * into its text field and presses OK. It then checks that the host received the fragment's tag and
 * the typed text. Host records only the positive edit callback; the other two do nothing.
 */
package jp.co.gartelor.takami.mytakamilibs.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEditTextDialogFragmentTest {

	public static class Host extends FragmentActivity implements MyDialogCallbacks.MyDialogEditCallbacks {
		/**
		 * Both stay null until the positive edit callback is called.
		 */
		String tag;
		String text;

		@Override
		public void onPositiveClickAndEditTextValue(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		@Override
		public void onPositiveClick(String tag) {
		}

		@Override
		public void onNegativeClick(String tag) {
		}
	}

	@Test
	public void returnsTheTypedText() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Any two framework string ids will do here; the test checks neither of them.
		MyEditTextDialogFragment.newInstance(android.R.string.dialog_alert_title, android.R.string.ok)
				.show(host.getSupportFragmentManager(), "name");
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view is the EditText itself.
		EditText edit = (EditText) shadowOf(dialog).getView();
		// The hint comes from the fragment, not from the ids passed in.
		assertEquals("AAA", edit.getHint().toString());
		edit.setText("my drawing");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The tag passed to show comes back in the callback, which lets one host tell its dialogs
		// apart.
		assertEquals("name", host.tag);
		assertEquals("my drawing", host.text);
	}
}
