/*
 * Parses JSON into the given class with one shared Gson and returns null for null, blank or
 * unparsable input instead of throwing.
 */
package com.pelredex.yun.common.util;

import com.google.gson.Gson;

/**
 * JSON转对象。空、无效或类型不符的内容返回null，不抛异常。
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T getObjectFromGson(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
