/*
 * Calls the SDK's local jobs through ServiceInterface's static methods, as a host app does, and
 * checks the replies. Each call gets a Handler on its own HandlerThread. The handler copies every
 * message into a blocking queue, and reply() takes them off in order, checking the message code
 * and that arg2 carries REF back. Test files live in a JUnit temporary folder or in the SDK's
 * WorkFolder paths. setUp marks external storage as mounted and clears the upload queue, so each
 * test starts from the same state.
 */
package com.ixvano.android.sdk.cloudstorageservice;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.StorageUtils2;
import unnamed.UploadQueueManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's jobs that need no service, called as a host app calls them: through ServiceInterface,
 * with a Handler that receives the replies (what = message code, arg2 = the app's reference).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfaceTest {

	/**
	 * Passed as the app's reference in every call; reply() requires it back in arg2 of each
	 * message.
	 */
	private static final int REF = 7;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled on the host thread and drained on the test thread; a blocking queue lets poll() wait
	 * across threads.
	 */
	private final BlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
	private Handler handler;

	@Before
	public void setUp() {
		// Makes Environment.getExternalStorageState() report MEDIA_MOUNTED for the rest of the
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HandlerThread host = new HandlerThread("host");
		host.start();
		// The handler runs on the host looper, not the test thread, which sits blocked in reply()
		// while replies arrive.
		handler = new Handler(host.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				// The looper recycles a Message after handleMessage returns, so a copy is queued;
				// queuing the original could leave the test reading cleared fields.
				replies.add(Message.obtain(message));
			}
		};
		// Without this, entries queued by an earlier test would show up in the upload list test.
		UploadQueueManager.clearQueue();
	}

	private Message reply(int what) throws InterruptedException {
		// A missing reply fails the test after 10 seconds instead of hanging it.
		Message message = replies.poll(10, TimeUnit.SECONDS);
		assertNotNull("no reply", message);
		assertEquals(what, message.what);
		assertEquals(REF, message.arg2);
		return message;
	}

	private static File write(File dir, String name, String text) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// The text is written as UTF-8, so "abcdef" gives the 6 bytes that refreshesDeviceFileInfo
		// expects.
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static StorageData device(File file) {
		return StorageData.getDeviceInfo(file.getPath());
	}

	@Test
	public void listsADeviceFolderFoldersFirst() throws Exception {
		File dir = tmp.newFolder("pictures");
		write(dir, "b.png", "b");
		write(dir, "a.png", "a");
		write(dir, ".hidden", "h");
		new File(dir, "sub").mkdir();
		// Given Integer.MAX_VALUE as the last argument, the job answers with one page holding
		// every entry, then an end reply carrying RET_OK and an empty array.
		ServiceInterface.getDeviceStorageInfo(context, handler, REF, Const.TYPE_LIST_ALL, device(dir), Integer.MAX_VALUE);
		Message page = reply(Const.MSG_DEVICE_GET_INFO_IN_FOLDER);
		// arg1 is 4: the folder itself, "sub", "a.png" and "b.png". ".hidden" is not counted.
		assertEquals(4, page.arg1);
		StorageData[] list = (StorageData[]) page.obj;
		// Entry 0 is the listed folder itself, then folders, then files by name, so "a.png" comes
		// before "b.png" although "b.png" was written first.
		assertEquals(dir.getAbsolutePath(), list[0].getPath(4));
		assertEquals("sub", list[1].getFileName(4));
		assertTrue(list[1].isFolder(4));
		assertEquals("a.png", list[2].getFileName(4));
		assertEquals("b.png", list[3].getFileName(4));
		Message end = reply(Const.MSG_DEVICE_GET_INFO_IN_FOLDER);
		assertEquals(Const.RET_OK, end.arg1);
		assertEquals(0, ((StorageData[]) end.obj).length);
	}

	@Test
	public void refreshesDeviceFileInfo() throws Exception {
		File file = write(tmp.getRoot(), "note.txt", "ab");
		StorageData data = device(file);
		// The file grows after its StorageData was taken, so a size of 6 shows that the job reads
		// the file again rather than echoing the stored info.
		write(tmp.getRoot(), "note.txt", "abcdef");
		ServiceInterface.getDeviceStorageFile(context, handler, REF, new StorageData[] { data });
		Message message = reply(Const.MSG_DEVICE_GET_INFO_FILES);
		assertEquals(Const.RET_OK, message.arg1);
		StorageData refreshed = ((StorageData[]) message.obj)[0];
		assertEquals(6, refreshed.getFileSize(4));
		assertEquals(Const.RET_OK, refreshed.getControlType(4));
	}

	@Test
	public void movesDeviceFilesIntoAFolder() throws Exception {
		File source = write(tmp.getRoot(), "a.txt", "a");
		File target = tmp.newFolder("target");
		ServiceInterface.moveDeviceStorageFile(context, handler, REF, new StorageData[] { device(source) }, device(target));
		Message message = reply(Const.MSG_DEVICE_MOVE);
		assertEquals(Const.RET_OK, message.arg1);
		// obj holds one result per source item, 0 here for the single file.
		assertArrayEquals(new int[] { 0 }, (int[]) message.obj);
		assertFalse(source.exists());
		assertTrue(new File(target, "a.txt").isFile());
	}

	@Test
	public void deletesDeviceFilesAndFolders() throws Exception {
		File folder = tmp.newFolder("old");
		write(folder, "inside.txt", "x");
		File file = write(tmp.getRoot(), "b.txt", "b");
		// A folder that still has a file inside is removed as a whole, with one result for each of
		// the two items.
		ServiceInterface.deleteDeviceStorageFile(context, handler, REF, new StorageData[] { device(folder), device(file) });
		Message message = reply(Const.MSG_DEVICE_DELETE);
		assertEquals(Const.RET_OK, message.arg1);
		assertArrayEquals(new int[] { 0, 0 }, (int[]) message.obj);
		assertFalse(folder.exists());
		assertFalse(file.exists());
	}

	@Test
	public void reportsAMissingFileAndAnEmptySelection() throws Exception {
		StorageData missing = device(new File(tmp.getRoot(), "gone.txt"));
		ServiceInterface.getDeviceStorageFile(context, handler, REF, new StorageData[] { missing });
		Message message = reply(Const.MSG_DEVICE_GET_INFO_FILES);
		// One missing file makes the whole reply RET_OPERATION_ERROR, and its entry comes back
		// marked as deleted.
		assertEquals(Const.RET_OPERATION_ERROR, message.arg1);
		assertTrue(((StorageData[]) message.obj)[0].isDelete(4));
		// An empty selection is rejected as a parameter error.
		ServiceInterface.moveDeviceStorageFile(context, handler, REF, new StorageData[0], device(tmp.getRoot()));
		assertEquals(Const.RET_PARAM_ERROR, reply(Const.MSG_DEVICE_MOVE).arg1);
	}

	@Test
	public void listsDownloadedFilesWithoutTheirHiddenMetaFile() throws Exception {
		// The item folder holds nothing but photo.png.
		File item = new File(WorkFolder.getUploadPath(), "0000000001");
		write(item, "photo.png", "png");
		ServiceInterface.getDownloadedFileInfo(context, handler, REF, Const.TYPE_LIST_FOLDER);
		Message message = reply(Const.MSG_DEVICE_GET_INFO_DOWNLOADED);
		assertEquals(Const.RET_OK, message.arg1);
		// the meta file's name is a hidden string, so no folder shows one and each is dropped
		assertEquals(0, ((StorageData[]) message.obj).length);
		// The dropped item folder is removed from disk, not just left out of the list.
		assertFalse(item.exists());
	}

	@Test
	public void deletesTheWorkFolder() throws Exception {
		// A file goes into each work folder so that the delete has to remove non-empty folders.
		WorkFolder.prepare();
		String[] folders = { WorkFolder.getMetaPath(), WorkFolder.getDownloadPath(), WorkFolder.getUploadPath(),
				WorkFolder.getUploadListPath() };
		for (String folder : folders) {
			write(new File(folder), "f", "x");
		}
		ServiceInterface.deleteWorkFolder(context, handler, REF);
		assertEquals(Const.RET_OK, reply(Const.MSG_DEVICE_DELETE_WORKFOLDER).arg1);
		for (String folder : folders) {
			assertFalse(folder, new File(folder).exists());
		}
	}

	@Test
	public void listsTheUploadQueueItKeepsInItsFile() throws Exception {
		File photo = write(tmp.getRoot(), "photo.png", "png");
		StorageData cloudFolder = StorageData.getCloudTopFolder();
		cloudFolder.setOwnerApCode(1, "APCODE");
		// Queues one upload; since setUp cleared the queue, it is the only entry getUploadList can
		// report.
		ServiceInterface.uploadCreateCloudStorage(context, handler, REF, new StorageData[] { device(photo) }, cloudFolder, false);
		ServiceInterface.getUploadList(context, handler, REF, Const.TYPE_UPLOAD_LIST_ALL);
		Message message = reply(Const.MSG_CLOUD_GET_UPLOAD_LIST);
		assertEquals(Const.RET_OK, message.arg1);
		UploadQueueData[] queue = (UploadQueueData[]) message.obj;
		assertEquals(1, queue.length);
		assertEquals(photo.getAbsolutePath(), queue[0].getSourcePath());
		assertEquals(Const.STATUS_UPLOAD_INIT, queue[0].getStatus());
		assertTrue(new File(WorkFolder.getUploadListPath(), WorkFolder.UPLOAD_QUEUE_FILE_NAME).isFile());
	}

	@Test
	public void cloudFileInfoGoesPastTheIndexToTheService() throws Exception {
		StorageData cloudFolder = StorageData.getCloudTopFolder();
		cloudFolder.setOwnerApCode(1, "APCODE");
		ServiceInterface.getCloudStorageFile(context, handler, REF, new StorageData[] { cloudFolder });
		// the index files' names are hidden, so the index answers an error, and the stand-in service then answers
		assertEquals(Const.RET_CONNECT_ERROR, reply(Const.MSG_CLOUD_GET_INFO_FILES).arg1);
	}

	@Test
	public void parsesPairsWhoseValueHoldsTheSeparatorOrThatAreEmpty() {
		// The text is cut on "&" into "a=1", "b=x=y" and "=". Each piece splits only at its first
		// "=", so b maps to "x=y" and "=" gives an empty key with an empty value.
		HashMap<String, String> pairs = StorageUtils2.parseKeyValuePairs("a=1&b=x=y&=", new String[] { "&", "=" }, 0);
		assertEquals("1", pairs.get("a"));
		assertEquals("x=y", pairs.get("b"));
		assertEquals("", pairs.get(""));
	}

	@Test
	public void reportsThatNoDownloadIsRunning() throws Exception {
		// With no download started, obj is Boolean.FALSE.
		ServiceInterface.getDownloadStatus(context, handler, REF);
		Message message = reply(Const.MSG_GET_DOWNLOAD_STATUS);
		assertEquals(Const.RET_OK, message.arg1);
		assertEquals(Boolean.FALSE, message.obj);
	}
}
