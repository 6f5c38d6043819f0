/*
 * Saves a Bitmap supplied by a subclass as a PNG in an external-storage directory while a
 * ProgressDialog is shown. It then reports the result to a UI Handler in the Bundle format
 * ReturnHandler reads. Subclasses provide getSaveBitmap and getFileName, and, because the class
 * declares DialogInterface.OnCancelListener, also the onCancel callback that the dialog invokes.
 * With scan set, the image is registered in MediaStore and written through the ContentResolver;
 * otherwise it is written straight to the file path. A cancelled AsyncTask gets onCancelled
 * instead of onPostExecute, so no message is sent then.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class SaveImageTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

	private final static String TAG="SaveImageTask";
	private Context context;
	private String[] dirs;
	private ProgressDialog dialog;
	private Handler uiHandler;
	private boolean scan;
	private String errMsg;
	private String retMsg;

	public SaveImageTask(Context context, String[] dirs, Handler uiHandler, boolean bscan) {
		this.context = context;
		this.dirs = dirs;
		this.uiHandler = uiHandler;
		this.scan = bscan;
		errMsg = null;
		retMsg = null;
	}

	/**
	 * The last entry of dirs is named in the success message, e.g. {"a","b"} gives "b"; dirs must
	 * not be empty.
	 */
	private String getSaveDirName() {
		// 保存ディレクトリ名（フルパスの最後）
		return dirs[dirs.length-1];
	}

	protected abstract Bitmap getSaveBitmap();
	protected abstract String getFileName();
	
	// ★★★ 保存実行処理
	protected void doSaving(File outDir) {
		// ローカルストレージに保存

		Bitmap saveBmp = this.getSaveBitmap();
		String fileName = this.getFileName();
		
		// スレッド停止確認
		if (this.isCancelled() == true) {
			Log.d(TAG,"Taskキャンセル成立");
			return; 
		}

		String filePath = outDir + File.separator + fileName;

		if (this.scan == true) {
			
			// メディアストアに登録
			ContentValues values = new ContentValues();
			// The MediaStore row is inserted with the target path first, then openOutputStream on
			// the returned URI receives the bytes. PNG is lossless, so the quality of 100 has no
			// effect.
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATA, filePath);
			values.put(MediaStore.Images.Media.TITLE, fileName);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);

			ContentResolver cr = context.getContentResolver();
			Uri saveUri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			
			OutputStream outStream = null;
			try {
				outStream = cr.openOutputStream(saveUri);
				saveBmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				Log.d(TAG, "ファイルを保存しました");
				retMsg = context.getString(R.string.pgv_message_save_success, this.getSaveDirName());

			} catch (Exception e) {
				e.printStackTrace();
				errMsg = context.getString(R.string.pgv_message_save_error);
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {

			FileOutputStream outStream = null;
			
			// The bitmap is encoded into memory first, so the file is only opened once PNG
			// encoding has finished.
			try {
				// PNGに変換してからファイルに書き込む
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				saveBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				byte[] pngData = bos.toByteArray();
				bos.close();
				outStream = new FileOutputStream(filePath);
				outStream.write(pngData, 0, pngData.length);
				outStream.flush();
				Log.d(TAG, "ファイルを保存しました");
				retMsg = context.getString(R.string.pgv_message_save_success, this.getSaveDirName());
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				errMsg = context.getString(R.string.pgv_message_exception, "FileNotFoundException");
			} catch (IOException e) {
				e.printStackTrace();
				errMsg = context.getString(R.string.pgv_message_save_error);
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	protected void onPreExecute(){
		// Runs on the UI thread before doInBackground; this task is registered as the dialog's
		// cancel listener.
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.pgv_message_progress_save));
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... unused) {
		Log.d(TAG, "saveします");
		// 書き込み先のディレクトリを取得
		File outDir = Environment.getExternalStorageDirectory();
		// Builds root/dir1/dir2… one level at a time; the first mkdir failure sets errMsg and
		// skips saving.
		for (String dir: dirs) {
			outDir = new File(outDir, dir);
			if (!outDir.exists()) {
				if (!outDir.mkdir()) {
					errMsg = context.getString(R.string.pgv_message_error_mkdir);
					return null;
				}
			}
		}

		// スレッド停止確認
		if (this.isCancelled() == true) {
			// キャンセル成立
			Log.d(TAG,"Taskキャンセル成立");
		}
		else {
			this.doSaving(outDir);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// The dialog is dismissed before the handler is notified.
		dialog.dismiss();
		// 終了通知
		Message message = new Message();
		Bundle bundle = new Bundle();
		if (errMsg != null) {
			bundle.putBoolean("taskSuccess", false);
			bundle.putString("taskResponse", errMsg);
		}
		else {
			bundle.putBoolean("taskSuccess", true);
			// On success the response text is retMsg, which names the last directory of dirs.
			bundle.putString("taskResponse", retMsg);
		}
		message.setData(bundle);
		uiHandler.sendMessage(message);
	}
	
	@Override
	protected void onCancelled() {
		// キャンセル処理
		// 進行状況ダイアログをキャンセル
		Log.d(TAG,"Taskキャンセル");
		// The dialog may already be gone when cancellation arrives, so it is dismissed only if
		// still showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
