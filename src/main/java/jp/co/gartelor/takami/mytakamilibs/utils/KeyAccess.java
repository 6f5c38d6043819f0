/*
 * Reads the stored AES key back from the app's private file, or makes a new 128-bit AES key in
 * memory. generateKey never writes KEY_FILE, so storing a new key is left to the caller.
 */
package jp.co.gartelor.takami.mytakamilibs.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 秘密鍵の取得と生成
 */
public class KeyAccess {

	/** アプリ内に保存された鍵のファイル名 */
	public static final String KEY_FILE = "secret.key";

	private static final String ALGORITHM = "AES";

	private KeyAccess() {
	}

	/**
	 * 自身のアプリに保存された秘密鍵を取得
	 *
	 * @return 鍵、保存されていなければnull
	 */
	public static Key getKey(Context context) {
		try {
			FileInputStream in = context.openFileInput(KEY_FILE);
			try {
				// The whole file is the raw key, so its size sets the key length: a 16-byte file
				// gives a 128-bit key.
				byte[] bytes = new byte[(int) in.getChannel().size()];
				new DataInputStream(in).readFully(bytes);
				return new SecretKeySpec(bytes, ALGORITHM);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file ends here, which is how a caller learns that no key is
			// stored.
			return null;
		}
	}

	/**
	 * 新しい秘密鍵を作成
	 */
	public static Key generateKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
			generator.init(128);
			return generator.generateKey();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
