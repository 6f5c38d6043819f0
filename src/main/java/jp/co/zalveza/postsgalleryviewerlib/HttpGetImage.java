/*
 * Runs one blocking GET with a new client on each call and decodes the body into a bitmap; the
 * client's connections are shut down whatever the outcome.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Synchronous HTTP GET of one image; call it off the UI thread.
 */
public class HttpGetImage {
	private String url;

	public HttpGetImage(String url) {
		this.url = url;
	}

	/**
	 * @return the decoded image, or null when the request or the decoding fails
	 */
	public Bitmap getImage() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			// Any status other than 200 returns null without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			InputStream in = httpResponse.getEntity().getContent();
			try {
				// decodeStream yields null when the bytes are not an image, and that null goes
				// straight to the caller.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after every return and catch, so no call leaves its connection manager open.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
