package com.ixvano.android.sample.cloudstorageservice;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;

import jp.co.gartelor.takami.databox.R;

/**
 * OAuth Activity
 * 
 * <p>
 * This Activity shows login screen and get an access token
 * </p>
 * 
 * @see BaseActivity
 */
public class OAuthActivity extends BaseActivity
{
    /**
     * WebView
     */
    private WebView mWebView;

    /**
     * OAuth client
     * @see OAuthClient
     */
    private OAuthClient mOAuthClient = null;
  
    /**
     * Called when the activity is starting.
     * 
     * @param savedInstanceState Indicates the previous state
     * @see #onSaveInstanceState
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /** Set up layout */
        setContentView(R.layout.activity_oauth);
        mWebView = (WebView) findViewById(R.id.activity_oauth_webview);
        mWebView.setVisibility(View.GONE);

        /** Set up WebViewClient */
        mWebView.setWebViewClient(new WebViewClient()
        {
            /**
             * Triggered when the request was occur.
             * Checks whether the request match the precondition. 
             * 
             * @param view Indicates the webview.
             * @param url Indicates the URL to be loading.  
             * @return boolean Returns true if the URL is the redirect URI, otherwise false.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only the host is compared, so any URL on the redirect host is taken as the OAuth
                // reply and not loaded in the WebView.
                String redirectHost = Uri.parse(OAuthClient.REDIRECT_URI_VALUE).getHost();
                Uri uri = Uri.parse(url);

                /** Checks whether the url is include REDIRECT URI */
                boolean ret = null != uri.getHost() && uri.getHost().equals(redirectHost);
                if (ret)
                {
                    /** Executes AsyncTask to call issueToken */
                    IssueTokenTask task = new IssueTokenTask();
                    // Token issue runs off the UI thread; returning true stops the WebView from
                    // loading the redirect URL.
                    task.execute(uri);
                }
                return ret;
            }

            /**
             * Triggered when the page load was started.
             * 
             * @param view Indicates the webview.
             * @param url Indicates the URL to be loading.
             * @param favicon Indicates the icon of the page. 
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * Triggered when the page load was finished.
             * 
             * @param view Indicates the webview.
             * @param url Indicates the url loaded.
             */
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            /**
             * Triggered when some error was occurred.
             * 
             * @param view Indicates the webview.
             * @param errorCode Indicates the error code.
             * @param description Indicates the detail of the error.
             * @param url Indicates the url caused the error.
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url)
            {
                super.onReceivedError(view, errorCode, description, url);
            }
        });

        /** Set up OAuthClient */
        mOAuthClient = new OAuthClient();

        /** Set up WebView configs*/
        mWebView.getSettings().setUserAgentString(OAuthClient.USER_AGENT);
        // setJavaScriptEnabled is needed for the login page; the lint warning is suppressed on
        // onCreate.
        mWebView.getSettings().setJavaScriptEnabled(true);

        /** Executes AsyncTask to get token */        
        GetTokenTask task = new GetTokenTask();
        task.execute();
    }

