/*
 * Orders stores, or discounts by their store, from nearest to farthest. distance uses geoDist when
 * it is present and otherwise computes it from the store's longitude and latitude. Anything
 * missing or unparsable maps to Double.MAX_VALUE and sorts last, as do objects of any other type.
 */
package com.pelredex.yun.common.util;

import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.StoreBO;

import java.util.Comparator;

/**
 * 按距离由近到远排序店铺（StoreBO.geoDist）或优惠（所属店铺的距离）。距离未知的排在最后。
 */
@SuppressWarnings("rawtypes")
public class ObjectComparator implements Comparator {

	@Override
	public int compare(Object obj1, Object obj2) {
		return Double.compare(distance(obj1), distance(obj2));
	}

	private static double distance(Object obj) {
		StoreBO storeBo = obj instanceof DiscountBO ? ((DiscountBO) obj).storeBo : obj instanceof StoreBO ? (StoreBO) obj : null;
		if (storeBo == null) {
			return Double.MAX_VALUE;
		}
		try {
			if (storeBo.geoDist != null && storeBo.geoDist.length() > 0) {
				return Double.parseDouble(storeBo.geoDist);
			}
			return UIHelperUtil.getRangeByLngAndLat(Double.parseDouble(storeBo.storeLng), Double.parseDouble(storeBo.storeLat));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}
