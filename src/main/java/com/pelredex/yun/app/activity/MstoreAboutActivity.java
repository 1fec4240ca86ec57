/*
 * Shows the about screen: the version label is built from MstoreApplication.APP_CODENAME followed
 * by the suffix 版, and taps on the phone and website rows go to onClick, which either dials a
 * fixed number or opens a fixed web address.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * mStore的关于我们界面 负责： 点击电话图标跳转到拨号界面、点击网站图标跳转到网页界面
 * 
 */
public class MstoreAboutActivity extends BaseActivity {
	private MstoreTitleBar mTitleBar;
	private RelativeLayout phoneLayout;
	private RelativeLayout urlLayout;
	private TextView mVersionsTv;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.phone_layout:
			UIHelperUtil.doCallByTel(this, "4000000000");
			break;
		case R.id.url_layout:
			// ACTION_VIEW on an http Uri lets the system pick an app that can show web pages, and
			// UIHelperUtil starts it.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://store.example/"));
			UIHelperUtil.startActivity(this, intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.mstore_about);
		iniTitleBar();
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		urlLayout = (RelativeLayout) findViewById(R.id.url_layout);
		mVersionsTv = (TextView) findViewById(R.id.versions_tv);
		mVersionsTv.setText(MstoreApplication.APP_CODENAME + "版");
		// onClick switches on the view id, so a tap on any other view reaches the default branch
		// and does nothing.
		phoneLayout.setOnClickListener(this);
		urlLayout.setOnClickListener(this);
	}

	private void iniTitleBar() {
		mTitleBar = (MstoreTitleBar) findViewById(R.id.titlebar);
		// 增加Back按钮
		mTitleBar.addBackTitleBtn(this);
		mTitleBar.setTitle("关于我们", this);
	}
}
