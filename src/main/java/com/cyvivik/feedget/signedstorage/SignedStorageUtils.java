package com.cyvivik.feedget.signedstorage;

import android.util.Log;

/**
 * This class permit to obfuscate the Storage of data
 */
public class SignedStorageUtils {

	private static final String TAG = SignedStorageUtils.class.getSimpleName();
	private static final boolean DEBUG_MODE = SignedStorage.getDebugMode();

	/**
	 * Rotation step. Digits wrap mod 10 and letters mod 26, so encode and decode must use the same
	 * value.
	 */
	private static final int CHANGE_BY = 5;

	/** Obfuscates a string by rotating its digits and letters forward by CHANGE_BY
	 *
	 * @param input
	 * @return the encoded String, or null on error
	 */

	public static String encode(String input) {


		String plaintext = input;
		/*
		* Encoded result
		*/
		String ciphertext = "";

		try {
			for (int ii = 0; ii < plaintext.length(); ++ii) {
				final int ascii_plainChar = plaintext.charAt(ii);

				// Only ASCII 0-9, A-Z and a-z change; every other char, including JSON
				// punctuation, passes through.
				if ((ascii_plainChar < (int) '0') || ((ascii_plainChar > (int) '9') && (ascii_plainChar < (int) 'A')) ||
						((ascii_plainChar > (int) 'Z') && (ascii_plainChar < (int) 'a')) || (ascii_plainChar > (int) 'z')) {
					/* Other characters are kept as is */
					ciphertext += plaintext.charAt(ii);

				} else {

					int newChar = 0;
					// Rotation only for : 0...9 , a...z, A...Z
					if ((ascii_plainChar >= (int) '0') && (ascii_plainChar <= (int) '9')) {

						// Example: '7' gives (7+5)%10=2, so '2'.
						newChar = (ascii_plainChar - (int) '0' + CHANGE_BY) % 10 + (int) '0';
					}

					/** Capital Letters **/
					else if ((ascii_plainChar >= (int) 'A') && (ascii_plainChar <= (int) 'Z')) {


						// Example: 'X' is 23, and (23+5)%26=2 gives 'C'.
						newChar = (ascii_plainChar - (int) 'A' + (CHANGE_BY)) % 26 + (int) 'A';
					}
					/** Non capital letters **/
					else if ((ascii_plainChar >= (int) 'a') || (ascii_plainChar <= (int) 'z')) {


						newChar = (ascii_plainChar - (int) 'a' + CHANGE_BY) % 26 + (int) 'a';
					}

					ciphertext += (char) newChar;


				}

			}

			if (DEBUG_MODE)
				Log.e(TAG, "String to encode : " + plaintext + " ; encoded String : " + ciphertext);
			return ciphertext;
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

	}

	/** Reverses {@link #encode(String)} by rotating digits and letters back by CHANGE_BY
	 *
	 * @param input
	 * @return the decoded String, or null on error
	 */
	public static String decode(final String input) {


		String ciphertext = input;

		/* Our String for the end result */
		String plaintext = "";

		try {
			for (int ii = 0; ii < ciphertext.length(); ++ii) {
				final int ascii_plainChar = ciphertext.charAt(ii);

				if ((ascii_plainChar < (int) '0') || ((ascii_plainChar > (int) '9') && (ascii_plainChar < (int) 'A')) ||
						((ascii_plainChar > (int) 'Z') && (ascii_plainChar < (int) 'a')) || (ascii_plainChar > (int) 'z')) {
                    /* Other characters are kept as is */
					plaintext += ciphertext.charAt(ii);

				} else {

					int newChar = -1000;
					// Rotation only for : 0...9 , a...z, A...Z
					if ((ascii_plainChar >= (int) '0') && (ascii_plainChar <= (int) '9')) {
						int basicAscii = ascii_plainChar - (int) '0';
						// Below zero, it wraps from the top. Example: '2' gives '9'-(5-2)+1='7'.
						if ((basicAscii - CHANGE_BY) < 0) {
							newChar = (int) '9' - (CHANGE_BY - basicAscii) + 1;
						} else {
							newChar = ((int) '0' + basicAscii) - CHANGE_BY;
						}

					}

					/** Capital Letters **/
					else if ((ascii_plainChar >= (int) 'A') && (ascii_plainChar <= (int) 'Z')) {
						int basicAscii = ascii_plainChar - (int) 'A';
						if ((basicAscii - CHANGE_BY) < 0) {
							// Example: 'C' is 2, and 'Z'-(5-2)+1 gives 'X', undoing encode.
							newChar = (int) 'Z' - (CHANGE_BY - basicAscii) + 1;
						} else {
							newChar = ((int) 'A' + basicAscii) - CHANGE_BY;
						}
					}
					/** Non capital letters **/
					else if ((ascii_plainChar >= (int) 'a') && (ascii_plainChar <= (int) 'z')) {
						int basicAscii = ascii_plainChar - (int) 'a';
						if ((basicAscii - CHANGE_BY) < 0) {
							// Example: 'c' is 2, and 'z'-3+1 gives 'x'.
							newChar = (int) 'z' - (CHANGE_BY - basicAscii) + 1;

						} else {
							newChar = ((int) 'a' + basicAscii) - CHANGE_BY;

						}
					}

					plaintext += (char) newChar;


				}

			}

			if (DEBUG_MODE)
				Log.e(TAG, "String to decode : " + ciphertext + " ; decoded String : " + plaintext);
			return plaintext;
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}

	}

}
