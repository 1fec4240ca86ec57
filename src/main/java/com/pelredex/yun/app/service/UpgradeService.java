/*
 * Downloads this app's update through the inherited download, naming the file after the last path
 * segment of the URL and using the app name as the notification title.
 */
package com.pelredex.yun.app.service;

import android.content.Intent;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ConstantBO;

/**
 * 本应用的升级服务：下载ConstantBO.UPGRADE_HTTPURL的新版本apk并打开安装界面。
 */
public class UpgradeService extends AppUpgradeService {

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = ConstantBO.UPGRADE_HTTPURL;
		download(url, url.substring(url.lastIndexOf('/') + 1), getString(R.string.app_name));
	}
}
