/*
 * Converts byte arrays to lowercase hexadecimal, two characters per byte in input order.
 */
package com.renlerex.stats.sdk.util;

public final class HexUtils {

	private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * 字节数组转小写十六进制字符
	 */
	public static char[] encodeHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0, j = 0; i < data.length; i++) {
			// The & masks drop sign extension, so indexes stay 0 to 15. Example: byte 0xA7 (-89)
			// gives 0xA0 >>> 4 = 10, which is a, and 0x07, which is 7, so the pair is a7.
			out[j++] = DIGITS[(data[i] & 0xF0) >>> 4];
			out[j++] = DIGITS[data[i] & 0x0F];
		}
		return out;
	}
}
