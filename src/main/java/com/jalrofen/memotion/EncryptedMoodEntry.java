/*
 * Holds one mood entry whose eight text fields are each AES-encrypted to hex as soon as the entry
 * is built, ready for EmotionDatabase.insertRows to copy field by field into columns. Every field
 * uses the same seed, built from two fixed strings around DebugLog.getToken(). Whatever later
 * decrypts a column must rebuild that exact seed.
 */
package com.jalrofen.memotion;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptedMoodEntry {

	String groupPrimary;
	String groupSecondary;
	String compositPrimary;
	String compositSecondary;
	String temperValue;
	String temperMeter;
	String composureMeter;
	String moodDate;

	/**
	 * Leaves every field null, so insertRows would hand nulls to not-null columns.
	 */
	public EncryptedMoodEntry() {
	}

	public EncryptedMoodEntry(String groupPrimary, String groupSecondary, String compositPrimary,
			String compositSecondary, String temperValue, String temperMeter, String composureMeter,
			String moodDate) throws
			InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Each encrypt call derives the key again from the seed, so one entry costs eight key
		// derivations. A null argument fails on getBytes inside AesCipher.encrypt.
		this.groupPrimary = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX", groupPrimary);
		this.groupSecondary = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX",
				groupSecondary);
		this.compositPrimary = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX",
				compositPrimary);
		this.compositSecondary = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX",
				compositSecondary);
		this.temperValue = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX", temperValue);
		this.temperMeter = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX", temperMeter);
		this.composureMeter = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX",
				composureMeter);
		this.moodDate = AesCipher.encrypt(
				"KEY_SEED_PREFIX" + DebugLog.getToken() + "KEY_SEED_SUFFIX", moodDate);
	}

	@Override
	public String toString() {
		return groupPrimary + " : " + groupSecondary + " : " + compositPrimary + " : " +
				compositSecondary + " : " + temperValue + " : " + temperMeter + " : " +
				composureMeter + " : " + moodDate;
	}
}
