/*
 * Shows one gallery post in detail: post fields and server URLs come from the launching Intent,
 * fill the text views and tappable tag links, and the illustration is downloaded in a background
 * task onto a white backdrop. The like and download menu items open confirmation dialogs. When the
 * user confirms, onDialogClicked starts an HTTP POST or an image-save task, and the result
 * handlers record the action in a SerializableData object, keyed by app id and file name, then
 * save it. Every task except image loading shares the single mTask slot, so a load, save, post or
 * download is skipped while another is running. Without a network connection only the error view
 * is shown.
 */
package jp.co.zalveza.postsgalleryviewerlib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**********************************
 * クラス
 **********************************/
/**
 * 詳細画面Activity
 */
public class PostsGalleryViewerDetail extends FragmentActivity implements View.OnClickListener, MyDialogFragment.Callbacks, MyAlphaViewMenuBar.OnOptionsItemListener {
	//****************************定数****************************
	// LOGCAT表示用
	private static final String TAG = "PostsGalleryViewerDetail";

	// 定数
	private static final String SERIALIZABLE_FILE_NAME = "serializabledata.dat";

	// メッセージ、いいね、ダウンロードダイアログタグ
	private static final String MESSAGE_DIALOG_TAG = "message_dialog";
	/**
	 * onDialogClicked dispatches on these tags; dialogs shown with MESSAGE_DIALOG_TAG match
	 * neither branch, so their buttons only close them.
	 */
	private static final String LIKE_DIALOG_TAG = "like_dialog";
	private static final String DOWNLOAD_DIALOG_TAG = "download_dialog";

	//****************************変数****************************
	// レイアウト
	private MyAlphaViewMenuBar mavMenuBar;
	private PostsGalleryViewerDetailAlphaViewBottom avBottom;
	private TextView mComment;
	private TextView mGoodCount;
	private TextView mDate;
	private TextView mDevice;
	private TextView mPenName;
	private MyWrapLayout mTag;
	private ImageView mIllust;
	/**
	 * Made visible while the illustration loads, and hidden again when mIllust is shown.
	 */
	private LinearLayout waitBar; // 読み込み中表示用

	// シリアライズデータ
	private SerializableData sData;

	// インテントデータ、個別画面データ
	private String loadImage; // 画像読み込み元URL ここに画像ファイル名を追加する
	private String postLike; // いいね！ポストURL
	private String postDl; // ダウンロードポストURL
	/**
	 * Stays null when the Intent has no "save" array, which greys out and disables the download
	 * item.
	 */
	private String[] dlDirs; // 自動保存ディレクトリ
	private boolean scan; // ギャラリーに反映するか
	private String comment;
	private String goodCount;
	private String date;
	private String device;
	private String penName;
	private String tag;
	/**
	 * Used three ways: appended to loadImage to form the image URL, sent as the PASS field in
	 * every POST, and used as the key in sData.
	 */
	private String fileName;

	// 個別
	private boolean likeIsClickable = true; // いいねがクリック可能か
	/**
	 * The clickable checks only ever set these flags to false; nothing in this class sets them
	 * back to true.
	 */
	private boolean downloadIsClickable = true; // ダウンロードがクリック可能か

	// タスク関連
	private AsyncTask<Void, Void, Void> mTask;
	// インテントデータ用
	private Bundle args;
	// アプリID
	private int appId;

	//****************************共通****************************
	private void localFileDelete() {
		// ローカルファイルの場所
		File file = new File(this.getFileStreamPath(SERIALIZABLE_FILE_NAME).toString());

		// getFileStreamPath resolves the name inside the app's private files directory.
		if (file.exists()) {
			Log.d(TAG, "ローカルファイル削除");

			// あったら削除
			file.delete();
		}
	}

	/**
	 * Each entry of pgv_data is nested as a further subdirectory, so {"a","b"} gives <external
	 * storage>/a/b/serializabledata.dat.
	 */
	private void dataFileDelete() {
		String[] dirs = this.getResources().getStringArray(R.array.pgv_data);
		File outDir = Environment.getExternalStorageDirectory();
		for (String dir : dirs) {
			outDir = new File(outDir, dir);
		}
		File file = new File(outDir, SERIALIZABLE_FILE_NAME);

		if (file.exists()) {
			Log.d(TAG, "データファイル削除");

			// あったら削除
			file.delete();
		}
	}

