/*
 * Shows a book's page in a WebView. The "bookId" intent extra is appended to MatcherUtil.DBAN_URL,
 * and that URL is loaded with JavaScript on and the cache cleared. Any key event the WebView
 * offers to its client reloads the same URL.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.MatcherUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

public class WebViewBookActivity extends BaseActivity{

	private MstoreTitleBar mTitleBar;
	private WebView web_view;
	private String mBookUrl;
	@Override
	public void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.webview_book);
		iniTitleBar();
		String bookId = getIntent().getStringExtra("bookId");
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// Passing true clears the disk cache files as well as the memory cache.
		web_view.clearCache(true);
		// If the extra is absent, getStringExtra returns null and the concatenation appends the
		// text "null".
		mBookUrl = MatcherUtil.DBAN_URL+bookId;
		web_view.loadUrl(mBookUrl);
		web_view.setWebViewClient(new BookWebViewClient());
	}
	
	private class BookWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			
			// Returning true tells the WebView that the key was handled here, so the WebView does
			// not act on it itself.
			view.loadUrl(mBookUrl);
			return true;
		}
		
	}
	
	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("书籍简介", this);
		mTitleBar.addHomeRightBtn(this);
	}

	@Override
	public void onClick(View v) {
		
	}
}
