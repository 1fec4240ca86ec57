// Stand-in for the vendored Tencent Weibo SDK's OAuth 2 request sender: refuses every request, like
// the OAuth 1 stand-in it extends.
package com.pelredex.yun.common.auth.tencent.weibo.oauthv2;

import com.pelredex.yun.common.auth.tencent.weibo.oauthv1.OAuthV1Request;
import com.pelredex.yun.common.auth.tencent.weibo.utils.QHttpClient;

public class OAuthV2Request extends OAuthV1Request {
	public OAuthV2Request() {
	}

	public OAuthV2Request(QHttpClient qHttpClient) {
	}
}
