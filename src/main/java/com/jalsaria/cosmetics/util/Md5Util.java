/*
 * Hashes text to a hex digest string.
 */
package com.jalsaria.cosmetics.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * 字符串 UTF-8 编码后的 MD5，32位小写十六进制
	 */
	public static String getStringMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			// The signum 1 reads the digest as a positive number, and %032x pads it with leading
			// zeros. Example: a digest starting with byte 0x0f still gives 32 characters beginning
			// "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run; it
			// fails loudly rather than return null.
			throw new IllegalStateException(e);
		}
	}
}
