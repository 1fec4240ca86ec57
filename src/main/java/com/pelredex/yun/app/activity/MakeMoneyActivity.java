/*
 * Shows a fixed web page in a WebView under a title bar with a back button, keeping any followed
 * links in the same view.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

public class MakeMoneyActivity extends BaseActivity{
	
	private MstoreTitleBar mTitleBar;
	private TextView phoneTv;
	private WebView web_view;
	private String mBookUrl;

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		this.setContentView(R.layout.make_money);
		initTitleBar();
		web_view = (WebView)findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// Passing true also removes cached files on disk, so the page is fetched again each time
		// the screen opens.
		web_view.clearCache(true);
		mBookUrl = "http://app.example/mobile/index_hd.html";
		web_view.loadUrl(mBookUrl);
		// Although it is set after loadUrl, the client still handles later link taps.
		web_view.setWebViewClient(new BookWebViewClient());
	}
	
	private void initTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("活动详情", this);
	}
	
    private class BookWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Loading the link here and returning true keeps navigation inside this WebView
    		// instead of handing it to another app.
    		view.loadUrl(url);
    		return true;
    	}
    }

}
