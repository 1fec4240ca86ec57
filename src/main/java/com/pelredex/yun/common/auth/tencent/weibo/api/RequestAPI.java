/*
 * Contract for signed Weibo calls: post parameters, post with file parameters, or get a resource.
 * Each call takes a method name, name-value pairs and OAuth credentials, and returns the response
 * text.
 */
package com.pelredex.yun.common.auth.tencent.weibo.api;

import com.pelredex.yun.common.auth.tencent.weibo.beans.OAuth;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {
	public String postContent(String method, List<NameValuePair> params, final OAuth oauth) throws Exception;
	
	public String postFile(String method, List<NameValuePair> params, List<NameValuePair> fileParams, final OAuth oauth) throws Exception;

	public String getResource(String method, List<NameValuePair> params, final OAuth oauth) throws Exception;
	
	public void shutdownConnection();
}
