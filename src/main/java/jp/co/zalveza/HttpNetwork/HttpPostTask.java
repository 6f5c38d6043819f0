/*
 * Posts a multipart body to a URL in the background behind a non-cancellable progress dialog and
 * reports the outcome to a UI Handler. onPreExecute shows the dialog and builds the response
 * handler. doInBackground sends the request and records either the response body or an error text
 * in fields. onPostExecute dismisses the dialog and sends a Message whose bundle holds
 * http_post_success and http_response. Success means no error text was recorded.
 */
package jp.co.zalveza.HttpNetwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;

import jp.co.gartelor.takami.mytakamilibs.utils.MyLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends AsyncTask<Void, Void, Void>{

	private static final String TAG = "HttpPostTask";
	private String postUrl = null;
	private Handler uiHandler = null;
	private MultipartEntity entity;
	/**
	 * Built in onPreExecute, so it exists before doInBackground passes it to execute.
	 */
	private ResponseHandler<Void> response_handler = null;
	/**
	 * Any non-null value marks the post as failed, whatever else was recorded.
	 */
	private String http_err_msg = null;
	private String http_ret_msg = null;
	private static final String RESPONSE_ENCODE = "UTF-8";
	private ProgressDialog dialog;
	private String dialogMessage;
	private Context context;
	
	public HttpPostTask(Context context, String post_url, MultipartEntity e, Handler handler, String message) {
		this.postUrl = post_url;
		this.uiHandler = handler;
		this.entity = e;
		this.dialogMessage = message;
		this.context = context;
		
	}
	
	
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setMessage(dialogMessage);
		dialog.setCancelable(false);
		dialog.show();
		
		//A "ResponseHandler" is used to deal with the response.
		response_handler = new ResponseHandler<Void>() {
			
			public Void handleResponse(HttpResponse response) throws IOException {
				MyLog.d(TAG, "レスポンスコード：" + response.getStatusLine().getStatusCode());
				// Only 200 counts as success and stores the body decoded as UTF-8; 404 and every
				// other status store an error text instead.
				switch (response.getStatusLine().getStatusCode()) {
				
				/*レスポンス取得に成功した場合*/
				case HttpStatus.SC_OK:
					MyLog.d("posttest", "レスポンス取得に成功");
					http_ret_msg = EntityUtils.toString(response.getEntity(), RESPONSE_ENCODE);
					break;
					
				case HttpStatus.SC_NOT_FOUND:
					MyLog.d("posttest", "存在しない");
					http_err_msg = "404 Not Found";
					break;
					
				default:
					MyLog.d("posttest", "通信エラー");
					http_err_msg = "通信エラーが発生";
					break;
				}
				return null;
			}
		};
	}
	
	protected Void doInBackground(Void... unused) {
		MyLog.d(TAG, "postします");
		URI url;
		try {
			url = new URI(postUrl);
			MyLog.d(TAG, "URLはOK");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			http_err_msg = "不正なURL";
			return null;
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		// A fresh client is made for each task and shut down after the request, so its connections
		// are released.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		// Allows up to 5 s to connect and 10 s between reads; a timeout then surfaces as an
		// IOException below.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		MyLog.d(TAG, "POST開始");
		
		try {
			httpClient.execute(request, response_handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			http_err_msg = "プロトコルのエラー";
		} catch (SocketException e) {
			http_err_msg = "通信エラーが発生";
		} catch (IOException e) {
			e.printStackTrace();
			http_err_msg = "IOエラー";
		}

		MyLog.d(TAG, "POST成功？");
		
		// Reached whether or not the request failed, since every exception above is caught.
		httpClient.getConnectionManager().shutdown();
		
		
		return null;
	}
	
	protected void onPostExecute(Void unused) {
		
		dialog.dismiss();
		
		Message message = new Message();
		Bundle bundle = new Bundle();
		if(http_err_msg != null) {
			bundle.putBoolean("http_post_success", false);
			bundle.putString("http_response", http_err_msg);
		} else {
			bundle.putBoolean("http_post_success", true);
			bundle.putString("http_response", http_ret_msg);
		}
		message.setData(bundle);
		// The Message carries no what code, so the receiving Handler tells this result apart only
		// by its bundle keys.
		uiHandler.sendMessage(message);
	}
}
