/*
 * Base for the Weibo API wrappers. The constructor picks a RequestAPI implementation and a base
 * URL from the OAuth version string, and subclasses send their calls through the shared requestAPI
 * field. Version "1.0" gets OAuthV1Request with an http base, and "2.a" gets OAuthV2Request with
 * an https base.
 */
package com.pelredex.yun.common.auth.tencent.weibo.api;

import com.pelredex.yun.common.auth.tencent.weibo.oauthv1.OAuthV1Request;
import com.pelredex.yun.common.auth.tencent.weibo.oauthv2.OAuthV2Request;
import com.pelredex.yun.common.auth.tencent.weibo.utils.QHttpClient;

public abstract class BasicAPI {
	protected RequestAPI requestAPI;
	protected String apiBaseUrl = null;

	/**
	 * Any version string other than "1.0" or "2.a", null included, leaves requestAPI and
	 * apiBaseUrl null, so shutdownConnection would then throw NullPointerException.
	 */
	public BasicAPI(String OAuthVersion){
		if ("1.0".equals(OAuthVersion)) {
			this.requestAPI = new OAuthV1Request();
			this.apiBaseUrl = "http://open.t.qq.com/api";
		}else if("2.a".equals(OAuthVersion)){
			this.requestAPI = new OAuthV2Request();
			this.apiBaseUrl = "https://open.t.qq.com/api";
		}
	}
	
	public BasicAPI(String OAuthVersion, QHttpClient qHttpClient){
		if ("1.0".equals(OAuthVersion)) {
			this.requestAPI = new OAuthV1Request(qHttpClient);
			this.apiBaseUrl = "http://open.t.qq.com/api";
		}else if("2.a".equals(OAuthVersion)){
			this.requestAPI = new OAuthV2Request(qHttpClient);
			this.apiBaseUrl = "https://open.t.qq.com/api";
		}
	}
	
	public void shutdownConnection(){
		requestAPI.shutdownConnection();
	}
	
	public String getAPIBaseUrl() {
		return apiBaseUrl;
	}

	public abstract void setAPIBaseUrl(String baseUrl);
}
