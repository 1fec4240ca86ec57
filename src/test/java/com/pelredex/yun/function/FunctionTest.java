/*
 * Two location test methods with empty bodies, so each passes without checking anything.
 */
package com.pelredex.yun.function;

import android.test.AndroidTestCase;

public class FunctionTest extends AndroidTestCase {

	/**
	 * 根据定位获取当前城市
	 */
	public void testLocateCity() throws Exception {
	}

	/**
	 * 根据定位获取当前位置
	 */
	public void testLocateCurrent() throws Exception {
	}
}
