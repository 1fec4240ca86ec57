// Stand-in for the vendored Tencent Weibo SDK's OAuth 1 request sender: there is no Weibo service
// here, so every request is refused.
package com.pelredex.yun.common.auth.tencent.weibo.oauthv1;

import com.pelredex.yun.common.auth.tencent.weibo.api.RequestAPI;
import com.pelredex.yun.common.auth.tencent.weibo.beans.OAuth;
import com.pelredex.yun.common.auth.tencent.weibo.utils.QHttpClient;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

public class OAuthV1Request implements RequestAPI {
	public OAuthV1Request() {
	}

	public OAuthV1Request(QHttpClient qHttpClient) {
	}

	@Override
	public String postContent(String method, List<NameValuePair> params, OAuth oauth) throws Exception {
		throw refused();
	}

	@Override
	public String postFile(String method, List<NameValuePair> params, List<NameValuePair> fileParams, OAuth oauth)
			throws Exception {
		throw refused();
	}

	@Override
	public String getResource(String method, List<NameValuePair> params, OAuth oauth) throws Exception {
		throw refused();
	}

	/** Nothing is open. */
	@Override
	public void shutdownConnection() {
	}

	private static IOException refused() {
		return new IOException("no Tencent Weibo service here");
	}
}
