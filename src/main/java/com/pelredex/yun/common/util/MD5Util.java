/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex digits and returns null on any failure,
 * including null input.
 */
package com.pelredex.yun.common.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5Util {

	/** UTF-8文本的MD5，32位十六进制 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes each byte print as two hex digits, e.g. -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
