/*
 * Hashes bytes with SHA-1 and returns the 20-byte digest as 40 lower-case hex characters.
 */
package com.gallavan.browser.app.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 digests as lower-case hex text. */
public class SHA1 {

	public String getDigestOfString(byte[] input) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(input)) {
				// Masking makes the byte unsigned and %02x pads it, so -1 gives "ff" and 10 gives
				// "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
