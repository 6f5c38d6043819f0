/*
 * Writes a SerializableData object to a file under external storage on a background thread with
 * Java serialization. It then reports the outcome to a UI-thread Handler in the Bundle format that
 * ReturnHandler reads. The target directory is the external storage root plus each entry of dirs
 * in order, and any missing level is created on the way.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class SaveDataTask extends AsyncTask<Void, Void, Void> {

	private final static String TAG="SaveDataTask";
	private Context context;
	private String[] dirs;
	private String fileName;
	private SerializableData sData;
	private Handler uiHandler;
	private String errMsg;

	public SaveDataTask(Context context, String[] dirs, String fileName, SerializableData sData, Handler uiHandler) {
		this.context = context;
		this.dirs = dirs;
		this.fileName = fileName;
		this.sData = sData;
		this.uiHandler = uiHandler;
		errMsg = null;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// 書き込み先のディレクトリを取得
		File outDir = Environment.getExternalStorageDirectory();
		// For example, dirs {"a","b"} gives root/a/b. mkdir makes only one level, so the loop
		// creates "a" before "b"; the first failure sets errMsg and returns, and no file is
		// written.
		for (String dir: dirs) {
			outDir = new File(outDir, dir);
			if (!outDir.exists()) {
				if (!outDir.mkdir()) {
					errMsg = context.getString(R.string.pgv_message_error_mkdir);
					return null;
				}
			}
		}

		FileOutputStream fos = null;

		// ファイルに書き込み（シリアライズ）
		try {
			Log.d(TAG, "データファイル保存");
			fos = new FileOutputStream ( new File(outDir, this.fileName) );
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The whole object graph is written, so reading it back needs a matching
			// serialVersionUID in SerializableData.
			oos.writeObject(sData);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errMsg = "FileNotFoundException";
		} catch (Exception e) {
			e.printStackTrace();
			errMsg = "Exception";
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// 終了通知
		Message message = new Message();
		Bundle bundle = new Bundle();
		// errMsg stays null only when the directories and the write both succeeded; success sends
		// an empty response text.
		if (errMsg != null) {
			bundle.putBoolean("taskSuccess", false);
			bundle.putString("taskResponse", errMsg);
		}
		else {
			bundle.putBoolean("taskSuccess", true);
			bundle.putString("taskResponse", "");
		}
		message.setData(bundle);
		uiHandler.sendMessage(message);

	}
}
