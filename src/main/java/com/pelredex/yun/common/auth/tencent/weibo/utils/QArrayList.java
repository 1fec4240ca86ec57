/*
 * List of name-value pairs whose add drops any pair whose value fails QStrOperate.hasValue,
 * returning false for it.
 */
package com.pelredex.yun.common.auth.tencent.weibo.utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair>{
	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean add(NameValuePair object){
		return QStrOperate.hasValue(object.getValue()) ? super.add(object) : false;
	}
	
}
