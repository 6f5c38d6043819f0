/*
 * Robolectric tests that write a small tree into the SDK's internal storage path before each test:
 * a folder named pictures holding cat.png, plus a.txt and b.txt, each five bytes. They drive the
 * device-storage screens through the Screens helpers. They check browsing into and out of a folder
 * and the file-info dialog. They also check that deleting and moving checked files changes both
 * the disk and the list shown.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.co.gartelor.takami.databox.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sample's screens on the device's own storage, which the SDK serves without the cloud service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStorageScreensTest {

	private File top;

	@Before
	public void setUp() throws Exception {
		SampleHost.prepare();
		top = new File(WorkFolder.getInternalStoragePath());
		write(new File(top, "pictures"), "cat.png");
		write(top, "a.txt");
		write(top, "b.txt");
	}

	/**
	 * Creates the folder if needed and writes five UTF-8 bytes, which the info dialog later
	 * reports as "Size: 5Byte".
	 */
	private static void write(File dir, String name) throws Exception {
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write("12345".getBytes("UTF-8"));
		out.close();
	}

	/**
	 * The rows live in a framework ListFragment found by its container id, not in a support
	 * fragment.
	 */
	private static ListView list(android.app.Activity activity, int fragmentId) {
		return ((android.app.ListFragment) activity.getFragmentManager().findFragmentById(fragmentId)).getListView();
	}

	@Test
	public void browsesFoldersAndShowsAFilesInfo() throws Exception {
		ListViewDeviceActivity screen = Screens.start(ListViewDeviceActivity.class, new Intent());
		ListView list = list(screen, R.id.activity_list_fragment);
		// The expected order puts the folder, marked with a slash, before the files, and at the
		// top level the up button is disabled.
		assertEquals(Arrays.asList("pictures/", "a.txt", "b.txt"), Screens.rows(list));
		assertFalse(screen.findViewById(R.id.activity_list_current_info_up_button).isEnabled());

		Screens.tapRow(screen, list, 0);
		assertEquals(Arrays.asList("cat.png"), Screens.rows(list));
		assertEquals("pictures", ((TextView) screen.findViewById(R.id.activity_list_current_info_folder)).getText().toString());

		// The button inside row 0, not the row itself, asks for cat.png's information.
		list.getAdapter().getView(0, null, list).findViewById(R.id.activity_list_fragment_list_button).performClick();
		Screens.settle(screen);
		String info = Screens.message(Screens.dialog(screen, Constants.Tags.DIALOG_NOTIFY));
		// startsWith is used because the message goes on past the size line.
		assertTrue(info, info.startsWith("File\nName: cat.png\nSize: 5Byte\n"));
		Screens.press(screen, Constants.Tags.DIALOG_NOTIFY, Screens.YES);

		Screens.tap(screen, R.id.activity_list_current_info_up_button);
		assertEquals(Arrays.asList("pictures/", "a.txt", "b.txt"), Screens.rows(list));
	}

	@Test
	public void deletesTheCheckedFiles() throws Exception {
		DeleteDeviceActivity screen = Screens.start(DeleteDeviceActivity.class, new Intent());
		Screens.tap(screen, R.id.activity_list_bottombar_one_button);
		Screens.pick(screen, DeleteDeviceSelectActivity.class, new Screens.Pick<DeleteDeviceSelectActivity>() {
			@Override
			public void run(DeleteDeviceSelectActivity picker) throws Exception {
				// Row 1 is a.txt, since the folder takes row 0; only that row is checked, so b.txt
				// must survive.
				Screens.tapRow(picker, list(picker, R.id.activity_list_fragment), 1);
				Screens.tap(picker, R.id.activity_list_bottombar_select_source_files_selected_button);
			}
		});
		Screens.press(screen, Constants.Tags.DIALOG_CONFIRM_DELETE_DEVICE, Screens.YES);

		assertFalse(new File(top, "a.txt").exists());
		assertTrue(new File(top, "b.txt").exists());
		assertEquals(Arrays.asList("pictures/", "b.txt"), Screens.rows(list(screen, R.id.activity_list_fragment)));
		assertTrue(ShadowToast.showedToast("Deleted."));
	}

	@Test
	public void movesTheCheckedFilesIntoTheChosenFolder() throws Exception {
		MoveDeviceActivity screen = Screens.start(MoveDeviceActivity.class, new Intent());
		Screens.tap(screen, R.id.activity_list_bottombar_one_button);
		Screens.pick(screen, MoveDeviceSelectActivity.class, new Screens.Pick<MoveDeviceSelectActivity>() {
			@Override
			public void run(MoveDeviceSelectActivity picker) throws Exception {
				ListView list = list(picker, R.id.activity_list_fragment);
				// Row 2 is b.txt; checking it and then tapping row 0, pictures, chooses the file
				// first and the destination folder second.
				Screens.tapRow(picker, list, 2);
				Screens.tap(picker, R.id.activity_list_bottombar_select_source_files_selected_button);
				Screens.tapRow(picker, list, 0);
				Screens.tap(picker, R.id.activity_list_bottombar_select_destination_folder_selected_button);
			}
		});

		// The move must both create pictures/b.txt and remove the original, and the list then
		// refreshes without it.
		assertTrue(new File(top, "pictures/b.txt").isFile());
		assertFalse(new File(top, "b.txt").exists());
		assertEquals(Arrays.asList("pictures/", "a.txt"), Screens.rows(list(screen, R.id.activity_list_fragment)));
	}
}
