/*
 * Encrypts strings to uppercase hex and decrypts such hex back, using an AES key rebuilt from a
 * seed string on every call. No key is stored, so decrypt only recovers text when it is given the
 * same seed that encrypt used. toHex and the parsing loop in decrypt are the two halves of the hex
 * format.
 */
package com.jalrofen.memotion;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	public static String encrypt(String seed, String cleartext) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The seed, the cleartext and the decrypted bytes all use the platform default charset.
		final byte[] rawKey = deriveKey(seed.getBytes());
		final byte[] result = cleartext.getBytes();
		final SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return toHex(cipher.doFinal(result));
	}

	public static String decrypt(String seed, String encrypted) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		final byte[] rawKey = deriveKey(seed.getBytes());
		final byte[] enc = new byte[encrypted.length() / 2];

		for (int i = 0; i < enc.length; i++) {
			int idx = i * 2;
			// Each pair of hex digits is one byte: "FF" parses to 255, and byteValue narrows it to
			// -1, which matches what toHex wrote. An odd last digit is dropped by the division
			// above, and a non-hex pair throws NumberFormatException.
			enc[i] = Integer.valueOf(encrypted.substring(idx, idx + 2), 16).byteValue();
		}

		final SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		final byte[] result = cipher.doFinal(enc);

		return new String(result);
	}

	// Derives a 128-bit AES key from a SHA1PRNG seeded with the given bytes
	private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "SUN");
		sr.setSeed(seed);
		kgen.init(128, sr);
		return kgen.generateKey().getEncoded();
	}

	private static String toHex(byte[] buf) {
		if (buf == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			// The high nibble comes first, and masking keeps negative bytes in range: 0x1A gives
			// "1A" and -1 gives "FF".
			result.append("0123456789ABCDEF".charAt((buf[i] >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(buf[i] & 0x0f));
		}
		return result.toString();
	}
}
