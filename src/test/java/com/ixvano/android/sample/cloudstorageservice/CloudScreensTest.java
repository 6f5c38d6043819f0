package com.ixvano.android.sample.cloudstorageservice;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.gartelor.takami.databox.R;
import jp.ne.jalraro.smt.dev.oauth.OAuthActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud screens as far as they run without the cloud service: the SDK answers a listing of
 * this app's cloud folders with -2 (its index), and the sign-in hands over to the SDK's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

	@Before
	public void setUp() {
		SampleHost.prepare();
	}

	@Test
	public void reportsAListingErrorAndAPickerThatCouldNotList() throws Exception {
		DeleteActivity screen = Screens.start(DeleteActivity.class, new Intent());
		assertEquals("Error code: -2", Screens.message(Screens.dialog(screen, Constants.Tags.DIALOG_NOTIFY_FAILED_LIST_VIEW)));
		Screens.press(screen, Constants.Tags.DIALOG_NOTIFY_FAILED_LIST_VIEW, Screens.YES);

		Screens.tap(screen, R.id.activity_list_bottombar_one_button);
		Screens.pick(screen, DeleteSelectActivity.class, new Screens.Pick<DeleteSelectActivity>() {
			@Override
			public void run(DeleteSelectActivity picker) throws Exception {
				Screens.press(picker, Constants.Tags.DIALOG_NOTIFY_FAILED_LIST_VIEW, Screens.YES);
				assertTrue(picker.isFinishing());
			}
		});
		assertEquals("The files to delete could not be chosen.",
				Screens.message(Screens.dialog(screen, Constants.Tags.DIALOG_NOTIFY)));
	}

	@Test
	public void signInOpensTheSdksSignInScreen() throws Exception {
		OAuthSDKActivity screen = Screens.start(OAuthSDKActivity.class, new Intent());
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals("jp.ne.jalraro.smt.dev.oauth.OAuthActivity", signIn.getComponent().getClassName());

		// leaving the sign-in page with back before the redirect ends the sign-in with an error
		Robolectric.buildActivity(OAuthActivity.class, signIn).setup().get().onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("success", true));
	}
}
