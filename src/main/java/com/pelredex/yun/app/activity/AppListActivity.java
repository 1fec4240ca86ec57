/*
 * Shows a list of recommended apps. initActivity binds an AppAdapter to the appList field and
 * sends a single asynchronous POST. Its callback adds the returned apps to that same list and
 * notifies the adapter. The progress layout is hidden on every response, and the list is made
 * visible only when the response contains apps.
 */
package com.pelredex.yun.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.R;
import com.pelredex.yun.app.adapter.AppAdapter;
import com.pelredex.yun.app.model.AppBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Description:应用推荐，列表中的下载按钮由AppAdapter处理
 * </p>
 */
public class AppListActivity extends BaseActivity {
	private MstoreTitleBar mTitlebar;
	private ListView appListView;
	private LinearLayout progressLayout;
	/**
	 * The adapter keeps this same list instance, so rows appear by adding to it and notifying;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<AppBO> appList = new ArrayList<AppBO>();
	private AppAdapter appAdapter;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.app_list);
		mTitlebar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitlebar.addBackTitleBtn(this);
		mTitlebar.setTitle("应用推荐", this);
		appListView = (ListView) findViewById(R.id.app_lv);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		appAdapter = new AppAdapter(this, appList);
		appListView.setAdapter(appAdapter);
		asynPostRequestAppList();
	}

	@Override
	public void onClick(View v) {
	}

	private void asynPostRequestAppList() {
		GalHttpRequest mRequest = GalHttpRequest.requestWithURL(this, Httprequest.BASE_REQUEST_URL);
		// The request sends no parameters of its own; only the interface GET_APPLIST is chosen.
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_APPLIST, new HashMap<String, Object>(), this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String returnChars) {
				if (!TextUtils.isEmpty(returnChars)) {
					// Unicode escapes in the response are turned into Chinese text before Gson
					// parses it; empty responses are passed on unchanged.
					returnChars = ParamUtil.unicodeToChinese(returnChars);
				}
				AppBO appBo = GsonUtil.getObjectFromGson(returnChars, AppBO.class);
				progressLayout.setVisibility(View.GONE);
				// There are three outcomes: parsed with resultId 1 and a non-empty data list fills
				// the list; an unparseable response (null) shows the server error message; any
				// other parsed response, e.g. resultId 1 with an empty list, shows "暂无数据...".
				if (appBo != null && appBo.resultId == 1 && appBo.data.size() > 0) {
					appList.addAll(appBo.data);
					appAdapter.notifyDataSetChanged();
					appListView.setVisibility(View.VISIBLE);
				} else if (appBo == null) {
					UIHelperUtil.showServerErrorMsg(AppListActivity.this);
				} else {
					UIHelperUtil.showMsg(AppListActivity.this, "暂无数据...");
				}
			}
		});
	}
}
