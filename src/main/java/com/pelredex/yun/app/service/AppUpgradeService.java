/*
 * Downloads an app package on the IntentService worker thread, shows progress in the notification
 * bar, then opens the system installer on the saved file. onHandleIntent reads an AppBO and builds
 * the file name from its name and version, and download does the transfer, calling notify at each
 * status change. Subclasses reuse download with their own arguments. notificationManager is set at
 * the start of download and notify posts through it, so notify depends on download running first.
 */
package com.pelredex.yun.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pelredex.yun.R;
import com.pelredex.yun.app.model.AppBO;
import com.pelredex.yun.app.model.ConstantBO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推荐应用下载服务：下载intent中"appBo"的appUrl到ConstantBO.downloadDir，通知栏显示进度，
 * 下载完成后打开系统安装界面。多个下载依次排队进行。
 */
public class AppUpgradeService extends IntentService {

	private static final String CHANNEL_ID = "download";
	private NotificationManager notificationManager;

	public AppUpgradeService() {
		super("AppUpgradeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppBO appBo = (AppBO) intent.getSerializableExtra("appBo");
		// Example: name "Shop" and version "1.2" give "Shop_1.2.apk".
		download(appBo.appUrl, appBo.appName + "_" + appBo.appVersion + ".apk", appBo.appName);
	}

	/** 下载url到下载目录下的fileName，title为通知标题；成功后启动安装 */
	protected void download(String url, String fileName, String title) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
		// The same file name gives the same id, so every update of one download replaces a single
		// notification.
		int notifyId = fileName.hashCode();
		File dir = new File(Environment.getExternalStorageDirectory(), ConstantBO.downloadDir);
		dir.mkdirs();
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			notify(notifyId, title, "正在下载", 0);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// getContentLength is -1 when the server sends no length; percent then stays 0 and no
			// progress update is posted before completion.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0, shown = 0;
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				done += n;
				// 每增加5%才刷新一次通知
				int percent = total > 0 ? done * 100 / total : 0;
				// Example: with a total of 1000 bytes, updates post at 5%, 10% and so on; a jump
				// from 3% to 12% posts 12%, and the next update needs 17%.
				if (percent >= shown + 5) {
					shown = percent;
					notify(notifyId, title, "已下载" + percent + "%", percent);
				}
			}
			out.close();
			in.close();
			notify(notifyId, title, "下载完成", 100);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			// Any exception removes the partly written file before the failure notice is posted.
			file.delete();
			notify(notifyId, title, "下载失败", -1);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 进度通知，percent为-1时不显示进度条 */
	private void notify(int id, String title, String text, int percent) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.icon_yunpos).setContentTitle(title).setContentText(text);
		// Only values from 0 to 99 get a progress bar and an ongoing notification; 100 and -1 post
		// plain text notices the user can clear.
		if (percent >= 0 && percent < 100) {
			builder.setProgress(100, percent, false).setOngoing(true);
		}
		notificationManager.notify(id, builder.build());
	}
}
