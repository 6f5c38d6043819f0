/*
 * Wraps dialog handling and SDK result delivery for the sample's activities, and holds the cloud
 * and device top entries that `init` or `getDeviceTop` build. A progress dialog takes priority:
 * while `mProgressDialog` is non-null, any notify, confirm, edit-name or radio-button dialog is
 * parked in `mNextDialog`. That parked dialog is shown when the progress dialog is dismissed
 * without force, or is cancelled without a canceller. SDK results arrive through `getHandler()`
 * and are passed to `onCloudStorageSdkResult`, which subclasses override. Each show method turns
 * its `Tags` value into a string tag, and each callback turns that string back with
 * `Tags.valueOf`.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity
	implements ProgressDialogFragment.Callbacks,
				NotifyDialogFragment.Callbacks,
				ConfirmDialogFragment.Callbacks,
				EditNameDialogFragment.Callbacks,
				RadioButtonDialogFragment.Callbacks {
	/**
	 * Static, so every activity sees the same top entries; they stay null until `init` is called.
	 */
	protected static StorageEntry CLOUD_TOP = null;
	protected static StorageEntry DEVICE_TOP = null;

	/**
	 * Non-null exactly while a progress dialog is up; the show methods of the other dialogs check
	 * it to decide between showing now and queuing.
	 */
	private ProgressDialogHolder mProgressDialog = null;
	private NotifyDialogFragment mNotifyDialog = null;
	private ConfirmDialogFragment mConfirmDialog = null;
	private EditNameDialogFragment mEditNameDialog = null;
	private RadioButtonDialogFragment mRadioButtonDialog = null;

	/**
	 * Holds only one queued dialog, so a second show call while the progress dialog is up replaces
	 * the first queued dialog and its tag.
	 */
	private DialogFragment mNextDialog = null;
	private String mNextDialogTag = null;

	/**
	 * Builds both top entries at once, using the given path for the device side, and replaces any
	 * earlier values.
	 */
	public static void init(String path) {
		CLOUD_TOP = new StorageEntry(StorageData.getCloudTopFolder());
		DEVICE_TOP = new StorageEntry(StorageData.getDeviceInfo(path));
	}
	
	/**
	 * Prefers external storage over internal storage. If externalPath differs from the NULL path,
	 * that path is used; otherwise internalPath is used if it differs; if both equal the NULL
	 * path, the result is null. The other WorkFolder getters are called only for their effects,
	 * and their return values are dropped.
	 */
	public static StorageEntry getDeviceTop() {
		String internalPath = WorkFolder.getInternalStoragePath();
		String externalPath = WorkFolder.getExternalStoragePath();
		WorkFolder.getMetaPath();
		WorkFolder.getDownloadPath();
		WorkFolder.getUploadPath();
		WorkFolder.getUploadListPath();
		
		StorageEntry se = null;
		
		if (!externalPath.equals(Constants.Paths.NULL.getPath())) {
			se = new StorageEntry(StorageData.getDeviceInfo(externalPath));
		} else {
			if (!internalPath.equals(Constants.Paths.NULL.getPath())) {
				se = new StorageEntry(StorageData.getDeviceInfo(internalPath));
			}
		}
		
		return se;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Left empty on purpose, so subclasses override it to react to SDK messages posted to
	 * `getHandler()`.
	 */
	public void onCloudStorageSdkResult(Message msg) {}

	private final CloudStorageSdkResultHandler mHandler = new CloudStorageSdkResultHandler(this);
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity has been collected is dropped.
	 */
	private static class CloudStorageSdkResultHandler extends Handler {
		private final WeakReference<BaseActivity> mActivity;

		CloudStorageSdkResultHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = mActivity.get();
			if (activity != null) {
				activity.onCloudStorageSdkResult(msg);
			}
		}
	}
	protected Handler getHandler() {
		return mHandler;
	}


	// -------------------- Progress Dialog -------------------- //
	private class ProgressDialogHolder {
		/**
		 * Keeps the cancel title and message so that, after a cancel, a follow-up non-cancelable
		 * progress dialog can be shown with them.
		 */
		public ProgressDialogFragment mDialog = null;
		public ProgressDialogCanceller mProgressDialogCanceller = null;
		public String mProgressDialogCancelTitle = null;
		public String mProgressDialogCancelMessage = null;
		
		public ProgressDialogHolder(ProgressDialogFragment dialog, ProgressDialogCanceller canceller, String title, String message) {
			mDialog = dialog;
			mProgressDialogCanceller = canceller;
			mProgressDialogCancelTitle = title;
			mProgressDialogCancelMessage = message;
		}
	}

	/**
	 * Subclasses override `doCancel` to stop the work tied to the progress dialog; passing no
	 * canceller means a cancel ends the progress flow at once.
	 */
	public class ProgressDialogCanceller {
		public void doCancel(Tags tag) { }
	}

	/**
	 * With a canceller, the cancel is reported and a second, non-cancelable progress dialog is
	 * shown in place of the first. Without one, the progress state is cleared and any queued
	 * dialog is shown.
	 */
	@Override
	public void onProgressDialogCancelled(String tag) {
		mProgressDialog.mDialog.forceDismiss();
		Tags currentTag = Tags.valueOf(tag);
		if (mProgressDialog.mProgressDialogCanceller != null) {
			mProgressDialog.mProgressDialogCanceller.doCancel(currentTag);
			String title = mProgressDialog.mProgressDialogCancelTitle;
			String message = mProgressDialog.mProgressDialogCancelMessage;
			// Cleared before re-showing so that `showProgressDialog` does not force-dismiss the
			// dialog that was just dismissed.
			mProgressDialog = null;
			showProgressDialog(currentTag, title, message, false);
		} else {
			mProgressDialog = null;
			if (mNextDialog != null) {
				mNextDialog.show(getFragmentManager(), mNextDialogTag);
				mNextDialog = null;
				mNextDialogTag = null;
			}
		}
	}

	/**
	 * Forced dismissals are ignored here because the code that forces them (`showProgressDialog`
	 * and `onProgressDialogCancelled`) sets `mProgressDialog` itself; clearing it here could wipe
	 * out a newly created holder.
	 */
	@Override
	public void onProgressDialogDismissed(String tag, boolean force) {
		if (!force) {
			mProgressDialog = null;
			if (mNextDialog != null) {
				mNextDialog.show(getFragmentManager(), mNextDialogTag);
				mNextDialog = null;
				mNextDialogTag = null;
			}
		}
	}

	/**
	 * Replaces any current progress dialog. A plain dialog has no canceller, so a cancel just
	 * clears it and moves on to the queued dialog.
	 */
	protected void showProgressDialog(Tags tag, String title, String message, boolean cancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.mDialog.forceDismiss();
		}

		ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(title, message, cancelable);
		mProgressDialog = new ProgressDialogHolder(progressDialog, null, null, null);
		progressDialog.show(getFragmentManager(), tag.toString());
	}

	/**
	 * Always cancelable. On cancel, `doCancel` runs and a progress dialog with titleCancel and
	 * messageCancel is shown until the caller dismisses it.
	 */
	protected void showProgressDialog(Tags tag, String title, String message, String titleCancel, String messageCancel, ProgressDialogCanceller canceller) {
		if (mProgressDialog != null) {
			mProgressDialog.mDialog.forceDismiss();
		}

		ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(title, message, true);
		mProgressDialog = new ProgressDialogHolder(progressDialog, canceller, titleCancel, messageCancel);
		progressDialog.show(getFragmentManager(), tag.toString());
	}

	/**
	 * Uses `dismiss` rather than `forceDismiss`, so the non-forced path of
	 * `onProgressDialogDismissed` clears the state and shows any queued dialog. The tag is not
	 * checked against the current dialog.
	 */
	protected void dismissProgressDialog(Tags tag) {
		if (mProgressDialog != null) {
			mProgressDialog.mDialog.dismiss();
		}
	}

	// -------------------- Notify Dialog -------------------- //

	@Override
	public void onNotifyDialogClicked(String tag) {
		// The string tag is one produced by `tag.toString()` in a show method and is mapped back
		// to its `Tags` value here.
		Tags currentTag = Tags.valueOf(tag);
		dismissNotifyDialog(currentTag);
	}

	/**
	 * Shown at once only when no progress dialog is up; otherwise it waits in `mNextDialog` until
	 * the progress dialog closes.
	 */
	protected void showNotifyDialog(Tags tag, String title, String message) {
		mNotifyDialog = NotifyDialogFragment.newInstance(title, message);
		if (mProgressDialog != null) {
			mNextDialog = mNotifyDialog;
			mNextDialogTag = tag.toString();
		} else {
			mNotifyDialog.show(getFragmentManager(), tag.toString());
		}
	}

	protected void dismissNotifyDialog(Tags tag) {
		if (mNotifyDialog != null) {
			mNotifyDialog.dismiss();
			mNotifyDialog = null;
		}
	}

	// -------------------- Confirm Dialog -------------------- //

	@Override
	public void onConfirmDialogYesClicked(String tag) {
		// The base confirm callbacks only dismiss; subclasses use the tag to tell which request
		// was answered.
		Tags currentTag = Tags.valueOf(tag);
		dismissConfirmDialog(currentTag);
	}

	@Override
	public void onConfirmDialogNoClicked(String tag) {
		Tags currentTag = Tags.valueOf(tag);
		dismissConfirmDialog(currentTag);
	}

	@Override
	public void onConfirmDialogCancelled(String tag) {
		Tags currentTag = Tags.valueOf(tag);
		dismissConfirmDialog(currentTag);
	}

	/**
	 * Queued behind any active progress dialog, in the same way as `showNotifyDialog`.
	 */
	protected void showConfirmDialog(Tags tag, String title, String message) {
		mConfirmDialog = ConfirmDialogFragment.newInstance(title, message);
		if (mProgressDialog != null) {
			mNextDialog = mConfirmDialog;
			mNextDialogTag = tag.toString();
		} else {
			mConfirmDialog.show(getFragmentManager(), tag.toString());
		}
	}

	protected void dismissConfirmDialog(Tags tag) {
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
			mConfirmDialog = null;
		}
	}

	// -------------------- EditName Dialog -------------------- //

	@Override
	public void onEditNameDialogClicked(String tag, StorageEntry se, String newName) {
		// `se` and `newName` are ignored here and reach only overriding subclasses.
		Tags currentTag = Tags.valueOf(tag);
		dismissEditNameDialog(currentTag);
	}

	@Override
	public void onEditNameDialogCancelled(String tag, StorageEntry se) {
		Tags currentTag = Tags.valueOf(tag);
		dismissEditNameDialog(currentTag);
	}

	/**
	 * `se` travels with the dialog and comes back in its callbacks, so the handler knows which
	 * entry is being renamed.
	 */
	protected void showEditNameDialog(Tags tag, String title, String hint, String initText, StorageEntry se) {
		mEditNameDialog = EditNameDialogFragment.newInstance(title, hint, initText, se);
		if (mProgressDialog != null) {
			mNextDialog = mEditNameDialog;
			mNextDialogTag = tag.toString();
		} else {
			mEditNameDialog.show(getFragmentManager(), tag.toString());
		}
	}

	protected void dismissEditNameDialog(Tags tag) {
		if (mEditNameDialog != null) {
			mEditNameDialog.dismiss();
			mEditNameDialog = null;
		}
	}

	// -------------------- RadioButton Dialog -------------------- //

	@Override
	public void onRadioButtonDialogClicked(String tag, int position) {
		Tags currentTag = Tags.valueOf(tag);
		dismissRadioButtonDialog(currentTag);
	}

	@Override
	public void onRadioButtonDialogCancelled(String tag) {
		Tags currentTag = Tags.valueOf(tag);
		dismissRadioButtonDialog(currentTag);
	}

	/**
	 * `position` is the choice selected at first; the chosen position comes back through
	 * `onRadioButtonDialogClicked`.
	 */
	protected void showRadioButtonDialog(Tags tag, String title, int arrayResId, int position) {
		mRadioButtonDialog = RadioButtonDialogFragment.newInstance(title, arrayResId, position);
		if (mProgressDialog != null) {
			mNextDialog = mRadioButtonDialog;
			mNextDialogTag = tag.toString();
		} else {
			mRadioButtonDialog.show(getFragmentManager(), tag.toString());
		}
	}

	protected void dismissRadioButtonDialog(Tags tag) {
		if (mRadioButtonDialog != null) {
			mRadioButtonDialog.dismiss();
			mRadioButtonDialog = null;
		}
	}
}
