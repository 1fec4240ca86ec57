// Stand-in for the vendored Tencent Weibo SDK's string helper.
package com.pelredex.yun.common.auth.tencent.weibo.utils;

public class QStrOperate {
	/** Not null and not empty (blanks count as a value). */
	public static boolean hasValue(String str) {
		return str != null && !str.isEmpty();
	}
}
