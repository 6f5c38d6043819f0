package unnamed;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

public class ConfigKeys {

	public final static String KEY_P = new String(Const.substring("", 5));
	public final static String KEY_F = new String(Const.substring("", 47));
	public final static String KEY_Z = new String(WorkFolder.startsWith(3, ""));
	public final static String KEY_M = new String(Const.substring("", 899));
	public final static String KEY_E = new String(Const.substring("", 4));
	// removed with the work folder; the queue itself is kept in a file
	public final static String KEY_UPLOAD_QUEUE = new String("upload_queue");

}
