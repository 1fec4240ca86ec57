/*
 * Serializable activity record with share fields, plus a builder that turns a product's attached
 * activity into share text ending with the app download link.
 */
package com.pelredex.yun.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelredex.yun.R;

import java.io.Serializable;

public class ActivityBO extends BaseBO implements Serializable{

	/**
	 * 活动
	 */
	private static final long serialVersionUID = 1L;

	public int id;

	public String title;// 标题

	public String desc;// 描述

	public String startTime;// 开始时间

	public String endTime;// 结束时间

	public String photo;// 活动图片

	public String sharePhoto;// 分享图片链接

	public String shareVedio;// 分享视频链接

	public String shareDesc;// 分享文描

	public String shareTarget;// 分享@对象 多个以逗号分隔

	public int state;// 状态

	public static String shareActivityInfo(Context context, ProductBO productBo) {
		StringBuffer retObj = new StringBuffer();
		retObj.append("我正在使用@掌上便利，发现了");
		if (productBo != null) {
			if (productBo.activityBo != null) {
				if (!TextUtils.isEmpty(productBo.activityBo.shareTarget)) {
					if (productBo.activityBo.shareTarget.contains(",")) {
						// Comma-separated targets become mentions: "a,b" turns into "@a，@b", and a
						// full-width comma follows.
						retObj.append("@"+productBo.activityBo.shareTarget.replaceAll(",", "，@"));
					} else {
						retObj.append("@"+productBo.activityBo.shareTarget);
					}
					retObj.append("，");
				}
				if (!TextUtils.isEmpty(productBo.activityBo.title)) {
					retObj.append("【").append(productBo.activityBo.title).append("】");
				}
				retObj.append(productBo.activityBo.shareDesc);
			}
			// Appended whenever productBo is non-null, even with no activity attached; a null
			// productBo returns only the opening phrase.
			retObj.append("活动,礼品丰厚哦！转发即可参加活动哦！掌上便利安卓版下载地址:").append(
					context.getString(R.string.app_download_url)+"。");
		}
		return retObj.toString();
	}
}
