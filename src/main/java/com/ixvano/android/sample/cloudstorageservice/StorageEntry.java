/*
 * Holds one row of the file list: either a cloud StorageData or an UploadQueueData item, with the
 * kind fixed by the constructor used. It also keeps list UI state: a check mark, a progress value
 * clamped to a range, and display strings for size and date that are formatted once and then
 * cached. It is Serializable so entries can be stored or passed in serialized form.
 */
package com.ixvano.android.sample.cloudstorageservice;

import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.UploadQueueData;

import java.io.Serializable;

/**
 * ListViewで扱うデータエントリクラス
 */
public class StorageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Decides which data field is set: STORAGE entries have only mStorageData and UPLOAD entries
	 * have only mUploadData.
	 */
	private final Constants.EntryType mEntryType;

	private boolean mChecked = false;
    private StorageData mStorageData = null;
    private UploadQueueData mUploadData = null;
	/**
	 * Starts at the INIT_PROGRESS marker until an upload reports progress.
	 */
	private int mProgress = Constants.INIT_PROGRESS;
	private String mDisplayFileSize = null;
	private String mDisplayDate = null;

	/**
	 * ストレージエントリクラスのコンストラクタ
	 * 
	 * @param sd
	 *            ストレージデータ
	 */
	public StorageEntry(StorageData sd) {
		mStorageData = sd;
		mEntryType = Constants.EntryType.STORAGE;
	}

	/**
	 * ストレージエントリクラスのコンストラクタ
	 * 
	 * @param uqd
	 *            アップロードキューデータ
	 */
	public StorageEntry(UploadQueueData uqd) {
		mUploadData = uqd;
		mEntryType = Constants.EntryType.UPLOAD;
	}

	/**
	 * エントリータイプを返すメソッド
	 * 
	 * @return エントリータイプ
	 */
	public Constants.EntryType getEntryType() {
		return mEntryType;
	}

	/**
	 * ストレージデータを返すメソッド
	 * 
	 * @return ストレージデータ
	 */
	public StorageData getStorageData() {
		return mStorageData;
	}

	/**
	 * アップロードキューデータを返すメソッド
	 * 
	 * @return アップロードキューデータ
	 */
	public UploadQueueData getUploadData() {
		return mUploadData;
	}

	/**
	 * アップロードの状態をセットするメソッド
	 * 
	 * @param progress
	 *            アップロードの状態を示すプログレス値
	 */
	public void setProgress(int progress) {
		// Values are clamped to the range 0 to MAX_PROGRESS, except the INIT_PROGRESS marker,
		// which passes through unchanged. For example, MAX_PROGRESS plus 5 becomes MAX_PROGRESS
		// and -3 becomes 0.
		if (progress == Constants.INIT_PROGRESS) {
			// -1はそのまま保持する
			mProgress = progress;
		} else if (progress > Constants.MAX_PROGRESS) {
			mProgress = Constants.MAX_PROGRESS;
		} else if (progress < 0) {
			mProgress = 0;
		} else {
			mProgress = progress;
		}
	}

	/**
	 * アップロードの状態を取得するメソッド
	 * 
	 * @return アップロードの状態を示すプログレス値
	 */
	public int getProgress() {
		return mProgress;
	}

	/**
	 * ストレージファイルの人間が読みやすい形でフォーマットされたファイルサイズを取得するメソッド
	 * 
	 * @param storageType
	 *            このストレージトップのデータからファイルサイズを取得する
	 * @return ファイルサイズ文字列
	 */
	public String getDisplayFileSize(Constants.StorageType storageType) {
		// UPLOAD entries get null. After the first call, the cached string is returned whatever
		// storageType is passed later.
		long size = 0L;

		// 一度生成しているなら、再度生成する必要はない
		if (mDisplayFileSize == null) {
			if (mEntryType == Constants.EntryType.STORAGE) {
				size = mStorageData.getFileSize(storageType
						.getType());
				mDisplayFileSize = FileInfoFormatter.formatFileSize(size);
			}
		}
		return mDisplayFileSize;
	}

	/**
	 * アップロードファイルの人間が読みやすい形でフォーマットされたファイルサイズを取得するメソッド
	 * 
	 * @return ファイルサイズ文字列
	 */
	public String getDisplaySourceFileSize() {
		// Shares the mDisplayFileSize cache with getDisplayFileSize; because the entry type is
		// fixed, only one of the two methods ever fills it. STORAGE entries get null here.
		long size = 0L;

		// 一度生成しているなら、再度生成する必要はない
		if (mDisplayFileSize == null) {
			if (mEntryType == Constants.EntryType.UPLOAD) {
				size = mUploadData.getSourceSize();
				mDisplayFileSize = FileInfoFormatter.formatFileSize(size);
			}
		}
		return mDisplayFileSize;
	}

	/**
	 * ストレージファイルの人間が読みやすい形でフォーマットされた日時を取得するメソッド
	 * 
	 * @param storageType
	 *            このストレージトップのデータから日時を取得する
	 * @return 日時文字列
	 */
	public String getDisplayDate(Constants.StorageType storageType) {
		// Formatted once from the last-modified milliseconds for the given storage type; UPLOAD
		// entries get null.
		long msec = 0L;

		// 一度生成しているなら、再度生成する必要はない
		if (mDisplayDate == null) {
			if (mEntryType == Constants.EntryType.STORAGE) {
				msec = mStorageData.getLastModified(storageType
						.getType());
				mDisplayDate = FileInfoFormatter.formatDate(msec);
			}
		}
		return mDisplayDate;
	}

	/**
	 * ファイルリストのチェック状態をセットするメソッド
	 * 
	 * @param check
	 *            trueならチェックする、falseならチェックを外す
	 */
	public void setCheck(boolean check) {
		mChecked = check;
	}

	/**
	 * ファイルリストのチェック状態を検出するメソッド
	 * 
	 * @return trueならチェックされている、falseならチェックされていない
	 */
	public boolean isChecked() {
		return mChecked;
	}
}
