package com.brilalor.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of text with a text key (the first 8 bytes of the key are used, padded with zeros).
 * With encode set the cipher text is Base64 text, else its bytes as ISO-8859-1 characters.
 */
public class DESCrypter {
	private javax.crypto.SecretKey secretKey;

	public DESCrypter(String key) throws Exception {
		// Longer keys are cut to 8 bytes and shorter ones padded with zero bytes, e.g. "abc" gives
		// 61 62 63 00 00 00 00 00; keys alike in their first 8 bytes act alike.
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k));
	}

	public String encrypt(String src, boolean encode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] out = c.doFinal(src.getBytes(StandardCharsets.UTF_8));
		// ISO-8859-1 maps each byte to one char and back, so decrypt gets the exact bytes again.
		return encode ? Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.ISO_8859_1);
	}

	public String decrypt(String src, boolean encode) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, secretKey);
		// encode must match the value used when encrypting.
		byte[] in = encode ? Base64.getDecoder().decode(src) : src.getBytes(StandardCharsets.ISO_8859_1);
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}
}
