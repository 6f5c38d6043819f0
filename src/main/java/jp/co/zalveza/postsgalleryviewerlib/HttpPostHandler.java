/*
 * Turns the Bundle that HttpPostTask sends into one callback. An httpPostResult of 0 passes
 * httpResponse to onPostCompleted, and 1 passes the isCancelled flag to onPostCancelled. Any other
 * value, such as 2, passes httpResponse as an error message to onPostFailed.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.os.Handler;
import android.os.Message;

public abstract class HttpPostHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        int postResult = msg.getData().getInt("httpPostResult");
        String httpResponse = msg.getData().get("httpResponse").toString();

        if (postResult == 0) {
            onPostCompleted(httpResponse);
        } else if (postResult == 1) {
            onPostCancelled(msg.getData().getBoolean("isCancelled"));
        } else {
            onPostFailed(httpResponse);
        }
    }

    //  HttpPost完了
    public abstract void onPostCompleted(String result);
    //  HttpPost失敗
    public abstract void onPostFailed(String result);
    //  HttpPostキャンセル
    public abstract void onPostCancelled(Boolean cancelled);
}
