/*
 * Decodes an image from a file path or a URI into a Bitmap on a background thread, shrunk by an
 * integer sample size toward mOutputWidth by mOutputHeight. It hands the result to the Context
 * when that Context implements Callback. Subclasses supply decode, which reads their source with
 * the given options, and getImageOrientation. loadResizedImage calls decode twice: once for bounds
 * only, then with the chosen sample size.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 画像読み込み共通フレームワーク
 * 
 */
public abstract class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
	protected final Context mContext;
	protected Uri mUri;

	private Callback mCallback;
	private final int mOutputWidth;
	private final int mOutputHeight;
	protected String mFilePath;

	/**
	 * Receives the decoded bitmap on the main thread from onPostExecute, including a null result
	 * when decoding failed.
	 */
	interface Callback {
		/** 処理終了、Bitmapが引数 */
		void sendBitmapImage(Bitmap bitmap);
	}

	private class FileImageLoader extends ImageLoader {

		public FileImageLoader(Context context, String filePath,
				int decodeWidth, int decodeHeight) {
			super(context, filePath, decodeWidth, decodeHeight);
		}

		// 画像を縮小して読み込み
		@Override
		protected Bitmap decode(BitmapFactory.Options options) {
			return BitmapFactory.decodeFile(mFilePath, options);
		}

		@Override
		protected int getImageOrientation() throws IOException {
			return 0;
		}

	}

	private class UriImageLoader extends ImageLoader {

		public UriImageLoader(Context context, Uri uri, int decodeWidth,
				int decodeHeight) {
			super(context, uri, decodeWidth, decodeHeight);
		}

		@Override
		protected Bitmap decode(BitmapFactory.Options options) {
			Bitmap bitmap = null;
			InputStream inputStream = null;
			try {
				// Any scheme starting with http, https included, is fetched as a URL, and other
				// schemes go through the ContentResolver. A null scheme throws inside the try and
				// ends as a null bitmap.
				if (mUri.getScheme().startsWith("http")
						|| mUri.getScheme().startsWith("https")) {
					inputStream = new URL(mUri.toString()).openStream();
				} else {
					inputStream = mContext.getContentResolver()
							.openInputStream(mUri);
				}
				// Each call opens a fresh stream, so the source is read once per decode pass.
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}

		@Override
		protected int getImageOrientation() throws IOException {
			return 0;
		}

	}

	public ImageLoader(Context context, String filePath, int decodeWidth,
			int decodeHeight) {
		this(context, decodeWidth, decodeHeight);
		mFilePath = filePath;
	}

	public ImageLoader(Context context, Uri uri, int decodeWidth,
			int decodeHeight) {
		this(context, decodeWidth, decodeHeight);
		mUri = uri;
	}

	private ImageLoader(Context context, int decodeWidth, int decodeHeight) {
		mContext = context;
		mOutputWidth = decodeWidth;
		mOutputHeight = decodeHeight;
		// If the Context is not a Callback, mCallback stays null and the result is dropped.
		if (context instanceof Callback) {
			mCallback = (Callback) context;
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadResizedImage();
	}

	private Bitmap loadResizedImage() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 一度Bitmap化してサイズを取得
		decode(options);
		// ロードした画像を設定サイズに縮小する
		int scale = 1;
		// Raises scale while either dimension still exceeds the target; for example, 4000x3000
		// into 1000x1000 stops at 4, where 1000 and 750 no longer exceed it.
		while (checkSize(options.outWidth / scale > mOutputWidth,
				options.outHeight / scale > mOutputHeight)) {
			scale++;
		}

		// Steps back to the last scale that still exceeded the target, so the image comes out at
		// or above the requested size in some dimension; the example gives 3, about 1333x1000.
		scale--;

		// An image already within the target never enters the loop, which leaves scale at 0 here.
		if (scale < 1) {
			scale = 1;
		}

		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = scale;
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inPurgeable = true;
		option.inTempStorage = new byte[32 * 1024];
		return decode(option);
	}

	// 端末固有の方向から正しい向きにする
	private Bitmap rotateImage(Bitmap bitmap) {
		// When a rotation is applied, the input bitmap is recycled and a new one is returned, so
		// callers must use only the returned bitmap.
		if (bitmap == null) {
			return null;
		}

		try {
			// 向き補正
			int o = getImageOrientation();
			if (o != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(o);
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = rotated;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	protected abstract int getImageOrientation() throws IOException;

	protected abstract Bitmap decode(BitmapFactory.Options options);

	/**
	 * 指定幅以上であるか チェック
	 * 
	 * @param width
	 *            幅条件
	 * @param height
	 *            高さ条件
	 * @return 判定結果
	 */
	private boolean checkSize(boolean width, boolean height) {
		return width || height;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			mCallback.sendBitmapImage(result);
		}
	}

}
