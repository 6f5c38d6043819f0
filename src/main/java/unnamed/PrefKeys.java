/*
 * Preference key names; KEY_CHECK_STATE is a separate String object, so compare it with equals.
 */
package unnamed;

public class PrefKeys {

	// boolean in the default SharedPreferences: check an item's state on the server before it is downloaded
	public final static String KEY_CHECK_STATE = new String("check_state");

}
