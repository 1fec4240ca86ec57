/*
 * Loads the URL passed in the intent extra named by KEY_URL into a WebView with JavaScript, zoom
 * and cache-first loading turned on. A progress bar is shown from each page start until that page
 * finishes.
 */
package com.pelredex.yun.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelredex.yun.R;
import com.pelredex.yun.common.util.UIHelperUtil;

public class ShowAdActivity extends Activity {

	/**
	 * Key under which callers put the page URL in the starting intent.
	 */
	public static String KEY_URL = "key_url";
    
	private WebView wvShowAd;
	private ProgressBar pbLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_ad);
		wvShowAd = (WebView) findViewById(R.id.wv_show_ad);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		
		WebSettings settings = wvShowAd.getSettings();
        settings.setJavaScriptEnabled(true);
        wvShowAd.setInitialScale(100);//初始缩放比例100%（原始大小）
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//启用内置缩放装置
        // Uses any cached copy, even an expired one, before the network, so a page opened before
        // may show stale content.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  // 优先使用缓存
        String url = getIntent().getStringExtra(KEY_URL);
        wvShowAd.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(pbLoading != null && pbLoading.getVisibility() == View.VISIBLE){
					
				}
				// Hides the bar after each page finishes, redirects included; onPageStarted shows
				// it again.
				pbLoading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(pbLoading != null && pbLoading.getVisibility() == View.INVISIBLE){
					
				}
				pbLoading.setVisibility(View.VISIBLE);
			}
        	
        });
        wvShowAd.loadUrl(url);
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen rather than stepping back through the page history, and the key
		// event is still passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			UIHelperUtil.finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
