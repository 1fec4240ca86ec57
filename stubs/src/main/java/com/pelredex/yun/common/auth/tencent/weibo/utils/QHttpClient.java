// Stand-in for the vendored Tencent Weibo SDK's HTTP client (no Weibo service here).
package com.pelredex.yun.common.auth.tencent.weibo.utils;

public class QHttpClient {
}
