// Stand-in for the WeChat SDK's Base64 codec (com.tencent.mm.algorithm), handed on to java.util.Base64.
package com.tencent.mm.algorithm;

public class Base64 {
	/** With lineSep, a CRLF after every 76 characters. */
	public static byte[] encodeToByte(byte[] data, boolean lineSep) {
		return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encode(data);
	}

	/** Skips line separators; empty input gives an empty array. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
