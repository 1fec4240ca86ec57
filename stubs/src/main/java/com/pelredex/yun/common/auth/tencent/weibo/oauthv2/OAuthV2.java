// Stand-in for the vendored Tencent Weibo SDK's OAuth 2 credentials (no Weibo service here).
package com.pelredex.yun.common.auth.tencent.weibo.oauthv2;

import com.pelredex.yun.common.auth.tencent.weibo.beans.OAuth;

public class OAuthV2 extends OAuth {
	private static final long serialVersionUID = 1L;
}
