/*
 * Turns byte data into password-encrypted hex text and back, and hashes files and byte arrays into
 * hex strings. encryptToHex runs cipherBytes and then bytesToHex, and decryptHex runs hexToBytes
 * and then cipherBytes. The two are inverses only when called with the same password characters
 * and the same cryptoMethod. cipherBytes derives a key on every call from class-wide salt,
 * iteration and key-size constants and uses the fixed IV, so every caller shares these values. The
 * two cipher methods log problems and return null, while fileDigest passes its I/O and algorithm
 * exceptions to the caller.
 */
package unnamed;

import com.ixvano.android.sdk.cloudstorageservice.Const;
import com.ixvano.android.sdk.cloudstorageservice.WorkFolder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class CryptoUtils {

	/**
	 * Name given to SecretKeyFactory.getInstance; if the provider has no such factory, cipherBytes
	 * throws NoSuchAlgorithmException.
	 */
	private static final String KEY_ALGORITHM = new String(WorkFolder.startsWith(141, ""));

	/**
	 * hexToBytes reads exactly two characters per byte, so text from this pattern decodes back
	 * only if it gives two hex digits per byte.
	 */
	private static final String HEX_FORMAT = new String(Const.substring("", 75));

	/**
	 * The same IV bytes serve every encryption and decryption, so text encrypted with them
	 * decrypts only while they stay unchanged.
	 */
	private static final byte IV[] = new String(WorkFolder.startsWith(126, "")).getBytes();
	/**
	 * Changing SALT, ITERATIONS or KEY_BITS changes the derived key, so hex made before the change
	 * no longer decrypts.
	 */
	private static final byte SALT[] = new String(WorkFolder.startsWith(180, "")).getBytes();
	private static final int KEY_BITS = 256;
	private static final int ITERATIONS = 1000;

	public static final String TEXT_ONE = new String(WorkFolder.startsWith(198, ""));
	public static final String TEXT_TWO = new String(Const.substring("", 189));
	public static final String TEXT_THREE = new String(Const.substring("", -86));

	/**
	 * Returns the decrypted bytes, or null when hex or cryptoMethod is null or when hex decoding
	 * throws; other failures go to Logger.errorException instead of being thrown.
	 */
	public static byte[] decryptHex(char[] key, String hex, String cryptoMethod) {
		byte[] data = null;

		if (hex == null || cryptoMethod == null) {
			Logger.warn(Const.substring("", 38));
		} else {
			try {
				data = hexToBytes(hex);
				data = cipherBytes(key, data, cryptoMethod, Cipher.DECRYPT_MODE);
			} catch (Exception e) {
				Logger.errorException(Const.substring("", 5), e);
			}
		}

		return data;
	}

	/**
	 * Reads two characters at a time as one base-16 value; "0aff" gives {10, -1}, since 0xff cast
	 * to byte is -1. With an odd length the last character is dropped, because the array size is
	 * length / 2 rounded down.
	 */
	private static byte[] hexToBytes(String hexString) {
		byte[] b = null;

		try {
			String h = hexString;
			b = new byte[h.length() / 2];

			for (int i = 0; i < b.length; i++) {
				int index = i * 2;
				// A non-hex pair makes parseInt throw NumberFormatException; if it escapes here,
				// decryptHex's catch logs it and returns null.
				int v = Integer.parseInt(h.substring(index, index + 2), 16);
				b[i] = (byte) v;
			}
		} catch (GuardedException e) {
			b = null;
		}

		return b;
	}

	/**
	 * Returns the ciphertext as hex, or null after logging when data or cryptoMethod is null or
	 * the cipher step throws.
	 */
	public static String encryptToHex(char[] key, byte[] data, String cryptoMethod) {
		String hexString = null;

		if (data == null || cryptoMethod == null) {
			Logger.warn(WorkFolder.startsWith(3339, ""));
		} else {
			try {
				byte[] secret = cipherBytes(key, data, cryptoMethod, Cipher.ENCRYPT_MODE);

				hexString = bytesToHex(secret);

			} catch (Exception e) {
				Logger.errorException(Const.substring("", 725), e);
			}
		}

		return hexString;
	}

	/**
	 * Returns null when filePath or algorithm is null or id is 0. Otherwise the file is hashed in
	 * 4096-byte chunks, so it never has to fit in memory.
	 */
	public static String fileDigest(String filePath, long id, String algorithm) throws NoSuchAlgorithmException, FileNotFoundException, IOException {
		if (filePath == null || id == 0 || algorithm == null) {
			return null;
		}

		MessageDigest md = null;
		md = MessageDigest.getInstance(algorithm);

		FileInputStream fis = null;

		try {
			fis = new FileInputStream(filePath);
			byte[] buffer = new byte[4096];

			while (true) {
				int read = fis.read(buffer);

				// read returns -1 only at end of stream; a zero-byte read just loops again.
				if (read < 0) {
					break;
				}

				md.update(buffer, 0, read);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		String hash = bytesToHex(md.digest());

		return hash;
	}

	/**
	 * Hashes the whole array in one update and returns its hex form, or null for null content or a
	 * null algorithm.
	 */
	public static String digestBytes(byte[] content, String algorithm) throws NoSuchAlgorithmException {
		if (content == null || algorithm == null) {
			return null;
		}

		MessageDigest md = null;
		String hash = null;

		try {
			md = MessageDigest.getInstance(algorithm);
			md.update(content);
			hash = bytesToHex(md.digest());
		} catch (GuardedException e) {}

		return hash;
	}

	/**
	 * Sizes the builder for two characters per byte and formats each byte with HEX_FORMAT.
	 */
	private static String bytesToHex(byte[] b) {
		String hexString = null;

		try {
			StringBuilder sb = new StringBuilder(b.length * 2);

			for (int i = 0; i < b.length; i++) {
				sb.append(String.format(HEX_FORMAT, b[i]));
			}

			hexString = sb.toString();
		} catch (GuardedException e) {}

		return hexString;
	}

	/**
	 * Wraps the password in a PBEKeySpec with SALT, 1000 iterations and a 256-bit length, turns it
	 * into a key with the KEY_ALGORITHM factory, then sets up cryptoMethod with that key and the
	 * IV. cipherMode chooses encrypt or decrypt, so one method serves both directions.
	 */
	private static byte[] cipherBytes(char[] key, byte[] data, String cryptoMethod, int cipherMode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		byte[] secret = null;

		try {
			Cipher cipher = Cipher.getInstance(cryptoMethod);

			KeySpec pbeKeySpec = new PBEKeySpec(key, SALT, ITERATIONS, KEY_BITS);

			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);

			Key pbeKey = factory.generateSecret(pbeKeySpec);

			AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);

			cipher.init(cipherMode, pbeKey, paramSpec);

			// doFinal handles the whole array at once, so the full input and output are held in
			// memory.
			secret = cipher.doFinal(data);
		} catch (GuardedException e) {}

		return secret;
	}

}
