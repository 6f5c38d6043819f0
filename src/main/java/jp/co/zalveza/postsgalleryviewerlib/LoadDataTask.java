/*
 * Reads one serialized SerializableData object from a file under external storage on a background
 * thread and posts the outcome to a UI Handler. doInBackground fills sData, errMsg and
 * fileNotFound. onPostExecute then packs them into a Bundle under taskSuccess, taskResponse,
 * fileNotFound and sData.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class LoadDataTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG          = "LoadDataTask";

    private String[] dirs;
    private String fileName;
    private Handler uiHandler;
    private SerializableData sData;
    private String errMsg;

    private boolean fileNotFound = false;

    public LoadDataTask(String[] dirs, String fileName, Handler uiHandler) {
        this.dirs = dirs;
        this.fileName = fileName;
        this.uiHandler = uiHandler;

        errMsg = null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The dirs are joined with File.separator into one relative path, which is resolved below
        // the external storage root.
        String dir = utility.join(dirs, File.separator);
        File outDir = new File(Environment.getExternalStorageDirectory(), dir);

        // A fresh empty object stays in sData when reading fails, so the success message still
        // carries data.
        sData = new SerializableData();

        try {
            Log.d(TAG, "データファイル読み込み");
            FileInputStream fis = new FileInputStream(new File(outDir, fileName));
            ObjectInputStream ois = new ObjectInputStream(fis);

            sData = (SerializableData) ois.readObject();

            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file is not an error: the task still reports success, with fileNotFound
            // set and the empty object.
            fileNotFound = true;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            errMsg = "StreamCorruptedException";
        } catch (OptionalDataException e) {
            e.printStackTrace();
            errMsg = "OptionalDataException";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            errMsg = "ClassNotFoundException";
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "IOException";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        Message message = new Message();
        Bundle bd = new Bundle();

        // On error only the exception name is sent; fileNotFound and sData are added only on
        // success.
        if (errMsg != null) {
            bd.putBoolean("taskSuccess", false);
            bd.putString("taskResponse", errMsg);

        } else {
            bd.putBoolean("taskSuccess", true);
            bd.putString("taskResponse", "");
            bd.putBoolean("fileNotFound", fileNotFound);
            bd.putSerializable("sData", sData);
        }
        message.setData(bd);
        uiHandler.sendMessage(message);
    }

}