	//****************************個別****************************
	private void setDevice(String device) {
		// どの機器で描いたか
		if ("0".equals(device)) {
			// Only the codes "0", "1" and "2" are mapped; any other value, including null, leaves
			// mDevice with its layout text.
			mDevice.setText(R.string.pgv_string_device_iphone);
		} else if ("1".equals(device)) {
			mDevice.setText(R.string.pgv_string_device_ipad);
		} else if ("2".equals(device)) {
			mDevice.setText(R.string.pgv_string_device_android);
		}
	}

	/**
	 * A null or empty tag string adds one placeholder view with no click listener; otherwise one
	 * underlined, clickable view is added per word.
	 */
	private void setTags(String tag) {
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (TextUtils.isEmpty(tag)) {
			// なかったらノータグ
			TextView elementTag = (TextView)inflater.inflate(R.layout.pgvdetail_alphaview_bottom_element_tag, null);
			elementTag.setText(R.string.pgv_string_tag);
			mTag.addView(elementTag);
		} else {
			// スペースで分割
			String[] tagArr = tag.split(" ");

			// Splitting on single spaces yields empty pieces for repeated spaces, so "cat  dog"
			// gives ["cat", "", "dog"] and produces two tag views.
			for (final String item : tagArr) {
				// 空でなかったら
				if (!TextUtils.isEmpty(item)) {
					TextView elementTag = (TextView)inflater.inflate(R.layout.pgvdetail_alphaview_bottom_element_tag, null);
					elementTag.setText(item);
					// アンダーラインつける
					elementTag.getPaint().setUnderlineText(true);
					// Opens the search screen with all of this screen's extras plus the tag as
					// both key and category name, under category "0".
					elementTag.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent searchIntent = new Intent(PostsGalleryViewerDetail.this, PostsGalleryViewerSearch.class);
							searchIntent.putExtras(args);
							searchIntent.putExtra("key", item);
							searchIntent.putExtra("categoryName", item);
							searchIntent.putExtra("categoryNo", "0");

							startActivity(searchIntent);
						}
					});
					mTag.addView(elementTag);
				}
			}
		}
	}

	/**
	 * A negative appId, or a like already stored for this file in sData, disables the like item
	 * and dims its icon to alpha 50.
	 */
	private void likeIsClickable(String fileName) {
		// アプリIDが無い、または投稿済みの場合いいね！はクリックできない
		if (appId < 0 || sData.checkLike(appId, fileName)) {
			likeIsClickable = false;
			mavMenuBar.getItems(R.drawable.pgv_ic_menu_like).setAlpha(50);
		}
	}

	/**
	 * Download is disabled only when no save directories were supplied.
	 */
	private void downloadIsClickable() {
		if (dlDirs == null) {
			// 自動保存しない場合
			downloadIsClickable = false;
			mavMenuBar.getItems(R.drawable.pgv_ic_menu_download).setAlpha(50);
		}
	}

	//****************************AsyncTask****************************
	// タスク停止共通
	private void cancelTask() {
		// 停止
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			// 実行中
			mTask.cancel(false);
			// cancel(false) does not interrupt the running background work; AsyncTask then calls
			// onCancelled instead of onPostExecute. Clearing mTask frees the slot. A finished task
			// is left in place, but its FINISHED status no longer blocks new tasks.
			mTask = null;
		}
	}

	// シリアライズデータ読み込み
	private void loadDataTask() {
		Log.d(TAG, "loadDataTask開始");

		// タスクが実行中の場合
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			// スキップ
			Log.d(TAG, "loadDataTaskスキップ");

		} else {
			// タスクの生成と実行
			mTask = new LoadDataTask(this.getResources().getStringArray(R.array.pgv_data), SERIALIZABLE_FILE_NAME, loadDataHandler()).execute();
		}
	}

	/**
	 * When no data file exists, the empty SerializableData created in onCreate is written out.
	 * Otherwise the loaded object replaces sData and the like item is checked against it.
	 */
	private ReturnHandler loadDataHandler() {
		// Handlerオブジェクトの作成
		return new ReturnHandler() {
			public void onTaskCompleted(String msg, Bundle data) {
				if (data.getBoolean("fileNotFound")) {
					Log.d(TAG, "データファイルが無い");
					// はじめて起動の場合
					saveDataTask();
				} else {
					sData = (SerializableData)data.getSerializable("sData");
					// 投稿済みかどうかでいいね！クリック可能かの判定
					likeIsClickable(fileName);
				}
				Log.d(TAG, "loadDataTask完了");
			}

			public void onTaskFailed(String msg) {
				Log.e(TAG, msg + "ロード失敗");
			}
		};
	}

	// シリアライズデータ保存
	private void saveDataTask() {
		// A save requested while mTask is running is dropped, not queued.
		Log.d(TAG, "saveDataTask開始");

		// タスクが実行中の場合
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			// スキップ
			Log.d(TAG, "saveDataTaskスキップ");

		} else {
			// タスクの生成と実行
			mTask = new SaveDataTask(getApplicationContext(), this.getResources().getStringArray(R.array.pgv_data), SERIALIZABLE_FILE_NAME, sData, saveDataHandler()).execute();
		}
	}

	/**
	 * The completion and failure callbacks only log; the UI is not updated either way.
	 */
	private ReturnHandler saveDataHandler() {
		// Handlerオブジェクトの作成
		return new ReturnHandler() {
			public void onTaskCompleted(String msg, Bundle data) {
				Log.d(TAG, "saveDataTask完了");
			}

			public void onTaskFailed(String msg) {
				Log.e(TAG, msg + "保存失敗");
			}
		};
	}

	// POST通信
	// like，download
	private void httpPostTask(String postUri, HttpPostHandler uiHandler) {
		// Posts a single field, PASS set to fileName, to postUri; uiHandler receives the
		// completed, cancelled or failed result.
		Log.d(TAG, "httpPostTask開始");

		// タスクが実行中の場合
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			// スキップ
			Log.d(TAG, "httpPostTaskスキップ");

		} else {
			// ポストデータの用意
			List<NameValuePair> entity = new ArrayList<NameValuePair>();
			entity.add(new BasicNameValuePair("PASS", fileName));

			// タスクの生成と実行
			mTask = new HttpPostTask(this, postUri, entity, uiHandler, getString(R.string.pgv_message_progress_rank)) {
				// Cancelling the progress dialog also cancels the task through cancelTask.
				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "dialogキャンセル");
					// ダイアログのキャンセルも同時
					cancelTask();
				}
			}.execute();
		}
	}

	// POST完了後のハンドラー
	private HttpPostHandler goodPostHandler() {
		// A successful like is stored in sData, the like item is disabled, the data is saved and a
		// thank-you message is shown.
		return new HttpPostHandler() {
			public void onPostCompleted(String msg) {
				// いいね済み！の登録
				sData.setLike(appId, fileName);
				// いいねボタン使用不可
				likeIsClickable(fileName);

				// 保存
				saveDataTask();

				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setMessage(getString(R.string.pgv_message_thanks));
				builder.setPositiveText(R.string.pgv_alert_btn_close);
				builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
			}

			// The like is recorded and saved only when result is false; when it is true, nothing
			// changes and the item stays clickable.
			public void onPostCancelled(Boolean result) {
				if (!result) {
					// いいね済み！の登録
					sData.setLike(appId, fileName);
					// いいねボタン使用不可
					likeIsClickable(fileName);
					// 保存
					saveDataTask();
				}
			}

			// The error message is shown as it was received, and the like state is left untouched,
			// so the like can be tried again.
			public void onPostFailed(String msg) {
				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.pgv_alert_title_error);
				builder.setMessage(msg);
				builder.setPositiveText(R.string.pgv_alert_btn_close);
				builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
			}
		};
	}

	// POST完了後のハンドラー
	private HttpPostHandler dlPostHandler(final String message) {
		// message is the result text from the image save, shown only after the server count POST
		// succeeds.
		return new HttpPostHandler() {
			public void onPostCompleted(String msg) {
				// ダウンロード済みの登録
				sData.setDownLoad(appId, fileName);

				// 保存
				saveDataTask();

				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setMessage(message);
				builder.setPositiveText(R.string.pgv_alert_btn_close);
				builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
			}

			// As with likes, the download is recorded and saved only when result is false.
			public void onPostCancelled(Boolean result) {
				if (!result) {
					// ダウンロード済みの登録
					sData.setDownLoad(appId, fileName);
					// 保存
					saveDataTask();
				}
			}

			public void onPostFailed(String msg) {
				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.pgv_alert_title_error);
				builder.setMessage(msg);
				builder.setPositiveText(R.string.pgv_alert_btn_close);
				builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
			}
		};
	}

	// 画像保存
	private void downLoadTask() {
		// タスクが実行中の場合
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			// スキップ
			Log.d(TAG, "downLoadTaskスキップ");

		} else {
			Log.d(TAG, "downLoadTask開始");

			// タスクの生成と実行
			mTask = new SaveImageTask(this, dlDirs, dlHandler(), scan) {

				// The URL is fixed when the task object is built, from the loadImage prefix plus
				// fileName.
				private String illustUrl = loadImage + fileName;

				// このメソッドはBitmapが返るようにすれば他のデータでも保存可能
				@Override
				public Bitmap getSaveBitmap() {
					Log.d(TAG, "WEBから画像を取得");

					HttpGetImage hgi = new HttpGetImage(illustUrl);
					return hgi.getImage();
				}

				// 保存ファイル名はシステム時間から作る
				@Override
				public String getFileName() {
					// Names the saved file after the current millisecond time, for example
					// 1234567890123.png.
					return System.currentTimeMillis() + ".png";
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					Log.d(TAG, "dialogキャンセル");
					// ダイアログのキャンセルも同時
					cancelTask();
				}
			}.execute();
		}
	}

	// 保存終了後処理
	private ReturnHandler dlHandler() {
		// After a successful save, the download is reported to the server only when appId is
		// non-negative and this file is not already marked as downloaded in sData. Otherwise the
		// save message is shown directly.
		return new ReturnHandler() {
			public void onTaskCompleted(String msg, Bundle data) {
				// サーバー側にカウント報告
				if (appId >= 0) {
					// 投稿済みの場合カウントしない
					if (!sData.checkDownLoad(appId, fileName)) {
						httpPostTask(postDl, dlPostHandler(msg));

					} else {
						// ダイアログの生成と表示
						MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
						builder.setMessage(msg);
						builder.setPositiveText(R.string.pgv_alert_btn_close);
						builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
					}
				} else {
					// ダイアログの生成と表示
					MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
					builder.setMessage(msg);
					builder.setPositiveText(R.string.pgv_alert_btn_close);
					builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
				}
			}

			// Shows a fixed save-error message; the msg from the task is not used.
			public void onTaskFailed(String msg) {
				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.pgv_alert_title_error);
				builder.setMessage(R.string.pgv_message_save_error);
				builder.setPositiveText(R.string.pgv_alert_btn_close);
				builder.create().show(getSupportFragmentManager(), MESSAGE_DIALOG_TAG);
			}
		};
	}

	//****************************UIイベント****************************
	/**
	 * OnClickListenerの設定
	 */
	@Override
	public void onClick(View v) {

		// どのボタンが押されたか判定
		int id = v.getId();
		if (id == R.id.pgvdetail_image) {
			// メニューバー表示消去
			mavMenuBar.alpha();
			avBottom.alpha();
		}
	}

	@Override
	public void onOptionsItemSelected(View v) {

		// クリックしたViewのIDで判定
		int id = v.getId();
		// Menu item ids are the drawable resource ids passed to addMenuL and addMenuR in onCreate,
		// so each item is identified by its icon.
		if (id == R.drawable.pgv_ic_menu_back) {
			// 終了
			finish();
		} else if (id == R.drawable.pgv_ic_menu_like) {
			// いいね、クリックできるかどうか
			if (likeIsClickable) {
				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setMessage(R.string.pgv_message_like);
				builder.setPositiveText(R.string.pgv_alert_btn_yes);
				builder.setNegativeText(R.string.pgv_alert_btn_cancel);
				builder.create().show(getSupportFragmentManager(), LIKE_DIALOG_TAG);
			}
		} else if (id == R.drawable.pgv_ic_menu_download) {
			// ダウンロード、クリックできるかどうか
			if (downloadIsClickable) {
				// ダイアログの生成と表示
				MyDialogFragment.Builder builder = new MyDialogFragment.Builder();
				builder.setMessage(R.string.pgv_message_save);
				builder.setPositiveText(R.string.pgv_alert_btn_save_yes);
				builder.setNegativeText(R.string.pgv_alert_btn_cancel);
				builder.create().show(getSupportFragmentManager(), DOWNLOAD_DIALOG_TAG);
			}
		}
	}

	//***************************ライフサイクル****************************
	@Override
	protected void onStop() {
		super.onStop();

		// イメージの解放
		if (mIllust != null) {
			// Drops the Bitmap reference when the screen is hidden; the image is reloaded on
			// restart.
			mIllust.setImageDrawable(null);
		}
	}

	/**
	 * onStop cleared the image, so it is fetched again with the spinner showing. mIllust is null
	 * when onCreate found no network, which skips the reload.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// イメージの再読み込み
		if (mIllust != null) {
			waitBar.setVisibility(View.VISIBLE);
			mIllust.setVisibility(View.GONE);
			new LoadImageTask(loadImage + fileName).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 親クラスのonCreateメソッド呼び出し
		super.onCreate(savedInstanceState);

		// コンテンツViewにpgvdetail.xmlを使用
		setContentView(R.layout.pgvdetail);

		// インテントデータの取得
		Intent intent = getIntent();
		// Extras are required: without them args is null and the next line throws
		// NullPointerException.
		args = intent.getExtras();
		// A missing appId reads as 0, which counts as valid; only negative ids disable like and
		// stop download counting.
		appId = args.getInt("appId");
		loadImage = args.getString("loadImage");
		postLike = args.getString("postLike");
		postDl = args.getString("postDl");
		dlDirs = args.getStringArray("save");
		scan = args.getBoolean("scan");
		// 個別画面用データ
		comment = intent.getStringExtra("comment");
		goodCount = intent.getStringExtra("goodCount");
		date = intent.getStringExtra("date");
		device = intent.getStringExtra("device");
		penName = intent.getStringExtra("penName");
		tag = intent.getStringExtra("tag");
		fileName = intent.getStringExtra("fileName");

		// ネットワーク接続確認
		if (utility.networkIsConnected(getApplicationContext())) {
			// オプションボタンの生成
			mavMenuBar = (MyAlphaViewMenuBar)findViewById(R.id.pgvdetail_alphaview_menubar);
			mavMenuBar.setOnOptionsItemListener(this);

			// These icon resource ids also serve as the item ids that onOptionsItemSelected
			// matches against.
			mavMenuBar.addMenuL(R.drawable.pgv_ic_menu_back);
			mavMenuBar.addMenuR(R.drawable.pgv_ic_menu_like, R.string.pgv_help_like);
			mavMenuBar.addMenuR(R.drawable.pgv_ic_menu_download, R.string.pgv_help_download);

			// Must run after the download item is added, because it looks the item up by its icon
			// id.
			downloadIsClickable();

			// オプションボタンの生成(下)
			avBottom = (PostsGalleryViewerDetailAlphaViewBottom)findViewById(R.id.pgvdetail_alphaview_bottom);

			mComment = (TextView)findViewById(R.id.pgvdetail_alphaview_comment);
			if (TextUtils.isEmpty(comment)) {
				// なかったら無題
				comment = getString(R.string.pgv_string_seal_nocomment);
			}
			mComment.setText(comment);

			mGoodCount = (TextView)findViewById(R.id.pgvdetail_alphaview_goodCount);
			mGoodCount.setText(getString(R.string.pgv_string_likecount, goodCount));

			mDate = (TextView)findViewById(R.id.pgvdetail_alphaview_date);
			mDate.setText(date);

			mDevice = (TextView)findViewById(R.id.pgvdetail_alphaview_device);
			setDevice(device);

			mPenName = (TextView)findViewById(R.id.pgvdetail_alphaview_penName);
			if (TextUtils.isEmpty(penName)) {
				// なかったら名無し
				penName = getString(R.string.pgv_string_seal_noname);
			}
			mPenName.setText(penName);

			mTag = (MyWrapLayout)findViewById(R.id.pgvdetail_alphaview_tags);
			setTags(tag);

			mIllust = (ImageView)findViewById(R.id.pgvdetail_image);
			mIllust.setOnClickListener(this);

			// 読み込み中表示用
			waitBar = (LinearLayout)findViewById(R.id.pgv_wait);

			// 必要なシリアライズデータ読み込み
			sData = new SerializableData();

			// 保存されているシリアライズデータからいいねの時に必要なデータをとってくる
			loadDataTask();

			// The spinner stays visible until LoadImageTask.onPostExecute swaps it for the image.
			waitBar.setVisibility(View.VISIBLE);
			mIllust.setVisibility(View.GONE);

			String illustUrl = loadImage + fileName;
			// とりあえずNo Image画像をセットしておく
			mIllust.setImageDrawable(getResources().getDrawable(R.drawable.pgv_no_image_l));

			// This catch sees only errors raised while starting the task; a failed download is
			// handled in onPostExecute by showing the no-image drawable.
			try {
				// 画像のロード
				new LoadImageTask(illustUrl).execute();
			} catch (Exception e) {
				mIllust.setImageDrawable(getResources().getDrawable(R.drawable.pgv_error_l));
				waitBar.setVisibility(View.GONE);
				mIllust.setVisibility(View.VISIBLE);
			}
		} else {
			// 読み込み中表示を非表示
			LinearLayout wait = (LinearLayout)findViewById(R.id.pgv_wait);
			// With no connection none of the views are wired up and no tasks start, so mIllust
			// stays null.
			wait.setVisibility(View.GONE);

			// ネットワーク接続エラー表示用表示
			LinearLayout ce = (LinearLayout)findViewById(R.id.pgv_connectionError);
			ce.setVisibility(View.VISIBLE);
		}

	}// onCreateの末尾

	//****************************AsyncTask****************************
	public class LoadImageTask extends AsyncTask<Void, Void, Void> {

		private String url;
		private Bitmap dscImage;

		public LoadImageTask(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... args) {
			// Locking on the activity keeps loads started from onCreate and onRestart from running
			// their download and drawing at the same time.
			synchronized (PostsGalleryViewerDetail.this) {
				// 画像のロード
				HttpGetImage hgi = new HttpGetImage(url);
				Bitmap image = hgi.getImage();
				// A failed fetch leaves dscImage null, which onPostExecute turns into the no-image
				// placeholder.
				if (image == null) return null;
				// The image is drawn onto a white ARGB_8888 canvas, so its transparent pixels show
				// as white.
				Bitmap dispImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
				// 背景色白
				dispImage.eraseColor(Color.WHITE);
				Canvas c = new Canvas(dispImage);
				c.drawBitmap(image, 0, 0, null);
				// The fetched bitmap is recycled because only the white-backed copy is kept.
				image.recycle();
				dscImage = dispImage;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (dscImage != null) {
				mIllust.setImageBitmap(dscImage);
			} else {
				mIllust.setImageDrawable(getResources().getDrawable(R.drawable.pgv_no_image_l));
			}
			waitBar.setVisibility(View.GONE);
			mIllust.setVisibility(View.VISIBLE);
		}
	}

	//****************************ダイアログイベント****************************
	@Override
	public void onDialogCancelled(String tag, Bundle args) {
	}

	/**
	 * Only positive buttons in the like and download dialogs start work; negative buttons and
	 * message dialogs do nothing.
	 */
	@Override
	public void onDialogClicked(String tag, Bundle args, int which, boolean isChecked) {
		// 各ダイアログによって処理を振り分け
		if (tag.equals(LIKE_DIALOG_TAG)) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 選択されたとき
				httpPostTask(postLike, goodPostHandler());
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 選択されなかったとき
				break;
			}// switch

		} else if (tag.equals(DOWNLOAD_DIALOG_TAG)) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 選択されたとき
				downLoadTask();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// 選択されなかったとき
				break;
			}// switch

		}
	}
}
