/*
 * Writes one bitmap as a PNG to an app-private file on a background thread, behind a spinner
 * dialog. When done it dismisses the dialog and passes the compress result to the context, so that
 * context must implement AsyncWriteCallbacks, or the cast fails.
 */
package jp.co.gartelor.takami.spline;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncIntrnalWirteFile extends AsyncTask<Bitmap, Integer, Boolean> {

	private ProgressDialog dialog;
	private Context context;
	private String fileName;
	
	public AsyncIntrnalWirteFile(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.dialog_save_message));
        // Because the dialog is not cancelable, it stays up until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();	
	}

	@Override
	protected Boolean doInBackground(Bitmap... params) {
		FileOutputStream fos =  null;
		boolean flg = false;
		try {
			// ファイルオープン
			fos = context.openFileOutput(fileName,  Context.MODE_PRIVATE);
			// Only params[0] is written; PNG is lossless, so the quality value has no effect.
			// The result is whatever compress reports.
			flg = params[0].compress(Bitmap.CompressFormat.PNG, 98, fos);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened leaves the result false.
			e.printStackTrace();
		} finally {
			// ファイルを閉じる
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flg;
	}

    @Override
    protected void onPostExecute(Boolean result) {
    	super.onPostExecute(result);
    	dialog.dismiss();
    	((AsyncWriteCallbacks) context).onPostExecute(result);
    	// Clearing the context releases this task's reference to it once the result has been
    	// delivered.
    	context = null;
    }
}
