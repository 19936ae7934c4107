/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits.
 */
package reconstruction.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，结果为32位小写十六进制字符串（com.garratia.util.MD5 与此相同）
 */
public class MD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// The mask after the shift drops sign extension, so byte 0xAB gives "a" then "b",
				// and a leading zero nibble still prints as "0".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
