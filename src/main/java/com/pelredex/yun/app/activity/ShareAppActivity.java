/*
 * Shares text that the user can edit. The share button builds a ShareSdkDialog with four click
 * listeners: SMS opens the messaging app with the text as sms_body, and the other three use
 * ChooserListener to hand the text to the system share chooser. Each listener reads the text at
 * click time, so edits made before tapping are included, and dismisses the dialog after launching.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelredex.yun.R;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.widget.dialog.ShareSdkDialog;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

/**
 * <p>
 * Description:分享应用：分享intent中"mContent"的文字（可修改）。短信打开系统短信；
 * 微信、新浪微博、腾讯微博没有SDK，交给系统的分享选择框
 * </p>
 */
public class ShareAppActivity extends BaseActivity {
	private MstoreTitleBar mTitlebar;
	private EditText contentEt;
	private ShareSdkDialog shareDialog;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.share_app);
		mTitlebar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitlebar.addBackTitleBtn(this);
		mTitlebar.setTitle("分享应用", this);
		contentEt = (EditText) findViewById(R.id.share_content_et);
		contentEt.setText(getIntent().getStringExtra("mContent"));
		findViewById(R.id.share_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			// The listeners are passed in the order WeChat, SMS, Sina Weibo, Tencent Weibo.
			shareDialog = new ShareSdkDialog(this, R.style.CustomDialog, new ChooserListener("微信"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "smsto:" with no number opens a new message that has no recipient filled in.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", contentEt.getText().toString());
					startActivity(intent);
					shareDialog.dismiss();
				}
			}, new ChooserListener("新浪微博"), new ChooserListener("腾讯微博"));
			shareDialog.show();
			// Tapping outside the dialog closes it without sharing.
			shareDialog.setCanceledOnTouchOutside(true);
			break;
		default:
			break;
		}
	}

	/** 把文字交给系统的分享选择框 */
	class ChooserListener implements View.OnClickListener {
		/**
		 * Used only in the chooser title, e.g. "分享到微信"; it does not choose which app receives the
		 * text.
		 */
		private String target;

		ChooserListener(String target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, contentEt.getText().toString());
			startActivity(Intent.createChooser(intent, "分享到" + target));
			shareDialog.dismiss();
		}
	}
}
