/*
 * Sends a form-encoded POST in the background while a ProgressDialog is shown, then reports the
 * outcome to a UI Handler as a Bundle that HttpPostHandler decodes. onPreExecute shows the dialog
 * and builds the ResponseHandler, and doInBackground builds and runs the request. The fields
 * httpRetMsg and httpErrMsg carry the result from the worker thread to onPostExecute, where any
 * error text wins over a response and gives code 2; otherwise code 0 is sent with the body. A
 * cancelled task reports code 1 through onCancelled instead.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses supply onCancel for the dialog's cancel listener, because this abstract class
 * declares the interface without implementing it.
 */
public abstract class HttpPostTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
    private static final String TAG          = "HttpPostTask";
    private static final String RESPONSE_ENCODE = "UTF-8";

    private Context context;

    private String postUrl;
    private List<NameValuePair> entity;
    private Handler uiHandler;
    private ResponseHandler<Void> responseHandler;
    private String httpRetMsg;
    private String httpErrMsg;
    private String dialogMessage;

    private ProgressDialog dialog;
    /**
     * True only when doInBackground saw the cancel request before sending, which lets onCancelled
     * tell the receiver that no request went out.
     */
    private Boolean isCancelled = false;

    public HttpPostTask(Context context, String postUrl, List<NameValuePair> entity, Handler uiHandler, String dialogMessage) {
        this.context = context;
        this.postUrl = postUrl;
        this.entity = entity;
        this.uiHandler = uiHandler;
        this.dialogMessage = dialogMessage;

        // Both start null; onPostExecute treats a non-null httpErrMsg as failure.
        httpErrMsg = null;
        httpRetMsg = null;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(dialogMessage);
        // A user cancel of the dialog is routed to this task's onCancel.
        dialog.setOnCancelListener(this);
        dialog.show();

        // レスポンスをハンドリングするためのResponseHandlerを実装・設定
        responseHandler = new ResponseHandler<Void>() {
            @Override
            public Void handleResponse(HttpResponse response) throws IOException {
                Log.d(TAG, "レスポンスコード：" + response.getStatusLine().getStatusCode());
                switch (response.getStatusLine().getStatusCode()) {
                    case HttpStatus.SC_OK:
                        Log.d(TAG, "レスポンス取得に成功");
                        // レスポンスのエンティティを取得
                        httpRetMsg = EntityUtils.toString(response.getEntity(), RESPONSE_ENCODE);
                        break;
                    case HttpStatus.SC_NOT_FOUND:
                        Log.d(TAG, "存在しない");
                        httpErrMsg = context.getString(R.string.pgv_message_error_sc_notfound);
                        break;
                    default:
                        Log.d(TAG, "通信エラー");
                        httpErrMsg = context.getString(R.string.pgv_message_error_sc);
                        break;
                }
                return null;
            }
        };
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "postします");
        // 投稿先のURI
        URI url;
        try {
            url = new URI(postUrl);
            Log.d(TAG, "URLはOK");
        // 文法的に間違ってるときにthrowされます
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // An unparsable postUrl ends the work here; onPostExecute then reports code 2 with
            // this message.
            httpErrMsg = context.getString(R.string.pgv_message_exception, "URISyntaxException");
            return null;
        }

        // POSTメソッドの構築(投稿先のURIを渡す)
        HttpPost post = new HttpPost(url);
        try {
            // 生成済みのEntityヘまとめて指定
            post.setEntity(new UrlEncodedFormEntity(entity, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            httpErrMsg = context.getString(R.string.pgv_message_exception, "UnsupportedEncodingException");
            return null;
        }

        // A cancel requested before this point skips the request, and AsyncTask then calls
        // onCancelled rather than onPostExecute.
        if (isCancelled()) {
            Log.d(TAG, "Taskキャンセル成立");
            isCancelled = true;
        } else {
            HttpClient client = new DefaultHttpClient();
            // POSTの実行
            Log.d(TAG, "POST開始");
            try {
                // 第２引数は上記で定義済みのResponseHandlerです。
                client.execute(post, responseHandler);
            // クライアントプロトコルの例外
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                httpErrMsg = context.getString(R.string.pgv_message_exception, "ClientProtocolException");
            // 通信の入出力例外
            } catch (IOException e) {
                e.printStackTrace();
                httpErrMsg = context.getString(R.string.pgv_message_exception, "IOException");
            }
            // The connection manager is shut down after each request, including when one of the
            // caught exceptions occurred.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        dialog.dismiss();

        Message message = new Message();
        Bundle bd = new Bundle();
        // Error text takes priority: code 2 is sent with the message, otherwise code 0 with the
        // response body.
        if (httpErrMsg != null) {
            bd.putInt("httpPostResult", 2);
            bd.putString("httpResponse", httpErrMsg);
        } else {
            bd.putInt("httpPostResult", 0);
            bd.putString("httpResponse", httpRetMsg);
        }
        message.setData(bd);
        uiHandler.sendMessage(message);
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "Taskキャンセル");
        // The dialog may already be closed when the user cancelled it, so it is only dismissed
        // while still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        Message message = new Message();
        Bundle bd = new Bundle();
        // Code 1 carries the fixed text Cancel; isCancelled tells whether the cancel was seen
        // before the request was sent.
        bd.putInt("httpPostResult", 1);
        bd.putString("httpResponse", "Cancel");
        bd.putBoolean("isCancelled", isCancelled);
        message.setData(bd);
        uiHandler.sendMessage(message);
    }

}
