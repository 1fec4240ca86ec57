/*
 * Left sliding-menu fragment whose rows open app pages or run an update check. onCreateView
 * inflates menu_left, and initWidget makes this fragment the listener of every row; onClick then
 * switches on the row id. The update row starts GetVersionThread when online. That thread fetches
 * version info synchronously, compares it with the installed versionCode and may offer a dialog
 * that starts UpgradeService. The host activity is added to ActivityStackManager once created and
 * passed to its finishActivity on destroy.
 */
package com.pelredex.yun.common.widget.slidingmenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.activity.AppListActivity;
import com.pelredex.yun.app.activity.FeedBackActivity;
import com.pelredex.yun.app.activity.MstoreAboutActivity;
import com.pelredex.yun.app.activity.PrivacyPolicyActivity;
import com.pelredex.yun.app.activity.ShareAppActivity;
import com.pelredex.yun.app.activity.ViewPagerGuideActivity;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.VersionBO;
import com.pelredex.yun.app.service.UpgradeService;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.ActivityStackManager;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;

import java.util.HashMap;

public class LeftFragment extends Fragment implements View.OnClickListener {

	private LinearLayout appRecLayout; // 推荐应用
	private LinearLayout shareusLayout; // 分享好友
	private LinearLayout recommendLayout; // 插入广告
	private LinearLayout upgradeLayout; // 检查更新
	private LinearLayout userguideLayout; // 用户向导
	private LinearLayout feedbackLayout; // 问题反馈
	private LinearLayout privacyLayout;// 隐私政策
	private LinearLayout aboutusLayout; // 关于应用

	private MstoreApplication mApp;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.menu_left, null);
		initWidget(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The same activity is handed to finishActivity in onDestroy, so these two calls form a
		// pair.
		ActivityStackManager.getAppManager().addActivity(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getAppManager().finishActivity(getActivity());
	}

	/**
	 * recommend_layout is wired like the others, but onClick has no case for it, so its clicks
	 * reach the default branch and do nothing.
	 */
	private void initWidget(View view) {
		appRecLayout = (LinearLayout) view.findViewById(R.id.app_rec_layout);
		shareusLayout = (LinearLayout) view.findViewById(R.id.shareus_layout);
		recommendLayout = (LinearLayout) view
				.findViewById(R.id.recommend_layout);

		upgradeLayout = (LinearLayout) view.findViewById(R.id.upgrade_layout);// 升级
		userguideLayout = (LinearLayout) view
				.findViewById(R.id.userguide_layout);
		feedbackLayout = (LinearLayout) view.findViewById(R.id.feedback_layout);
		privacyLayout = (LinearLayout) view.findViewById(R.id.privacy_layout);
		aboutusLayout = (LinearLayout) view.findViewById(R.id.aboutus_layout);
		appRecLayout.setOnClickListener(this);
		shareusLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		upgradeLayout.setOnClickListener(this);
		userguideLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		aboutusLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_rec_layout: {
			Intent intent = new Intent(getActivity(), AppListActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.shareus_layout: {
			Intent intent = new Intent(getActivity(), ShareAppActivity.class);
			// The share text places the download URL from the app_download_url string resource
			// between the fixed message parts.
			intent.putExtra(
					"mContent",
					"我正在使用@掌上便利，下载地址:"
							+ getActivity().getString(R.string.app_download_url)
							+ "。宅居在家也能逛街购物、享美食。碉堡了哦，你也来试试吧！");
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.upgrade_layout: {
			Toast.makeText(getActivity(), "正在检测...", Toast.LENGTH_LONG).show();
			// Mode 0 is MODE_PRIVATE. The same VERSION_SP string serves as both the preferences
			// file name and the boolean key.
			SharedPreferences setting = getActivity()
					.getSharedPreferences(ConstantBO.VERSION_SP, 0);
			SharedPreferences.Editor editor = setting.edit();
			// 如果处于联网状态，则提示进行版本更新提示
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				// The network and package lookups run on this separate thread instead of the UI
				// thread.
				GetVersionThread getVersionThread = new GetVersionThread();
				getVersionThread.start();
				// The flag is written only when a check is actually started; an offline click
				// shows the message and changes nothing.
				editor.putBoolean(ConstantBO.VERSION_SP, true);
				editor.commit();
			} else {
				UIHelperUtil.showMsg(getActivity(), "无法连接到网络,请检查网络配置。");
			}
			break;
		}
		case R.id.userguide_layout: {
			Intent intent = new Intent(getActivity(),
					ViewPagerGuideActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.feedback_layout: {
			Intent intent = new Intent(getActivity(), FeedBackActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.privacy_layout: {
			Intent intent = new Intent(getActivity(),
					PrivacyPolicyActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		case R.id.aboutus_layout: {
			Intent intent = new Intent(getActivity(), MstoreAboutActivity.class);
			UIHelperUtil.startActivity(getActivity(), intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A new instance is created and started on each click of the update row.
	 */
	class GetVersionThread extends Thread {
		private CustomDialog customDialog;
		private HashMap<String, Object> paramMap;

		@Override
		public void run() {
			// A Looper gives this thread a message queue, which the Toast and the dialog need when
			// they are created off the main thread.
			Looper.prepare();

			PackageManager manager;
			try {
				manager = getActivity().getPackageManager();
				// The installed versionCode goes into the shared ConstantBO.localVersion field for
				// the comparison below.
				ConstantBO.localVersion = manager.getPackageInfo(
						getActivity().getPackageName(), 0).versionCode;
				// The returned instance is not kept. The call only has to come before
				// syncRequestString, which is called statically.
				Httprequest.getInstance(getActivity());
				paramMap = new HashMap<String, Object>();
				// Blocks this thread until the server answers; the parameter map is sent empty.
				String retJson = Httprequest.syncRequestString(
						ServerInterEnum.GET_VERSIONINFO, paramMap);
				VersionBO versionBo = GsonUtil.getObjectFromGson(
						retJson, VersionBO.class);
				// 请求期间已离开该界面（fragment已分离）时不再提示
				if (getActivity() == null) {
					// Returning here skips Looper.loop, so the thread ends at once.
					return;
				}
				// resultId 1 marks a good reply. A null parse result or any other id shows the
				// network message instead.
				if (versionBo != null && versionBo.resultId == 1) {
					String dialogTitle = getString(R.string.uprade_new1)
							+ versionBo.name + getString(R.string.uprade_new2);
					// code is parsed from a string. For example, a server code "12" against local
					// 11 offers the upgrade, while an equal or lower code shows the up-to-date
					// toast. A non-numeric code throws NumberFormatException, which the catch
					// below does not handle.
					if (Integer.parseInt(versionBo.code) > ConstantBO.localVersion) {
						// customDialog is a field so that both anonymous listeners can dismiss it.
						// The yes button also starts UpgradeService.
						customDialog = new CustomDialog(getActivity(),
								R.style.CustomDialog, dialogTitle,
								versionBo.desc, null, "是", "否",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent service = new Intent(
												getActivity(),
												UpgradeService.class);
										getActivity().startService(service);
										customDialog.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										customDialog.dismiss();
									}
								});
						customDialog.show();
					} else {
						Toast.makeText(getActivity(), "当前为最新版本",
								Toast.LENGTH_LONG).show();
					}
				} else {
					UIHelperUtil.showMsg(getActivity(), "目前网络不可用。");
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Only a failed package lookup is caught. It is printed, and the thread then still
				// enters Looper.loop.
				e.printStackTrace();
			}

			// loop keeps the thread alive to deliver the Toast and dialog messages, so run does
			// not return here.
			Looper.loop();
		}
	}
}
