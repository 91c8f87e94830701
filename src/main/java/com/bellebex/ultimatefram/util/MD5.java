/*
 * Hashes a byte array with MD5 and returns the 32-character lowercase hex digest, or an empty
 * string if the digest cannot be computed.
 */
package com.bellebex.ultimatefram.util;

import java.security.MessageDigest;

/** MD5摘要工具
 */
public class MD5 {
	private MD5() {

	}

	public static String getMessageDigest(byte[] data) {

		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		StringBuilder stringBuilder = new StringBuilder();
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			messagedigest.update(data);// 更新信息摘要
			byte[] bytes = messagedigest.digest();// 获得摘要
			// 把摘要转换成十六进制的字符串形式
			int j = bytes.length;
			char[] str = new char[j * 2];
			int k = 0;
			for (byte b : bytes) {
				// b is widened with its sign, so the mask keeps only the high nibble. Example:
				// byte 0xA5 yields 'a' here and '5' on the next line.
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			return stringBuilder.append(str).toString();
		} catch (Exception e) {
		}
		return stringBuilder.toString();
	}

}
