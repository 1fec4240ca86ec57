/*
 * Common base for screens. onCreate registers the activity with ActivityStackManager and then
 * calls the subclass's initActivity, so subclasses build their views there instead of overriding
 * onCreate. Resume and pause are reported to MobclickAgent, and onDestroy drops the activity from
 * the stack. doGetSessionKey refreshes the session key of the shared MstoreApplication.userBo off
 * the main thread.
 */
package com.pelredex.yun.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.ActivityStackManager;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 所有普通页面的抽象基类：页面在initActivity中初始化，点击事件由子类的onClick处理。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/** 请求参数，子类按需赋为HashMap&lt;String,String&gt;或HashMap&lt;String,Object&gt; */
	@SuppressWarnings("rawtypes")
	protected HashMap paramMap;
	/** 最近一次请求返回的内容 */
	protected String retJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// 添加Activity到堆栈
		ActivityStackManager.getAppManager().addActivity(this);
		initActivity(savedInstanceState);
	}

	/**
	 * 初始化每个页面的一些成员变量和基本功能函数
	 */
	protected abstract void initActivity(Bundle savedInstanceState);

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 结束单个Activity，释放内在
		ActivityStackManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * 异步获取用户的访问权限：用用户名和密码请求sessionKey，存入内存中的用户和配置文件。
	 */
	public void doGetSessionKey(final HashMap<String, Object> keyMap) {
		// The caller's map is copied, so later changes made by the caller do not reach the request
		// on the worker thread.
		final HashMap<String, Object> map = new HashMap<String, Object>(keyMap);
		new Thread() {
			@Override
			public void run() {
				String json = Httprequest.syncRequestString(ServerInterEnum.DO_GETSESSIONKEY, map);
				UserBO keyBo = GsonUtil.getObjectFromGson(json, UserBO.class);
				// The user and the stored key change only for resultId 1 with a non-empty key; a
				// null, unparsable or failed reply leaves both unchanged.
				if (keyBo != null && keyBo.resultId == 1 && !TextUtils.isEmpty(keyBo.seesionKey)) {
					MstoreApplication.userBo.seesionKey = keyBo.seesionKey;
					SharedPreferencesUtils.putUserSessionKey(getApplicationContext(), MstoreApplication.userBo);
				}
			}
		}.start();
	}
}
