/*
 * Loads folder listings from cloud storage, device storage or the downloaded-file store through
 * the storage service, shows them in the list fragment, and shows an info dialog for a single
 * entry. A list load starts in updateList(target, ...), which stores the pending request handle,
 * the target storage type, the list type and an empty collecting list, shows a progress dialog and
 * disables navigation. Replies arrive later in onCloudStorageSdkResult, matched by message kind
 * and by the request id carried in arg2. Partial batches are appended until a final message, after
 * which the list is shown, the pending state is cleared and navigation is re-enabled. Info
 * requests follow the same pattern with their own handle, and the top and bottom line helpers add
 * or remove extra rows of controls.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.android.sample.cloudstorageservice.Constants.ListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.RequestId;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;
import com.ixvano.android.sample.cloudstorageservice.Constants.Tags;
import com.ixvano.android.sample.cloudstorageservice.StorageEntryListFragment.OnListItemClickedListener;
import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.ServiceInterface;
import com.ixvano.android.sdk.cloudstorageservice.StorageData;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * List画面を提供するActivity.
 * 
 * Cloud/内部ストレージのListを取得、表示します。
 */
public class BaseListActivity extends BaseActivity
        implements OnListItemClickedListener {
    
    /**
     * 表示しているListのルート位置
     */
    protected StorageEntry mCurrent = null;
    
    /**
     * getListのサービス要求のインターフェース
     */
    private Object mRequestList = null;
    /**
     * getInfoのサービス要求のインターフェース
     */
    private Object mRequestInfo = null;
    
    /**
     * getListで取得しているList
     */
    private List<StorageEntry> mChangingStorageEntries = null;
    /**
     * getListで取得しているリストが属するストレージの種別
     */
    private StorageType mChangingStorageType = null;
    /**
     * getListで取得しているリストのList種別
     */
    private ListType mChangingListType = null;
    
    /**
     * 最後にとったListの進行ダイアログがキャンセル可能か否かを保持
     */
    private boolean mCancelableProgressDialog = true;
    
    /**
     * Only sets the layout; the fragment and views that later methods look up by id are expected
     * to be found in it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
    }
    
    /**
     * Current情報エリアのクリックリスナー
     */
    public void onClickCurrentInfo(final View v) {
        // Dispatches on the id of the clicked view so one handler serves both the top and up
        // buttons; clicks from any other view are ignored.
        int viewId = v.getId();
        if (viewId == R.id.activity_list_current_info_top_button) {
            onClickMoveToTop(v);
            
        } else if (viewId == R.id.activity_list_current_info_up_button) {
            onClickMoveToParent(v);
            
        }
    }
    
    protected void onClickMoveToTop(final View v) {
        // Navigation only works for the NORMAL and RENAME list types; for any other list type the
        // click does nothing.
        ListType listType = getListFragment().getListType();
        if (listType == ListType.NORMAL || listType == ListType.RENAME) {
            StorageType storageType = getListFragment().getStorageType();
            StorageEntry se = null;
            // Only cloud and device storage have a top entry; for any other storage type se stays
            // null and no request is made.
            switch (storageType) {
            case CURRENT_CLOUD:
                se = CLOUD_TOP;
                break;
            case CURRENT_DEVICE:
                se = DEVICE_TOP;
                break;
            default:
                break;
            }
            if (se != null) {
                // Passes false for isForce, so the cache is not bypassed, and reuses the
                // cancelable setting recorded by the previous load.
                updateList(se, storageType, listType, false, mCancelableProgressDialog);
            }
        }
    }
    
    protected void onClickMoveToParent(final View v) {
        ListType listType = getListFragment().getListType();
        if (listType == ListType.NORMAL || listType == ListType.RENAME) {
            StorageType storageType = getListFragment().getStorageType();
            StorageEntry se = null;
            switch (storageType) {
            case CURRENT_CLOUD:
            case CURRENT_DEVICE:
                // The target is built from the parent info of the folder currently shown, so this
                // relies on mCurrent having been set by an earlier list load.
                se = new StorageEntry(mCurrent.getStorageData().getParentInfo(storageType.getType()));
                break;
            default:
                break;
            }
            if (se != null) {
                updateList(se, storageType, listType, false, mCancelableProgressDialog);
            }
        }
    }
    
    /**
     * StorageEntry要素のクリックリスナー
     * 
     * @param se 選択されたStorageEntryオブジェクト
     */
    @Override
    public void onListItemClicked(final StorageEntry se) {
        StorageType storageType = getListFragment().getStorageType();
        // Only folders trigger a new load; clicking a file does nothing here, and entry details
        // are reached through onListItemInfoClicked instead.
        if (se.getStorageData().isFolder(storageType.getType())) {
            ListType listType = getListFragment().getListType();
            switch (listType) {
            case NORMAL:
            case RENAME:
                updateList(se, storageType, listType, false, mCancelableProgressDialog);
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onListItemInfoClicked(final StorageEntry se) {
        // Works for files and folders alike; a click while an info request is still pending is
        // dropped by startGetInfo.
        startGetInfo(se);
    }
    
    @Override
    public void onListItemRenameClicked(final StorageEntry se) {
        // nop
    }
    
    /**
     * StorageEntryListFragmentの取得
     * @return StorageEntryListFragment
     */
    protected StorageEntryListFragment getListFragment() {
        // Looks the fragment up on every call instead of caching it, so callers get whatever
        // instance the fragment manager holds under that id at that moment.
        return ((StorageEntryListFragment) getFragmentManager().findFragmentById(R.id.activity_list_fragment));
    }
    
    /**
     * StorageEntry要素リスト表示時に指定
     * 
     * @param storageType StorageType
     * @param listType ListType
     * @param seList StorageEntryList
     */
    protected void updateList(final StorageType storageType, final ListType listType, final List<StorageEntry> seList,
            boolean isCancelable) {
        // Records the cancelable flag so later navigation and info requests reuse it, then hands
        // the finished list to the fragment together with the storage and list type it belongs to.
        mCancelableProgressDialog = isCancelable;
        getListFragment().updateList(seList, storageType, listType);
    }
    
    /**
     * getListをサービスに対して要求
     * 
     * @param target フォルダ指定
     * @param storageType StorageType
     * @param listType ListType
     * @param isForce キャッシュ無視
     */
    protected void updateList(final StorageEntry target,
            final StorageType storageType, final ListType listType, boolean isForce, boolean isCancelable) {
        // A non-null mRequestList means a list load is in flight; a second call during that time
        // is dropped, not queued.
        if (mRequestList == null) {
            // mCurrent is seeded here only on the very first load, so isTop has a reference before
            // any result arrives; after that it is replaced only by the result handler.
            if (mCurrent == null) {
                mCurrent = target;
            }
            mChangingStorageType = storageType;
            mChangingListType = listType;
            // The collector must exist before the request is sent, because the result handler
            // appends each partial batch to it.
            mChangingStorageEntries = new ArrayList<>();
            
            mCancelableProgressDialog = isCancelable;
            // The cancelable dialog gets a canceller that forwards the stored request handle to
            // the service; the other form passes false and offers no way to cancel.
            if (mCancelableProgressDialog) {
                showProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST,
                        getString(R.string.dialog_title_label_list_getting),
                        getString(R.string.dialog_message_please_wait),
                        getString(R.string.dialog_title_label_list_get),
                        getString(R.string.dialog_message_cancelling),
                        new ProgressDialogCanceller() {
                            @Override
                            public void doCancel(final Tags tag) {
                                // Tags are compared by their string form, and the cancel is only
                                // sent while the request is still pending, so a cancel after the
                                // result has cleared mRequestList does nothing.
                                if (Tags.DIALOG_PROGRESS_GET_LIST.toString().equals(tag.toString())) {
                                    if (mRequestList != null) {
                                        ServiceInterface.cancel(getApplicationContext(),
                                                getHandler(),
                                                RequestId.CANCEL_GET_LIST.ordinal(),
                                                mRequestList);
                                    }
                                }
                            }
                        });
                
            } else {
                showProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST,
                        getString(R.string.dialog_title_label_list_getting),
                        getString(R.string.dialog_message_please_wait),
                        false);
            }
            
            // Each storage type maps to its own service call, all tagged with the GET_LIST ordinal
            // so the result handler can recognise the reply. Only the cloud call passes isForce,
            // and the downloaded list uses a different list constant and takes no target.
            switch (mChangingStorageType) {
            case CURRENT_CLOUD:
                mRequestList = ServiceInterface.getCloudStorageInfo(getApplicationContext(), getHandler(),
                        RequestId.GET_LIST.ordinal(), Const.TYPE_LIST_ALL, isForce, target.getStorageData(),
                        Integer.MAX_VALUE);
                break;
            case CURRENT_DEVICE:
                mRequestList = ServiceInterface.getDeviceStorageInfo(getApplicationContext(), getHandler(),
                        RequestId.GET_LIST.ordinal(), Const.TYPE_LIST_ALL, target.getStorageData(),
                        Integer.MAX_VALUE);
                break;
            case DOWNLOADED_UPDATE:
                mRequestList = ServiceInterface.getDownloadedFileInfo(getApplicationContext(), getHandler(),
                        RequestId.GET_LIST.ordinal(), Const.TYPE_LIST_FOLDER);
                break;
            default:
                
                break;
            
            }
            
            // Navigation stays disabled while the load runs; the result handler re-enables it once
            // a final or error status arrives.
            setClickableCurrentInfo(false, mChangingStorageType);
            setClickableTopLine(false, mChangingStorageType);
            setClickableBottomLine(false, mChangingStorageType);
        }
    }
    
    protected void startGetInfo(final StorageEntry se) {
        // Uses the same single-request guard as the list load, with mRequestInfo serving as both
        // the busy flag and the cancel handle; the dialog is cancelable or not according to the
        // last list load.
        if (mRequestInfo == null) {
            if (mCancelableProgressDialog) {
                showProgressDialog(Tags.DIALOG_PROGRESS_GET_INFO,
                        getString(R.string.dialog_title_label_info_getting),
                        getString(R.string.dialog_message_please_wait),
                        getString(R.string.dialog_title_label_info_get),
                        getString(R.string.dialog_message_cancelling),
                        new ProgressDialogCanceller() {
                            @Override
                            public void doCancel(final Tags tag) {
                                if (Tags.DIALOG_PROGRESS_GET_INFO.toString().equals(tag.toString())) {
                                    if (mRequestInfo != null) {
                                        ServiceInterface.cancel(getApplicationContext(),
                                                getHandler(),
                                                RequestId.CANCEL_GET_INFO.ordinal(),
                                                mRequestInfo);
                                    }
                                }
                            }
                        });
            } else {
                showProgressDialog(Tags.DIALOG_PROGRESS_GET_INFO,
                        getString(R.string.dialog_title_label_info_getting),
                        getString(R.string.dialog_message_please_wait),
                        false);
                
            }
            
            // The service takes an array, so the single entry is wrapped, and the result handler
            // reads back element 0 only.
            StorageData[] info = new StorageData[] { se.getStorageData() };
            StorageType storageType = getListFragment().getStorageType();
            // Downloaded entries use the same device-file call as device storage; cloud entries
            // use the cloud-file call, and any other storage type sends nothing.
            switch (storageType) {
            case CURRENT_CLOUD:
                mRequestInfo = ServiceInterface.getCloudStorageFile(getApplicationContext(), getHandler(),
                        RequestId.GET_INFO.ordinal(), info);
                break;
            case CURRENT_DEVICE:
            case DOWNLOADED_UPDATE:
                mRequestInfo = ServiceInterface.getDeviceStorageFile(getApplicationContext(), getHandler(),
                        RequestId.GET_INFO.ordinal(), info);
                break;
            default:
                break;
                
            }
            // The storage type is read again from the fragment rather than kept from above; the
            // result handler later uses the fragment's type the same way to re-enable navigation.
            setClickableCurrentInfo(false, getListFragment().getStorageType());
            setClickableTopLine(false, getListFragment().getStorageType());
            setClickableBottomLine(false, getListFragment().getStorageType());
        }
    }
    
    /**
     * Builds the text of the info dialog. Files show name, size, date, path, hash and delete
     * status; folders show name, date and path, followed by delete status. Cloud storage types
     * also add the fid, while folders of any other storage type add an item count that WorkFolder
     * derives from the folder path.
     */
    private String buildEntryInfo(final StorageEntry se) {
        StorageType storageType = getListFragment().getStorageType();
        // The numeric type taken from the storage type selects which view of the StorageData every
        // getter below reads.
        int type = storageType.getType();
        
        StringBuilder sb = new StringBuilder();
        
        se.getStorageData().isDataInfo(type);
        if (se.getStorageData().isFile(type)) {
            // ファイルの時『ファイル情報』
            sb.append(getString(R.string.entry_info_file));
            sb.append(getString(R.string.entry_info_filename,
                    se.getStorageData().getFileName(type)));
            sb.append(getString(R.string.entry_info_filesize,
                    se.getDisplayFileSize(storageType)));
            sb.append(getString(R.string.entry_info_date,
                    se.getDisplayDate(storageType)));
            sb.append(getString(R.string.entry_info_path,
                    se.getStorageData().getPath(type)));
            sb.append(getString(R.string.entry_info_hash,
                    se.getStorageData().getHash(type)));
            switch (storageType) {
            case CURRENT_CLOUD:
            case DOWNLOAD_CLOUD:
                sb.append(getString(R.string.entry_info_fid,
                        se.getStorageData().getFid(type)));
                break;
            default:
                break;
            }
            sb.append(getString(R.string.entry_info_delete_status,
                    se.getStorageData().isDelete(type)));
            
        } else {
            // フォルダの時は『フォルダ情報』
            sb.append(getString(R.string.entry_info_folder));
            sb.append(getString(R.string.entry_info_foldername,
                    se.getStorageData().getFileName(type)));
            sb.append(getString(R.string.entry_info_date,
                    se.getDisplayDate(storageType)));
            sb.append(getString(R.string.entry_info_path,
                    se.getStorageData().getPath(type)));
            switch (storageType) {
            case CURRENT_CLOUD:
            case DOWNLOAD_CLOUD:
                sb.append(getString(R.string.entry_info_fid,
                        se.getStorageData().getFid(type)));
                
                break;
            default:
                // Here the item count comes from WorkFolder for the folder's path, not from the
                // StorageData itself.
                sb.append(getString(R.string.entry_info_num_of_item,
                        WorkFolder.getListSize((se.getStorageData()).getPath(type))));
                break;
            }
            sb.append(getString(R.string.entry_info_delete_status,
                    se.getStorageData().isDelete(type)));
            
        }
        return sb.toString();
    }
    
    /**
     * In each reply, arg2 carries the request id given when the request was sent, arg1 carries the
     * status and obj holds a StorageData array. List replies, the downloaded list and info replies
     * are handled here; every other message goes to the parent class.
     */
    @Override
    public void onCloudStorageSdkResult(final Message msg) {
        
        if (((msg.what == Const.MSG_CLOUD_GET_INFO_IN_FOLDER) || (msg.what == Const.MSG_DEVICE_GET_INFO_IN_FOLDER))
                && (msg.arg2 == RequestId.GET_LIST.ordinal())) {
            
            // A positive arg1 marks an intermediate batch. Its entries are appended and the method
            // returns early, leaving the request pending and navigation disabled until a final
            // message arrives.
            if (msg.arg1 > 0) {
                // 途中で返されたリストを追加する
                StorageData[] storageDatas = (StorageData[]) msg.obj;
                for (StorageData storageData : storageDatas) {
                    mChangingStorageEntries.add(new StorageEntry(storageData));
                }
                return;
            }
            // A status of 0 is the final success. The first collected entry is the folder that was
            // listed and becomes mCurrent; the rest form the list. For example, collected entries
            // [folderA, f1, f2] give mCurrent folderA and a displayed list of [f1, f2]. This
            // relies on at least one entry having been collected.
            if (msg.arg1 == 0) {
                // list表示
                List<StorageEntry> seList = new ArrayList<>();
                // mCurrent changes here and in the partial-error branch below, so isTop and the up
                // button follow the folder the service actually returned.
                mCurrent = mChangingStorageEntries.get(0);
                mChangingStorageEntries.remove(mCurrent);
                for (StorageEntry se : mChangingStorageEntries) {
                    seList.add(se);
                }
                updateList(mChangingStorageType, mChangingListType, seList, mCancelableProgressDialog);
                
                // current情報エリアのフォルダ名を更新
                TextView folderName = (TextView) findViewById(R.id.activity_list_current_info_folder);
                folderName.setText(mCurrent.getStorageData().getFileName(mChangingStorageType.getType()));
                
                dismissProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST);
                Toast.makeText(getApplicationContext(),
                        R.string.toast_message_success_list_get, Toast.LENGTH_SHORT).show();
                
            } else {
                // A negative status ends the load, so the progress dialog is dismissed before the
                // message is chosen.
                dismissProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST);
                
                String message;
                Tags tag;
                switch (msg.arg1) {
                // -5 is reported as a cancellation and gets its own notify tag.
                case -5:
                    message = getString(R.string.dialog_message_cancelled);
                    tag = Tags.DIALOG_NOTIFY_CANCELLED_LIST_VIEW;
                    break;
                default:
                    // For any other error, entries sent with the error are appended to earlier
                    // batches and shown as on success, with the same first-entry-as-folder rule,
                    // and the message reports the error code alongside the cached result.
                    if ((msg.obj != null) && (((StorageData[]) (msg.obj)).length > 0)) {
                        // エラーでも返されたリストがあれば表示する
                        StorageData[] storageDatas = (StorageData[]) msg.obj;
                        StorageEntry seTemp;
                        for (StorageData storageData : storageDatas) {
                            seTemp = new StorageEntry(storageData);
                            mChangingStorageEntries.add(seTemp);
                        }
                        List<StorageEntry> seList = new ArrayList<>();
                        mCurrent = mChangingStorageEntries.get(0);
                        mChangingStorageEntries.remove(mCurrent);
                        for (StorageEntry se : mChangingStorageEntries) {
                            seList.add(se);
                        }
                        updateList(mChangingStorageType, mChangingListType, seList, mCancelableProgressDialog);
                        
                        TextView folderName = (TextView) findViewById(R.id.activity_list_current_info_folder);
                        folderName.setText(mCurrent.getStorageData().getFileName(mChangingStorageType.getType()));
                        
                        message = getString(R.string.dialog_message_cache_with_error_code, msg.arg1);
                        
                    } else {
                        // When no entries came with the error, only the error code is reported,
                        // and the displayed list and mCurrent stay unchanged.
                        message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                        
                    }
                    tag = Tags.DIALOG_NOTIFY_FAILED_LIST_VIEW;
                    break;
                
                }
                showNotifyDialog(tag,
                        getString(R.string.dialog_title_label_list_get),
                        message);
            }
            
            // Reached after the final success or any error, never after a partial batch. Clearing
            // the pending state lets updateList accept the next request.
            mChangingStorageEntries = null;
            mChangingStorageType = null;
            mChangingListType = null;
            mRequestList = null;
            
            // Re-enabling happens after mCurrent is updated, so at the top folder isTop still
            // keeps both navigation buttons disabled.
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());
        
        } else if ((msg.what == Const.MSG_DEVICE_GET_INFO_DOWNLOADED)
                && (msg.arg2 == RequestId.GET_LIST.ordinal())) {
            
            // Only a status of 0 counts as success here. All returned entries are shown, with no
            // leading folder entry taken off, so mCurrent is left as it was and the folder label
            // is cleared.
            if (msg.arg1 == 0) {
                StorageData[] storageDatas = (StorageData[]) msg.obj;
                StorageEntry seTemp;
                for (StorageData storageData : storageDatas) {
                    seTemp = new StorageEntry(storageData);
                    mChangingStorageEntries.add(seTemp);
                }
                updateList(mChangingStorageType, mChangingListType, mChangingStorageEntries,
                        mCancelableProgressDialog);
                
                TextView folderName = (TextView) findViewById(R.id.activity_list_current_info_folder);
                folderName.setText("");
                
                dismissProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST);
                Toast.makeText(getApplicationContext(),
                        R.string.toast_message_success_list_get, Toast.LENGTH_SHORT).show();
                
            } else {
                // On failure nothing from obj is shown: -5 maps to the cancelled text and every
                // other status to the error code, both under the generic notify tag.
                String message;
                switch (msg.arg1) {
                case -5:
                    message = getString(R.string.dialog_message_cancelled);
                    break;
                
                default:
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                    break;
                }
                dismissProgressDialog(Tags.DIALOG_PROGRESS_GET_LIST);
                showNotifyDialog(Tags.DIALOG_NOTIFY,
                        getString(R.string.dialog_title_label_list_get),
                        message);
            }
            
            mChangingStorageEntries = null;
            mChangingStorageType = null;
            mChangingListType = null;
            mRequestList = null;
            
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());
            
        } else if (((msg.what == Const.MSG_DEVICE_GET_INFO_FILES) || (msg.what == Const.MSG_CLOUD_GET_INFO_FILES))
                && (msg.arg2 == RequestId.GET_INFO.ordinal())) {
            
            // Info replies always end in a notify dialog, with either the built entry text or an
            // error message.
            String message;
            if (msg.arg1 == 0) {
                StorageData[] storageDatas = (StorageData[]) msg.obj;
                // On success only the first returned entry is used to build the text.
                StorageEntry se = new StorageEntry(storageDatas[0]); // 一件だけのはず
                message = buildEntryInfo(se);
                
            } else {
                switch (msg.arg1) {
                case -5:
                    message = getString(R.string.dialog_message_cancelled);
                    break;
                
                // With -13 the reply still carries the entry, and its control type is appended
                // below the error code.
                case -13:
                    StorageData[] storageDatas = (StorageData[]) msg.obj;
                    StorageEntry se = new StorageEntry(storageDatas[0]); // 一件だけのはず
                    int type = getListFragment().getStorageType().getType();
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1)
                            + "\n"
                            + getString(R.string.dialog_message_error_with_control_code,
                                    se.getStorageData().getControlType(type));
                    break;
                
                default:
                    message = getString(R.string.dialog_message_error_with_error_code, msg.arg1);
                    break;
                }
            }
            dismissProgressDialog(Tags.DIALOG_PROGRESS_GET_INFO);
            showNotifyDialog(Tags.DIALOG_NOTIFY,
                    getString(R.string.dialog_title_label_info_get),
                    message);
            
            // Clearing the handle lets startGetInfo accept the next info request.
            mRequestInfo = null;
            
            setClickableCurrentInfo(true, getListFragment().getStorageType());
            setClickableTopLine(true, getListFragment().getStorageType());
            setClickableBottomLine(true, getListFragment().getStorageType());
            
        } else {
            // その他の結果は親に処理を渡す
            super.onCloudStorageSdkResult(msg);
            
        }
    }
    
    /**
     * Returns true when nothing has been loaded yet, when the storage type is neither cloud nor
     * device (no path is read, so current stays null), or when the current path equals the path of
     * the matching top entry. For example, a cloud listing whose current path equals CLOUD_TOP's
     * path gives true, which keeps both navigation buttons disabled.
     */
    protected boolean isTop(final StorageType storageType) {
        boolean isTop = false;
        
        String current = null;
        String top = null;
        if (mCurrent != null) {
            switch (storageType) {
            case CURRENT_CLOUD:
                current = mCurrent.getStorageData().getPath(storageType.getType());
                top = CLOUD_TOP.getStorageData().getPath(storageType.getType());
                break;
            case CURRENT_DEVICE:
                current = mCurrent.getStorageData().getPath(storageType.getType());
                top = DEVICE_TOP.getStorageData().getPath(storageType.getType());
                break;
            default:
                break;
            }
        }
        
        if (current == null) {
            isTop = true;
            
        } else if (current != null && current.equals(top)) {
            isTop = true;
        }
        
        return isTop;
    }
    
    /**
     * Changes the top and up buttons together, so both share the same enabled state.
     */
    protected void setClickableCurrentInfo(final boolean clickable, final StorageType storageType) {
        setClickableMoveToTop(clickable, storageType);
        setClickableMoveToParent(clickable, storageType);
    }
    
    /**
     * An empty hook that is still called around every request with the same arguments as the
     * navigation buttons; overriding it lets the top row be enabled and disabled with them.
     */
    protected void setClickableTopLine(final boolean clickable, final StorageType storageType) {
        // nop
    }
    
    /**
     * Same as the top line hook: empty here, but called on every disable and re-enable.
     */
    protected void setClickableBottomLine(final boolean clickable, final StorageType storageType) {
        // nop
    }
    
    /**
     * At the top the button is disabled whatever clickable says; otherwise it follows clickable,
     * so re-enabling after a load never turns it on at the top.
     */
    protected void setClickableMoveToTop(final boolean clickable, final StorageType storageType) {
        Button top = (Button) findViewById(R.id.activity_list_current_info_top_button);
        if (isTop(storageType)) {
            top.setEnabled(false);
        } else {
            top.setEnabled(clickable);
        }
    }
    
    /**
     * 『Topに移動ボタン』がクリック可能か取得
     * 
     * @return クリック可能ならtrue
     */
    protected boolean isClickableMoveToTop() {
        // Reads the button's current enabled state, which reflects both the in-flight disable and
        // the top check.
        Button top = (Button) findViewById(R.id.activity_list_current_info_top_button);
        return top.isEnabled();
    }
    
    protected void setClickableMoveToParent(final boolean clickable, final StorageType storageType) {
        // Same rule as the top button: it is always disabled at the top, since there is no parent
        // to move to from there.
        Button parent = (Button) findViewById(R.id.activity_list_current_info_up_button);
        if (isTop(storageType)) {
            parent.setEnabled(false);
        } else {
            parent.setEnabled(clickable);
        }
    }
    
    /**
     * 『Parentに移動ボタン』がクリック可能か取得
     * 
     * @return クリック可能であればtrue
     */
    protected boolean isClickableMoveToParent() {
        Button parent = (Button) findViewById(R.id.activity_list_current_info_up_button);
        return parent.isEnabled();
    }
    
    /**
     * The layout is inflated with no parent and appended to the end of the top line, after any
     * rows already there.
     */
    protected void validateTopLine(final int layout) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_list_top_line);
        ll.addView(getLayoutInflater().inflate(layout, null));
    }
    
    /**
     * Clears every row from the top line regardless of which layout added it.
     */
    protected void invalidateTopLine() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_list_top_line);
        ll.removeAllViews();
    }
    
    protected void invalidateTopLine(final int layout) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_list_top_line);
        ll.removeView(getLayoutInflater().inflate(layout, null));
    }
    
    /**
     * The child is tagged with its layout resource id so invalidateBottomLine(int) can find it
     * later. The layout's root must be a LinearLayout, because it is cast to one, and it is added
     * at full width and wrapped height.
     */
    protected void validateBottomLine(final int layout) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.activity_list_bottom_line);
        LinearLayout child = (LinearLayout) getLayoutInflater().inflate(layout, null);
        child.setTag(layout);
        parent.addView(child, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Clears every row from the bottom line regardless of its tag.
     */
    protected void invalidateBottomLine() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_list_bottom_line);
        ll.removeAllViews();
    }
    
    protected void invalidateBottomLine(final int layout) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.activity_list_bottom_line);
        // Walks backwards so removing a child does not shift indices still to be checked, and
        // every child tagged with the layout id is removed. For example, tags [A, B, A] with
        // layout A: i=2 is removed, i=1 is kept and i=0 is removed, which leaves [B].
        for (int i = ll.getChildCount() - 1; i >= 0; i--) {
            if (Integer.valueOf(layout).equals(ll.getChildAt(i).getTag())) {
                ll.removeViewAt(i);
            }
        }
    }
    
}
