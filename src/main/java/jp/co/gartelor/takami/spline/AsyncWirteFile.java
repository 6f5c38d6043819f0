/*
 * Saves a bitmap as a PNG in a fixed folder on external storage, in the background, behind a
 * spinner dialog the user can cancel. The file is named after the current time in milliseconds,
 * the bitmap is recycled after writing, and a media scanner connection is opened so the new image
 * gets indexed. It returns the path, which is then shown in a toast, or null when storage is not
 * mounted or writing fails.
 */
package jp.co.gartelor.takami.spline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncWirteFile extends AsyncTask<Bitmap, Integer, String>
	implements DialogInterface.OnCancelListener {

	private static final String SAVE_DIRECTORY = "/jp.co.zalveza/Spline";
	
	private ProgressDialog dialog;
	private Context context;
	
	public AsyncWirteFile(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOnCancelListener(this);
        dialog.setMessage(context.getString(R.string.dialog_save_message));
        dialog.show();
	}

	@Override
	protected String doInBackground(Bitmap... params) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			//保存先ディレクトリ
			File file = new File(Environment.getExternalStorageDirectory().getPath() + SAVE_DIRECTORY);
			//保存先ディレクトリが存在しなければ新規作成
			if(!file.exists()) {
				file.mkdirs();
			}
			File saveFile;
			String filePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
			saveFile = new File(filePath);
			// If the timestamped name is taken, the clock is read again until a free name comes
			// up. Two saves in the same millisecond make the second one spin until the next
			// millisecond.
			while (saveFile.exists()) {
				filePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
				saveFile = new File(filePath);
			}
			final String outputName = filePath;
			
			try {
				FileOutputStream out = new FileOutputStream(outputName);
				params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The caller's bitmap is recycled here, so it must not be drawn or reused after
				// execute.
				params[0].recycle();
				
				MediaScannerConnection.MediaScannerConnectionClient mScannerConnectionClient
					= new MediaScannerConnection.MediaScannerConnectionClient() {
				
					@Override
					public void onScanCompleted(String path, Uri uri) {
						// The connection lives in a field because the client is created before it
						// and needs to reach it. It is disconnected after its single scan.
						connection.disconnect();
					}
					
					@Override
					public void onMediaScannerConnected() {
						// scanFile can only be used once the connection is up, so the scan starts
						// from this callback.
						connection.scanFile(outputName, "image/png");
					}
				};
				connection = new MediaScannerConnection(context, mScannerConnectionClient);
				connection.connect();
				return outputName;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    @Override
    protected void onPostExecute(String result) {
    	super.onPostExecute(result);
    	dialog.dismiss();
    	// No toast is shown on failure.
    	if (result != null) Toast.makeText(context, String.format(context.getString(R.string.write_succes), result), Toast.LENGTH_SHORT).show();
    	context = null;
    }

	@Override
	public void onCancel(DialogInterface arg0) {
		// Cancelling the dialog calls cancel(true). AsyncTask then calls onCancelled instead of
		// onPostExecute, so no toast appears.
		cancel(true);
	}
	
	private MediaScannerConnection connection;
}
