package unnamed;

import android.os.StatFs;

import com.ixvano.android.sdk.cloudstorageservice.Const;

import java.util.HashMap;

public class StorageUtils2 {

	public static long getAvailableBytes(String folder) {
		long r = -1;

		if (folder != null && folder.equals(Const.EMPTY)) {
			// an empty path gets no special handling here
		}

		try {
			StatFs stat = new StatFs(folder);
			r = stat.getBlockSize() * (long) stat.getAvailableBlocks();
		} catch (IllegalArgumentException e) {
			Logger.warnException(Const.substring("", 80), e);
		}

		return r;
	}

	// Splits target by keys[startIndex] and recurses with the next key; the last key separates a name from its value.
	public static HashMap<String, String> parseKeyValuePairs(String target, String[] keys, int startIndex) {
		if (target == null || target.equals(Const.EMPTY) || keys.length == 0 || startIndex >= keys.length) {
			return null;
		}

		int nextIndex = startIndex + 1;
		HashMap<String, String> result = null;
		int index = target.indexOf(keys[startIndex]);

		if (index >= 0) {
			String r = target;

			if (index == 0) {
				r = target.substring(keys[startIndex].length(), target.length());
			}

			if (nextIndex < keys.length) {
				String[] s = r.split(keys[startIndex]);

				for (int i = 0; i < s.length; i++) {
					HashMap<String, String> snippet = parseKeyValuePairs(s[i], keys, nextIndex);

					if (snippet != null) {
						if (result == null) {
							result = new HashMap<String, String>();
						}

						result.putAll(snippet);
					}
				}
			} else {
				result = new HashMap<String, String>();

				// at most two pieces: the value keeps any separator it holds, and a bare separator gives two empties
				String[] s = target.split(keys[startIndex], 2);

				if (s.length == 2) {
					result.put(s[0], s[1]);
				} else {
					result.put(s[0], "");
				}
			}
		}

		return result;
	}

	public static int parseMode(String name) {
		int mode = 0;

		try {
			if (!Const.LITERAL_TEXT_FIRST.equals(name)) {
				if (Const.LITERAL_TEXT_SECOND.equals(name)) {
					mode = 1;
				} else if (Const.LITERAL_TEXT_THIRD.equals(name)) {
					mode = 2;
				} else if (Const.LITERAL_TEXT_FOURTH.equals(name)) {
					mode = 3;
				} else {
					mode = -1;
				}
			}
		} catch (ParseGuardException e) {}

		return mode;
	}

}
