/*
 * Starts TitleActivity and checks how it handles the key file, through the messages it logs under
 * the tag "TAG". With a stored key, that key is logged first and then a newly made key; with no
 * file, only the new key is logged.
 */
package jp.co.gartelor.takami.mytakamilibs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import jp.co.gartelor.takami.mytakamilibs.utils.KeyAccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@Test
	public void readsTheStoredKeyAndMakesANewOne() throws Exception {
		byte[] stored = "0123456789abcdef".getBytes("US-ASCII");
		// Writes 16 bytes into KeyAccess.KEY_FILE in the app's private files, which the activity
		// reads as a stored key.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(KeyAccess.KEY_FILE, Context.MODE_PRIVATE);
		out.write(stored);
		out.close();
		Robolectric.buildActivity(TitleActivity.class).setup();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
		assertEquals(2, logs.size());
		// The first message must equal the stored bytes wrapped as an AES key spec, compared by
		// the spec's string form.
		assertEquals(new SecretKeySpec(stored, "AES").toString(), logs.get(0).msg);
		// The second logged key must differ from the stored one.
		assertNotEquals(logs.get(0).msg, logs.get(1).msg);
	}

	@Test
	public void withNoStoredKeyOnlyTheNewKeyIsLogged() {
		Robolectric.buildActivity(TitleActivity.class).setup();
		assertEquals(1, ShadowLog.getLogsForTag("TAG").size());
	}
}
