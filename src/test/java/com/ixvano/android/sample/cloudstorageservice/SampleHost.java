/*
 * Sets up, for the sample's screen tests, the state that MainActivity would leave behind: shared
 * storage reported as mounted, and the roots that BaseActivity.init sets from the SDK's internal
 * storage path. Tests call prepare before they start any screen.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Environment;

import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for the sample's screens, which MainActivity opens only after the SDK has
 * started: a device whose shared storage is mounted, and the sample's roots (the cloud top and the
 * device top) set through BaseActivity.init, as the program's own host code sets them.
 */
public final class SampleHost {

	private SampleHost() {
	}

	public static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BaseActivity.init(WorkFolder.getInternalStoragePath());
	}
}
