/*
 * Shows the privacy policy page in a WebView with JavaScript on, the cache cleared and links
 * opening in the same view.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
  *@function: 隐私权政策
  *@fileName: PrivacyPolicyActivity
 */
public class PrivacyPolicyActivity extends BaseActivity {

	/* 标题*/
	private MstoreTitleBar mTitleBar;
	/*web 页面*/
	private WebView web_view;
	/* web地址*/
	private String pageUrl;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.privacy_policy);
		iniTitleBar();
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// Passing true clears the disk cache files too, so the page is fetched fresh.
		web_view.clearCache(true);
		pageUrl = "http://mobilestore.shop.example/privacy/";
		web_view.loadUrl(pageUrl);
		web_view.setWebViewClient(new BookWebViewClient());
	}
	
	/**
	  * @function: 初始化标题
	 */
	private void iniTitleBar() {
		/*添加自定义标题*/
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		/*添加返回按钮*/
		mTitleBar.addBackTitleBtn(this);
		/*添加标题内容*/
		mTitleBar.setTitle("隐私权政策", this);
	}
	
	/**
	 * The title bar is given this activity as listener, but no click here does anything.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	private class BookWebViewClient extends WebViewClient{
        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Every link loads inside this WebView; returning true means the WebView does not
            // handle the URL itself, so no outside browser opens.
            view.loadUrl(url);
            return true;
        }
    }
}
