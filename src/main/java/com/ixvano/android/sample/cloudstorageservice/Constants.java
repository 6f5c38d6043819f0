package com.ixvano.android.sample.cloudstorageservice;

/**
 * <code>Constants</code> is using constant number, code and keys on this application as static definition. And, including other static values
 * 
 *
 */
public class Constants {
	
	/** Max number of progress. */
	public final static int MAX_PROGRESS = 100;
	
	/** Min number of progress. */
	public final static int MIN_PROGRESS = 0;
	
	/** Initial number of progress. */
	public final static int INIT_PROGRESS = -1;

	/** Minimum time for displaying <code>ProgressDialog</code>.*/
	public final static long MIN_TIME_DIALOG_PROGRESS = 1500; // 1.5 second

	/** Response unit of status list name. */
	public final static int UNIT_DEFAULT = Integer.MAX_VALUE;

	/** Text size (DIP) of general text. */
	public final static int GENERAL_TEXT_SIZE_DP = 18;
	
	/** ID of Request. */
	public enum RequestId {
		/**
		 * Ordinals serve as SDK request ids and are matched against msg.arg2. Reordering or
		 * inserting entries changes every later id.
		 */
		DELETE_WORK_FOLDER,
		CANCEL_DELETE_WORK_FOLDER,
		
		GET_LIST,
		CANCEL_GET_LIST,
		GET_STATUS_LIST,
		CANCEL_GET_STATUS_LIST,
		GET_INFO,
		CANCEL_GET_INFO,
		
		CREATE_FOLDER,
		CANCEL_CREATE_FOLDER,
		RENAME,
		CANCEL_RENAME,
		DELETE,
		CANCEL_DELETE,
		MOVE,
		CANCEL_MOVE,
		COPY,
		CANCEL_COPY,
		SEARCH,
		CANCEL_SEARCH,
		
		GET_UPLOAD_LIST_ALL,
		CANCEL_GET_UPLOAD_LIST_ALL,
		GET_UPLOAD_LIST_NORMAL,
		CANCEL_GET_UPLOAD_LIST_NORMAL,
		GET_UPLOAD_LIST_FAILED,
		CANCEL_GET_UPLOAD_LIST_FAILED,
		UPLOAD_NEW,
		UPLOAD_UPDATE,
		UPLOAD_RESUME,
		UPLOAD_RETRY_ITEMS,
		UPLOAD_SUSPEND,
		CANCEL_UPLOAD_SUSPEND,
		UPLOAD_STOP,
		CANCEL_UPLOAD_STOP,

		GET_DOWNLOAD_STATUS,
		CANCEL_GET_DOWNLOAD_STATUS,
		DOWNLOAD,
		CANCEL_DOWNLOAD,

		DEVICE_DELETE_TEMPORARY_MOVE,
		CANCEL_DEVICE_DELETE_TEMPORARY_MOVE,
		UPDATE,
		CANCEL_UPDATE,
		UPDATE_DELETE,
		CANCEL_UPDATE_DELETE,
		
		CAPACITY,
		CANCEL_CAPACITY,

		DELETE_DEVICE,
		CANCEL_DELETE_DEVICE,
		MOVE_DEVICE,
		CANCEL_MOVE_DEVICE
	}
	
	/** Storage type of activity. */
	public enum StorageType {
		/**
		 * The values look like bit flags, but DOWNLOADED_UPDATE shares 4 with CURRENT_DEVICE, so
		 * getType() cannot tell them apart.
		 */
		CURRENT_CLOUD(1),
		CURRENT_DEVICE(4),
		DOWNLOAD_CLOUD(2),
		DOWNLOAD_DEVICE(8),

		DOWNLOADED_UPDATE(4);
		
		private final int mStorageType;
		
		private StorageType(int type) {
			mStorageType = type;
		}
		
		public int getType() {
			return mStorageType;
		}
	}
	
	/** Type of status list. */
	public enum StatusListType {
		/**
		 * UPDATE shares type 2 with UPLOAD_NORMAL.
		 */
		UPLOAD_ALL(1),
		UPLOAD_NORMAL(2),
		UPLOAD_FAILED(3),
		
		UPDATE(2);
		
		private final int mStatusType;
		
		private StatusListType(int type) {
			mStatusType = type;
		}
		
		public int getType() {
			return mStatusType;
		}
	}

	/** Type of list. */
	public enum ListType {
		NORMAL,
		RENAME,
		SELECT_ALL,
		SELECT_FOLDER,
		SELECT_FILE, 
	}
	
	/** Entry type of list item. */
	public enum EntryType {
		STORAGE,
		UPLOAD,
	}
	
	/** Unique paths. */
	public enum Paths {
		/**
		 * Paths hold fixed path strings; PARENT_FOLDER is the ".." entry.
		 */
		NULL(""),
		PARENT_FOLDER(".."),
		;
		
		private String mPath = null;
		
		private Paths(String path) {
			mPath = path;
		}
		
		public String getPath() {
			return mPath;
		}
	}
	
	/** Values of result code. */
	public enum KeyValues {
		/** Value of result code. */
		SELECT_OK,
		SELECT_CANCEL,
		SELECT_NG,
	}
	
