package com.brilalor.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * One-way SHA digest of a password, as lower-case hex text (the form stored in the password column).
 */
public class SHACrypter {
	public static String doCrypt(String src) throws Exception {
		// SHA is SHA-1: 20 bytes, and with %02x always 40 hex characters, leading zeros kept.
		byte[] d = MessageDigest.getInstance("SHA").digest(src.getBytes(StandardCharsets.UTF_8));
		StringBuilder s = new StringBuilder();
		for (byte b : d)
			s.append(String.format("%02x", b));
		return s.toString();
	}
}
