// Stand-in for the vendored Tencent Weibo SDK's OAuth credentials bean (no Weibo service here).
package com.pelredex.yun.common.auth.tencent.weibo.beans;

import java.io.Serializable;

public class OAuth implements Serializable {
	private static final long serialVersionUID = 1L;
}
