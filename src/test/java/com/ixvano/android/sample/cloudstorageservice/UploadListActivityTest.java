/*
 * Checks that the upload queue screen starts with an empty queue and that each choice in its
 * upload-kind dialog starts the matching picker for a result. choose taps the upload button, picks
 * one radio item and returns the intent that was started, so each call consumes one
 * started-activity entry.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.gartelor.takami.databox.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The upload queue screen: its list of the SDK's queue, and what to upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadListActivityTest {

	@Before
	public void setUp() {
		// Must run before any screen starts, because screens read the roots that prepare sets.
		SampleHost.prepare();
	}

	private static ShadowActivity.IntentForResult choose(UploadListActivity screen, int item) throws Exception {
		Screens.tap(screen, R.id.activity_list_bottombar_upload_start_button);
		AlertDialog choice = Screens.dialog(screen, Constants.Tags.DIALOG_RADIO_BUTTON_UPLOAD);
		// Item 0 opens the picker for new files and item 1 the picker for downloaded files, as the
		// test below asserts.
		choice.getListView().performItemClick(null, item, item);
		Screens.settle(screen);
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Test
	public void opensThePickerOfTheChosenKindOfUpload() throws Exception {
		UploadListActivity screen = Screens.start(UploadListActivity.class, new Intent());
		assertEquals("List updated.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, screen.getListFragment().getListAdapter().getCount());

		ShadowActivity.IntentForResult picker = choose(screen, 0);
		assertEquals(UploadSelectNewActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(Constants.RequestCode.UPLOAD_SELECT.ordinal(), picker.requestCode);
		Bundle first = picker.intent.getBundleExtra(Constants.Keys.FIRST_ENTRY.toString());
		// The picker starts at the device top: the entry passed in the FIRST_ENTRY bundle has the
		// same path as BaseActivity.DEVICE_TOP.
		assertEquals(BaseActivity.DEVICE_TOP.getStorageData().getPath(4), ((StorageEntry) first
				.getSerializable(Constants.Keys.SOURCE_ENTRY.toString())).getStorageData().getPath(4));

		assertEquals(UploadSelectDownloadedActivity.class.getName(), choose(screen, 1).intent.getComponent().getClassName());
		// Choosing an item closes the dialog, so no fragment with its tag is left.
		assertNull(Screens.dialog(screen, Constants.Tags.DIALOG_RADIO_BUTTON_UPLOAD));
	}
}
