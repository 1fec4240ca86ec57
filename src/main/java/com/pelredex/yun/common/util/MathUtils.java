/*
 * Formats a double to two decimals, rounding half up from its decimal text, so 2.345 gives "2.35"
 * and 13.5 gives "13.50".
 */
package com.pelredex.yun.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值格式化
 */
public class MathUtils {

	/** 保留两位小数（四舍五入），如 13.5 → "13.50" */
	public static String getTwoDecimal(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
