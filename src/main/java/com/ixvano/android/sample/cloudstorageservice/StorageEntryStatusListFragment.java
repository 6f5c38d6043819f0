/*
 * Lists upload-queue entries or downloaded files and passes the row buttons to the hosting
 * activity. onAttach binds the activity as the click listener, onActivityCreated installs an empty
 * adapter, and each later updateList swaps in a new adapter that also carries the storage type and
 * list type the caller asked for. getStorageType and getListType read those back from the current
 * adapter. updateProgress changes one entry's progress in place and redraws. getView lays out each
 * row from its entry type and wires the three buttons to that row's entry.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvano.android.sample.cloudstorageservice.Constants.EntryType;
import com.ixvano.android.sample.cloudstorageservice.Constants.StatusListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sdk.cloudstorageservice.Const;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * ステータス一覧（アップロードキュー、ダウンロード済ファイル）表示用Fragmentクラス
 *
 * Upload rows show the source file, its size, its queue status and the upload progress, with
 * "retry" (left) and "cancel" (right). Downloaded rows show the file and its size, with "edit"
 * (center) and "delete" (right).
 */
public class StorageEntryStatusListFragment extends ListFragment {

	/**
	 * The hosting activity, cast in onAttach; the buttons of every row call it directly.
	 */
	private OnListItemClickedListener mListItemClickedListener;
	/**
	 * Null until onActivityCreated, so updateProgress, getStorageType and getListType must not run
	 * before it.
	 */
	protected StorageEntryStatusListAdapter mStorageEntryStatusListAdapter = null;

	public static interface OnListItemClickedListener {
		public void onListItemLeftClicked(StorageEntry se);
		public void onListItemCenterClicked(StorageEntry se);
		public void onListItemRightClicked(StorageEntry se);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast is the check that the host implements the listener. The rethrown exception
		// names the activity, so a missing interface shows up at attach time and not at the first
		// click.
		try {
			mListItemClickedListener = (OnListItemClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListItemClickedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListShown(true);

		// An empty list installs an adapter, so getStorageType and getListType work before any
		// data arrives.
		updateList(new ArrayList<StorageEntry>(), StorageType.CURRENT_DEVICE, StatusListType.UPLOAD_ALL);
	}

	/**
	 * リスト表示用データを設定します。
	 * @param listItems リスト表示用アイテムのリスト（StorageEntryList）。
	 * @param storageType ストレージタイプ（StorageType）。
	 * @param listType ステータスリストタイプ（StatusListType）。
	 */
	public void updateList(List<StorageEntry> listItems, StorageType storageType, StatusListType listType) {
		// A new adapter on each call, rather than new items in the old one, is what lets
		// storageType and listType change together with the data.
		mStorageEntryStatusListAdapter = new StorageEntryStatusListAdapter(getActivity(),
				listItems, storageType, listType);
		setListAdapter(mStorageEntryStatusListAdapter);
	}

	/**
	 * 指定位置のアイテムの進捗（0〜100、-1は不明）を更新します。
	 */
	public void updateProgress(int position, int progress) {
		// position indexes the current adapter's items, and a position outside them fails in
		// getItem. The progress is stored on the StorageEntry itself, and notifyDataSetChanged
		// redraws the visible rows from it.
		mStorageEntryStatusListAdapter.getItem(position).setProgress(progress);
		mStorageEntryStatusListAdapter.notifyDataSetChanged();
	}

	public StorageType getStorageType() {
		return mStorageEntryStatusListAdapter.getStorageType();
	}

	public StatusListType getListType() {
		return mStorageEntryStatusListAdapter.getListType();
	}

	private class StorageEntryStatusListAdapter extends ArrayAdapter<StorageEntry> {

		private final StorageType mStorageType;
		private final StatusListType mListType;

		public StorageEntryStatusListAdapter(Context context, List<StorageEntry> objects,
				StorageType storageType, StatusListType listType) {
			// Resource 0 is passed because getView inflates its own row layout and never uses
			// ArrayAdapter's default text view.
			super(context, 0, objects);
			mStorageType = storageType;
			mListType = listType;
		}

		public StorageType getStorageType() {
			return mStorageType;
		}

		public StatusListType getListType() {
			return mListType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// convertView is a recycled row of the same layout; a new row is inflated only when
			// there is none.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.activity_status_list_fragment_list, null);
			}

			// final so that the click listeners below capture this row's entry.
			final StorageEntry se = getItem(position);

			TextView fileName = (TextView) view.findViewById(R.id.activity_status_list_fragment_list_filename);
			TextView fileSize = (TextView) view.findViewById(R.id.activity_status_list_fragment_list_file_size);
			TextView status = (TextView) view.findViewById(R.id.activity_status_list_fragment_list_status);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.activity_status_list_fragment_list_progressbar);
			Button left = (Button) view.findViewById(R.id.activity_status_list_fragment_list_button_left);
			Button center = (Button) view.findViewById(R.id.activity_status_list_fragment_list_button_center);
			Button right = (Button) view.findViewById(R.id.activity_status_list_fragment_list_button_right);

			// Rows are recycled, so every view's visibility and text is set on both branches.
			if (se.getEntryType() == EntryType.UPLOAD) {
				fileName.setText(se.getUploadData().getSourceName());
				fileSize.setText(se.getDisplaySourceFileSize());
				status.setVisibility(View.VISIBLE);
				status.setText(getStatusText(se.getUploadData().getStatus()));
				// An entry whose progress still equals Constants.INIT_PROGRESS gets no bar; any
				// other value is shown, so 40 is set as the bar's progress.
				if (se.getProgress() == Constants.INIT_PROGRESS) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(se.getProgress());
				}
				left.setVisibility(View.VISIBLE);
				left.setText(R.string.activity_status_list_fragment_list_retry);
				center.setVisibility(View.GONE);
				right.setText(R.string.activity_status_list_fragment_list_cancel);
			} else {
				// mStorageType.getType() picks the StorageData slot whose path gives the name
				// shown.
				fileName.setText(se.getStorageData().getFileName(mStorageType.getType()));
				fileSize.setText(se.getDisplayFileSize(mStorageType));
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				left.setVisibility(View.GONE);
				center.setVisibility(View.VISIBLE);
				center.setText(R.string.activity_status_list_fragment_list_edit);
				right.setText(R.string.activity_status_list_fragment_list_delete);
			}

			// Listeners are rebound on every call so a recycled row acts on its own entry.
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemClickedListener.onListItemLeftClicked(se);
				}
			});
			center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemClickedListener.onListItemCenterClicked(se);
				}
			});
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemClickedListener.onListItemRightClicked(se);
				}
			});

			return view;
		}

		/**
		 * Maps an SDK upload status code to a string resource; any code not listed, whatever its
		 * value, falls through to the "end" text.
		 */
		private int getStatusText(int uploadStatus) {
			switch (uploadStatus) {
			case Const.STATUS_UPLOAD_INIT:
				return R.string.status_upload_init;
			case Const.STATUS_UPLOAD_EXECUTE:
				return R.string.status_upload_execute;
			case Const.STATUS_UPLOAD_SUSPEND:
				return R.string.status_upload_suspend;
			case Const.STATUS_UPLOAD_FAILED:
				return R.string.status_upload_failed;
			case Const.STATUS_UPLOAD_STOP_REQUEST:
				return R.string.status_upload_stop_request;
			default:
				return R.string.status_upload_end;
			}
		}
	}
}
