/*
 * Shows the registration user agreement as a web page under a title bar with a back button.
 * initActivity, which the base class calls from onCreate, builds the title bar, turns on
 * JavaScript and clears the WebView cache so the page is fetched again. It then loads the fixed
 * address held in pageUrl and attaches AgreementWebViewClient.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
  *@function: 用户协议（注册页《用户协议》链接）
  *@fileName: UserAgreementActivity
 */
public class UserAgreementActivity extends BaseActivity {

	/* 标题*/
	private MstoreTitleBar mTitleBar;
	/*web 页面*/
	private WebView web_view;
	/* web地址*/
	private String pageUrl;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.user_agreement);
		iniTitleBar();
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// Passing true also removes the cached files on disk, not only those in memory.
		web_view.clearCache(true);
		pageUrl = "http://mobilestore.shop.example/agreement/";
		web_view.loadUrl(pageUrl);
		web_view.setWebViewClient(new AgreementWebViewClient());
	}

	/**
	  * @function: 初始化标题
	 */
	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("用户协议", this);
	}

	@Override
	public void onClick(View v) {

	}

	private class AgreementWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			view.loadUrl(pageUrl);
			return true;
		}
	}
}
