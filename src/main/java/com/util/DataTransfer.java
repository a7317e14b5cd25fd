/*
 * Converts between upper-case hex text and byte arrays.
 */
package com.util;

/**
 * 十六进制文本与字节的转换
 */
public class DataTransfer {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] getBytesByHexString(String hex) {
		// Two characters make one byte. A trailing odd character is ignored, so "0A1" gives {10}.
		// A pair that is not hex throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	public static String xGetStringNoSpace(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Writes the high nibble and then the low nibble: the byte -1 masks to 15 and 15,
			// which gives "FF".
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}
}