    /**
     * Triggered when key event was occured
     * 
     * @param event Key event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        /** Checks key action */
        if (KeyEvent.ACTION_DOWN == event.getAction())
        {
            /** Checks key code */
            switch (event.getKeyCode())
            {
                // Back is taken over to ask for confirmation before leaving, so it never finishes
                // the activity directly.
                case KeyEvent.KEYCODE_BACK:
                    showConfirmDialog(Constants.Tags.DIALOG_CONFIRM_FINISH_AUTH,
                            getString(R.string.dialog_title_label_authenticate),
                            getString(R.string.dialog_message_finish_auth));
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Triggered when callback was notified.
     * 
     * @param tag the tag of DialogFragment
     * @see BaseActivity#showNotifyDialog
     */
    @Override
    public void onNotifyDialogClicked(String tag)
    {
        super.onNotifyDialogClicked(tag);

        /** Checks own Notify Dialog and takes necessary action */
        if (Constants.Tags.DIALOG_NOTIFY.toString().equals(tag))
        {
            finish();
        }
        else if (Constants.Tags.DIALOG_NOTIFY_FAILED_ISSUE_TOKEN.toString().equals(tag))
        {
            finish();
        }
        else if (Constants.Tags.DIALOG_NOTIFY_FAILED_GET_TOKEN.toString().equals(tag))
        {
            // A failed first token attempt leads to a confirm dialog; Yes shows the login page and
            // No finishes.
            showConfirmDialog(Constants.Tags.DIALOG_CONFIRM_AUTH,
                    getString(R.string.dialog_title_label_authenticate),
                    getString(R.string.dialog_message_auth));
        }
    }

    /**
     * Triggered when Yes was clicked
     * 
     * @param tag Indicates Tags of the selected ConfirmDialog
     */
    @Override
    public void onConfirmDialogYesClicked(String tag)
    {
        super.onConfirmDialogYesClicked(tag);

        if (Constants.Tags.DIALOG_CONFIRM_AUTH.toString().equals(tag))
        {
            mWebView.setVisibility(View.VISIBLE);
            // getLoginUri makes a new state each call, so the reply must come from this exact load
            // to pass the state check.
            mWebView.loadUrl(mOAuthClient.getLoginUri().toString());
        }
        else if (Constants.Tags.DIALOG_CONFIRM_FINISH_AUTH.toString().equals(tag))
        {
            finish();
        }
    }

    /**
     * Triggered when No was clicked
     * 
     * @param tag Indicates Tags of the selected ConfirmDialog
     */
    @Override
    public void onConfirmDialogNoClicked(String tag)
    {
        super.onConfirmDialogNoClicked(tag);

        if (Constants.Tags.DIALOG_CONFIRM_AUTH.toString().equals(tag))
        {
            finish();
        }
        else if (Constants.Tags.DIALOG_CONFIRM_FINISH_AUTH.toString().equals(tag))
        {
            // nop
        }
    }

    /**
     * AsyncTask subclass to execute {@link OAuthClient#getToken}
     */
    public class GetTokenTask extends AsyncTask<Void, Void, OAuthClient.AccessToken>
    {
        @Override
        protected void onPreExecute()
        {
            // Displays a progress dialog
            super.onPreExecute();
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_AUTH,
                   getString(R.string.dialog_title_label_authenticating),
                   getString(R.string.dialog_message_please_wait),
                   false);
        }
        @Override
        protected OAuthClient.AccessToken doInBackground(Void... params)
        {
            // Executes issueToken with the login URI
            mOAuthClient.issueToken(mOAuthClient.getLoginUri());
            return mOAuthClient.getToken();
        }

        @Override
        protected void onPostExecute(OAuthClient.AccessToken token)
        {
            super.onPostExecute(token);
            // Close a progress dialog
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_AUTH);

            // A null error is taken as success; the access token itself is not checked for null
            // before it is passed on.
            if (null == token.getError())
            {
                // Set the access token for ServiceInterface
                int result = ServiceInterface.setAccessToken(getApplicationContext(), token.getAccessToken());
                
                // setAccessToken returns 0 on success; any other value is shown as an error code
                // and the dialog finishes the activity.
                if (0 == result)
                {
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                            getString(R.string.dialog_title_label_authenticate),
                            getString(R.string.dialog_message_success));
                }
                else
                {
                    // Display a dialog that can cancel
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_ISSUE_TOKEN,
                            getString(R.string.dialog_title_label_authenticate),
                            getString(R.string.dialog_message_error_with_error_code, result));
                }
            }
            else
            {
                // Display a dialog retry login
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_GET_TOKEN,
                        getString(R.string.dialog_title_label_authenticate),
                        getString(R.string.dialog_message_error_with_error_code, token.getError()));
            }
        }
    }

    /**
     * AsyncTask subclass to execute {@link OAuthClient#issueToken}
     */
    public class IssueTokenTask extends AsyncTask<Uri, Void, OAuthClient.AccessToken>
    {
        @Override
        protected void onPreExecute()
        {
            // Display a progress dialog
            super.onPreExecute();
            showProgressDialog(Constants.Tags.DIALOG_PROGRESS_AUTH,
                    getString(R.string.dialog_title_label_authenticating),
                    getString(R.string.dialog_message_please_wait),
                    false);
        }
        @Override
        protected OAuthClient.AccessToken doInBackground(Uri... params)
        {
            // Execute issueToken
            OAuthClient.AccessToken ret = mOAuthClient.issueToken(params[0]);
            return ret;
        }

        @Override
        protected void onPostExecute(OAuthClient.AccessToken token)
        {
            super.onPostExecute(token);
            // Close a progress dialog
            dismissProgressDialog(Constants.Tags.DIALOG_PROGRESS_AUTH);

            // Unlike GetTokenTask, any error here ends with the dialog that finishes the activity,
            // with no retry.
            if (null == token.getError())
            {
                // Set the access token for ServiceInterface
                int result = ServiceInterface.setAccessToken(getApplicationContext(), token.getAccessToken());
                
                if (0 == result)
                {
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY,
                            getString(R.string.dialog_title_label_authenticate),
                            getString(R.string.dialog_message_success));
                }
                else
                {
                    // Display a dialog that can cancel
                    showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_ISSUE_TOKEN,
                            getString(R.string.dialog_title_label_authenticate),
                            getString(R.string.dialog_message_error_with_error_code, result));
                }

            }
            else
            {
                // Display a dialog that can cancel
                showNotifyDialog(Constants.Tags.DIALOG_NOTIFY_FAILED_ISSUE_TOKEN,
                        getString(R.string.dialog_title_label_authenticate),
                        getString(R.string.dialog_message_error_with_error_code, token.getError()));
            }
        }
    }

}
