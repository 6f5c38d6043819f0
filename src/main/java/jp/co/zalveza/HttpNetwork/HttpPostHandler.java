/*
 * Routes each message by the boolean under http_post_success to onPostCompleted or onPostFailed
 * and passes the http_response string either way; it runs on the looper the handler was created
 * on.
 */
package jp.co.zalveza.HttpNetwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the result that HttpPostTask sends when a post ends: "http_post_success" tells which
 * of the two callbacks runs, with "http_response" (the server's answer, or the error message).
 */
public abstract class HttpPostHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A missing flag reads as false, so such a message goes to onPostFailed.
		if (data.getBoolean("http_post_success")) {
			onPostCompleted(data.getString("http_response"));
		} else {
			onPostFailed(data.getString("http_response"));
		}
	}

	public abstract void onPostCompleted(String response);

	public abstract void onPostFailed(String message);
}