	/** Keys of intent extra. */
	public enum Keys {
		/** Selected result at select activity. */
		SELECTED_RESULT,
		FIRST_ENTRY,
		/** Selected entries at select activity. */
		SOURCE_ENTRY,
		/** Destination folder at select activity. */
		DESTINATION_ENTRY,
		/** Title of dialog. */
		DIALOG_TITLE,
		/** Message of dialog. */
		DIALOG_MESSAGE,
		/** Flag of cancelable. */
		DIALOG_CANCELABLE,
		/** Hint message of edit text of dialog. */
		DIALOG_HINT_MESSAGE,
		/** Initial input text of edit text of dialog. */
		DIALOG_INIT_INPUT,
		/** Storage entry of dialog. */
		DIALOG_STORAGE_ENTRY,
		/** Items of radio button. */
		DIALOG_RADIO_ITEMS,
		/** Selected position of radio button. */
		DIALOG_RADIO_ITEM_POSITION,
	}
	
	/** Tags of dialogs. */
	public enum Tags {
		/**
		 * Tags are compared by their toString() name, so renaming an entry changes dialog
		 * matching.
		 */
		DIALOG_EDIT_NAME,
		DIALOG_EDIT_NAME_NEW_FOLDER,
		DIALOG_EDIT_NAME_RENAME,
		DIALOG_EDIT_NAME_SEARCH,
		
		DIALOG_PROGRESS,
		DIALOG_PROGRESS_READY,
		DIALOG_PROGRESS_AUTH,
		DIALOG_PROGRESS_DELETE_WORK_FOLDER,
		
		DIALOG_PROGRESS_GET_LIST,
		DIALOG_PROGRESS_GET_INFO,
		
		DIALOG_PROGRESS_NEW_FOLDER,
		DIALOG_PROGRESS_RENAME,
		DIALOG_PROGRESS_DELETE,
		DIALOG_PROGRESS_MOVE,
		DIALOG_PROGRESS_COPY,
		DIALOG_PROGRESS_SEARCH,

		DIALOG_PROGRESS_GET_UPLOAD_LIST,
		DIALOG_PROGRESS_GET_STATUS_LIST_UPLOAD,
		DIALOG_PROGRESS_UPLOAD_RESUME,
		DIALOG_PROGRESS_UPLOAD_RETRY_ITEMS,
		DIALOG_PROGRESS_UPLOAD_SUSPEND,
		DIALOG_PROGRESS_UPLOAD_STOP,
		DIALOG_PROGRESS_DOWNLOAD,
		DIALOG_PROGRESS_DOWNLOAD_STATUS,
		DIALOG_PROGRESS_GET_STATUS_LIST,
		DIALOG_PROGRESS_UPDATE,
		DIALOG_PROGRESS_UPDATE_DELETE,
		DIALOG_PROGRESS_CAPACITY,

		DIALOG_PROGRESS_DELETE_DEVICE,
		DIALOG_PROGRESS_MOVE_DEVICE,

		DIALOG_NOTIFY,
		DIALOG_NOTIFY_APPLICATION_FINISH,
		DIALOG_NOTIFY_FINISH_READY,
		DIALOG_NOTIFY_FAILED_READY,
		DIALOG_NOTIFY_FINISH_DELETE_WORK_FOLDER,
		
		DIALOG_NOTIFY_FAILED_GET_TOKEN,
		DIALOG_NOTIFY_FAILED_ISSUE_TOKEN,
		
		DIALOG_NOTIFY_CANCELLED_LIST_VIEW,
		DIALOG_NOTIFY_FAILED_LIST_VIEW,
		DIALOG_NOTIFY_CREATE_FOLDER,
		DIALOG_NOTIFY_RENAME,
		DIALOG_NOTIFY_DELETE,
		DIALOG_NOTIFY_MOVE,
		DIALOG_NOTIFY_COPY,
		DIALOG_NOTIFY_SEARCH_LIMIT,
		DIALOG_NOTIFY_SEARCH_FAILED,
		DIALOG_NOTIFY_DOWNLOAD,
		DIALOG_NOTIFY_UPDATE,

		DIALOG_NOTIFY_DELETE_DEVICE,
		DIALOG_NOTIFY_MOVE_DEVICE,
		
		DIALOG_CONFIRM,
		DIALOG_CONFIRM_FINISH_AUTH,
		DIALOG_CONFIRM_AUTH,
		DIALOG_CONFIRM_DELETE,
		DIALOG_CONFIRM_UPLOAD_NOW,
		DIALOG_CONFIRM_DELETE_DEVICE,

		DIALOG_FORCED_DOWNLOAD,
		DIALOG_FORCED_UPDATE_DOWNLOAD,
		
		DIALOG_RADIO_BUTTON,
		DIALOG_RADIO_BUTTON_UPLOAD,
	}
	
	/**
	 * Request code of start <code>Activity</code>.
	 */
	public enum RequestCode {
		/**
		 * Ordinals are used as startActivityForResult request codes; appending new entries keeps
		 * existing codes stable.
		 */
		OAUTH_FIRST,
		OAUTH,
		LIST_VIEW,
		CREATE_FOLDER,
		RENAME,
		DELETE,
		DELETE_SELECT,
		MOVE,
		MOVE_SELECT,
		COPY,
		COPY_SELECT,
		SEARCH,
		SEARCH_SELECT,

		UPLOAD,
		UPLOAD_SELECT,
		DOWNLOAD,
		DOWNLOAD_SELECT,
		UPDATE,
		UPDATE_SELECT,
		
		CAPACITY,
		
		/**
		 * Request codes are handling at device storage operating activities.
		 */
		LIST_VIEW_DEVICE,
		DELETE_DEVICE,
		DELETE_DEVICE_SELECT,
		MOVE_DEVICE,
		MOVE_DEVICE_SELECT,
	}
}
