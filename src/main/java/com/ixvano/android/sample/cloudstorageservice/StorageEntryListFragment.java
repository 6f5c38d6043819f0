/*
 * A list fragment that shows StorageEntry rows through an inner ArrayAdapter, whose row layout and
 * trailing control depend on the current ListType and StorageType. updateList builds a new adapter
 * and installs a tap handler. In the three SELECT modes a tap on an eligible entry flips its
 * checked flag and adds it to or removes it from mSelectEntries. Any other tap is passed to the
 * hosting activity, which must implement OnListItemClickedListener. checkAllItems and
 * uncheckAllItems change the check flags and the selection in bulk. getStorageType and getListType
 * read from the adapter, so they work only after updateList has run; onActivityCreated calls it
 * with an empty list.
 */
package com.ixvano.android.sample.cloudstorageservice;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvano.android.sample.cloudstorageservice.Constants.ListType;
import com.ixvano.android.sample.cloudstorageservice.Constants.StorageType;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartelor.takami.databox.R;

/**
 * リスト表示用だんべFragmentクラス
 *
 */
public class StorageEntryListFragment extends ListFragment {

	/**
	 * The hosting activity, cast in onAttach; it receives plain taps on rows and clicks on the
	 * info and rename buttons.
	 */
	private OnListItemClickedListener mListItemClickedListener;
	/**
	 * Null until the first updateList call and replaced on every call; getStorageType and
	 * getListType dereference it.
	 */
	protected StorageEntryListAdapter mStorageEntryListAdapter = null;
	
