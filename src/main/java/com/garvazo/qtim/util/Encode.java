/*
 * Hashes the text with a named MessageDigest algorithm and returns the digest as hex. An unknown
 * algorithm name surfaces as IllegalArgumentException.
 */
package com.garvazo.qtim.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encode {

	/**
	 * The digest of the UTF-8 text with the named algorithm, as lower-case hex.
	 */
	public static String getEncode(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives a value from 0 to 255, so a byte of -1 prints as ff, and
				// %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