	/**
	 * The entries the user has checked, kept in step with each entry's check flag by the tap
	 * handler and by checkAllItems and uncheckAllItems. getSelectedItems returns this same list
	 * object, so callers see later changes.
	 */
	protected final List<StorageEntry> mSelectEntries = new ArrayList<StorageEntry>();

	
    /**
     * The callback contract the hosting activity must implement; onAttach rejects any activity
     * that does not implement it.
     */
    public static interface OnListItemClickedListener {
        public void onListItemClicked(StorageEntry se);
        public void onListItemInfoClicked(StorageEntry se);
        public void onListItemRenameClicked(StorageEntry se);
	}	
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// If the cast fails, the exception is thrown again with a message that names the
        	// activity.
        	mListItemClickedListener = (OnListItemClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnListItemClickedListener");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        mSelectEntries.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
	    // リストを表示します。 
		setListShown(true);
				
        // An empty list gives the fragment an adapter and a tap handler before the host supplies
        // any data, with the defaults CURRENT_CLOUD and NORMAL.
        List<StorageEntry> nullItem = new ArrayList<StorageEntry>();
		updateList(nullItem, StorageType.CURRENT_CLOUD, ListType.NORMAL);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    /**
     * アクティビティにリスト表示用データを追加します。
     * @param listItems リスト表示用アイテムのリスト（StorageEntryList）。
     * @param storageType ストレージタイプ（StorageType）。
     * @param listType リストタイプ（ListType）。
     */
    public void updateList(List<StorageEntry> listItems, StorageType storageType, ListType listType) {

    	// A textViewResourceId of 0 is enough because the adapter's getView inflates its own
    	// layouts and never calls ArrayAdapter's default view code.
    	mStorageEntryListAdapter = new StorageEntryListAdapter(getActivity(), 0, listItems, storageType, listType);
        setListAdapter(mStorageEntryListAdapter);
        
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	StorageEntry se = mStorageEntryListAdapter.getItem(position);
            	
            	// The list type and storage type are read from the adapter when the tap happens,
            	// so the handler follows whatever the latest updateList set.
            	ListType listType = mStorageEntryListAdapter.getListType();
            	
            	boolean isFolder = se.getStorageData().isFolder(mStorageEntryListAdapter.getStorageType().getType());
            	
            	boolean dispatch = false;
            	
            	// Only entries the mode allows become selection toggles. For example, in
            	// SELECT_FOLDER a tap on a file leaves dispatch false and goes to the listener as
            	// an ordinary click. NORMAL and RENAME always fall to default and reach the
            	// listener.
            	switch(listType) {
            	case SELECT_ALL:
            		dispatch = true;
            		break;
            		
            	case SELECT_FOLDER:
            		if (isFolder) {
                    	dispatch = true;
            		}
            		break;
            		
            	case SELECT_FILE:
            		if (!isFolder) {
            			dispatch = true;
            		}
            		break;
            		
            	default:
            		break;
            	}
            	
            	if (dispatch) {
            		
                    // The selection list is updated from the old flag before the flag is flipped:
                    // a checked entry is removed from the list, then unchecked. remove matches the
                    // entry by equals.
                    if (se.isChecked()) {
                    	mSelectEntries.remove(se);                    	
                    } else {
                    	mSelectEntries.add(se);                    	
                    }
                	
                    se.setCheck(!se.isChecked());
                    
                	// Redraws the rows so the checkbox shows the new flag.
                	mStorageEntryListAdapter.notifyDataSetChanged();
                    
            	} else {
                	mListItemClickedListener.onListItemClicked(se);
            	}
            }
        });
    }    
        
	/**
	 * リストアイテム内のコンテンツをレイアウトクラスです。 
	 *
	 */
	private class StorageEntryListAdapter extends ArrayAdapter<StorageEntry> {
		
		private StorageType mStorageType = StorageType.CURRENT_CLOUD;
		private ListType mListType = ListType.NORMAL;
		
		/**
		 * The storage and list type stay fixed for the adapter's lifetime; to change them,
		 * updateList builds a new adapter.
		 */
		public StorageEntryListAdapter(Context context, int textViewResourceId, List<StorageEntry> objects, StorageType storageType, ListType listType) {
			super(context, textViewResourceId, objects);
			
			mStorageType = storageType;
			mListType = listType;
		}
		
		/**
		 * ストレージの種類を取得します。 
		 * @return ストレージの種類(StorageType)。
		 */
		public StorageType getStorageType() {
			return mStorageType;
		}
		
		/**
		 * リストの種類を取得します。
		 * @return リストのースの種類(ListType)。
		 */
		public ListType getListType() {
			return mListType;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			
            // A recycled view may come from the other layout. A view id that only one layout has
            // (the button or the checkbox) decides whether convertView can be reused or a fresh
            // row must be inflated. NORMAL and RENAME share the button layout; every other type
            // uses the checkbox layout.
            switch (getListType()) {
                case NORMAL:
                case RENAME:
                    if (view == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.activity_list_fragment_list, null);
                    } else if (view.findViewById(R.id.activity_list_fragment_list_button) == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.activity_list_fragment_list, null);
                    }
                    break;
                default:
                    if (view == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.activity_list_fragment_select_list, null);
                    } else if (view.findViewById(R.id.activity_list_fragment_list_checkbox) == null) {
                        view = getActivity().getLayoutInflater().inflate(R.layout.activity_list_fragment_select_list, null);
                    }
                    break;
            }
                                    
			final StorageEntry se = getItem(position);
							
			ImageView icon = (ImageView) view.findViewById(R.id.activity_list_fragment_list_image);
			TextView folderName = (TextView) view.findViewById(R.id.activity_list_fragment_list_folder_line);
			TextView fileName = (TextView) view.findViewById(R.id.activity_list_fragment_list_filename);
			TextView fileInfo = (TextView) view.findViewById(R.id.activity_list_fragment_list_file_info);
						
			// Folder rows show only the folder line. File rows show the name plus an info line
			// made of the display date and the file size, separated by two spaces.
			if (se.getStorageData().isFolder(getStorageType().getType())) {
				
				fileName.setVisibility(View.GONE);
				fileInfo.setVisibility(View.GONE);
				folderName.setVisibility(View.VISIBLE);
				
				folderName.setText(se.getStorageData().getFileName(getStorageType().getType()));
				icon.setBackgroundResource(R.drawable.ic_menu_archive);
			} else {
				
				folderName.setVisibility(View.GONE);
				fileName.setVisibility(View.VISIBLE);
				fileName.setText(se.getStorageData().getFileName(getStorageType().getType()));
				fileInfo.setVisibility(View.VISIBLE);
				fileInfo.setText(se.getDisplayDate(getStorageType()) + "  " + se.getDisplayFileSize(getStorageType()));
				icon.setBackgroundResource(R.drawable.ic_menu_copy_holo_light);
			}
			
            // The click listener is bound again on every call because a recycled row may belong to
            // another position; the closure captures this row's entry.
            if (getListType() == ListType.NORMAL) {
    			ImageButton listBtn = (ImageButton) view.findViewById(R.id.activity_list_fragment_list_button);
    	    	  
    			listBtn.setImageResource(android.R.drawable.ic_menu_info_details);
    			listBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					mListItemClickedListener.onListItemInfoClicked(se);
    	    	    }
    	    	});
    			
    	    	// In NORMAL mode the info button is hidden only for folders in CURRENT_CLOUD
    	    	// storage; every other row shows it.
    	    	if (getStorageType() == Constants.StorageType.CURRENT_CLOUD &&
    	    			se.getStorageData().isFolder(getStorageType().getType())) {
    	    		listBtn.setVisibility(View.GONE);
    	    	} else {
    		    	listBtn.setVisibility(View.VISIBLE);
    	    	}
            } else if (getListType() == ListType.RENAME) {
    			ImageButton listBtn = (ImageButton) view.findViewById(R.id.activity_list_fragment_list_button);
    	    	  
    			listBtn.setImageResource(android.R.drawable.ic_menu_edit);
    			listBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					mListItemClickedListener.onListItemRenameClicked(se);
    	    	    }
    	    	});
    			
    	    	// In RENAME mode the edit button is hidden for CURRENT_DEVICE storage.
    	    	if (getStorageType() == Constants.StorageType.CURRENT_DEVICE) {
    	    		listBtn.setVisibility(View.GONE);
    	    	} else {
    		    	listBtn.setVisibility(View.VISIBLE);
    	    	}
            } else {
    			// The checkbox is shown only for entries the mode lets the user select, the same
    			// rule the tap handler uses. setChecked copies the entry's flag, so a recycled
    			// checkbox does not keep an old row's state.
    			CheckBox checkBox = (CheckBox) view.findViewById(R.id.activity_list_fragment_list_checkbox);
    			    			
    	    	if (se.getStorageData().isFolder(getStorageType().getType())) {
    	    		if (getListType() == ListType.SELECT_ALL || getListType() == ListType.SELECT_FOLDER) {
        		    	checkBox.setVisibility(View.VISIBLE);
        		    	checkBox.setChecked(se.isChecked());
    	    		} else {
    	    			checkBox.setVisibility(View.GONE);
    	    		}
    	    	} else {
    	    		if (getListType() == ListType.SELECT_ALL || getListType() == ListType.SELECT_FILE) {
            	    	checkBox.setVisibility(View.VISIBLE);
            	    	checkBox.setChecked(se.isChecked());
    	    		} else {
    	    			checkBox.setVisibility(View.GONE);
    	    		}

    	    	}
            }
	    	
	    	return view;
		}
	}

    /**
     * Builds the selection again from scratch, checking and adding each entry the current mode
     * allows. For example, with two folders and one file in SELECT_FOLDER, two entries end up in
     * mSelectEntries. SELECT_FILE tests isFile here rather than negating isFolder.
     */
    public void checkAllItems() {
    	
    	// Does nothing before the first updateList.
    	if (mStorageEntryListAdapter != null) {

    		mSelectEntries.clear();
    		
    		ListType listType = getListType();
    		    	
    		for (int i = 0; i < mStorageEntryListAdapter.getCount(); i++) {
        		
    			StorageEntry se = mStorageEntryListAdapter.getItem(i);
    			
    			switch(listType) {
    			case SELECT_ALL:
    				se.setCheck(true);
    				mSelectEntries.add(se);
    				break;
    				
    			case SELECT_FOLDER:
    	    		if (se.getStorageData().isFolder(getStorageType().getType())) {
    	    			se.setCheck(true);
    	    			mSelectEntries.add(se);
    	    		}
    				break;
    				
    			case SELECT_FILE:
    	    		if (se.getStorageData().isFile(getStorageType().getType())) {
    	    			se.setCheck(true);
    	    			mSelectEntries.add(se);
    	    		}
    				break;
    				
    			default:
    				break;
    			}
    		}
    		
	    	mStorageEntryListAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Clears the selection and every entry's flag, whatever the list type.
     */
    public void uncheckAllItems() {
    	
    	if (mStorageEntryListAdapter != null) {
	    	mSelectEntries.clear();
	    	
	    	for (int i = 0; i < mStorageEntryListAdapter.getCount(); i++) {
	    		StorageEntry se = mStorageEntryListAdapter.getItem(i);
	    		se.setCheck(false);
	    	}
	    	
	    	mStorageEntryListAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Delegates to the current adapter, so it needs updateList to have run.
     */
    public StorageType getStorageType() {
    	return mStorageEntryListAdapter.getStorageType();
    }
    
    public ListType getListType() {
    	return mStorageEntryListAdapter.getListType();
    }
    
    /**
     * Returns the live list rather than a copy.
     */
    public List<StorageEntry> getSelectedItems() {
    	return mSelectEntries;
    }
}
