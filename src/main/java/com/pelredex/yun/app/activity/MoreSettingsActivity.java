/*
 * Shows the settings screen and keeps two switches in step: the auto photo switch is saved locally
 * at once, while the show-trends switch is read from the server when a user id is set and written
 * back through TrendsSyncLoadingDialog. The syncingFromServer flag is shared by asynGetData, the
 * trends listener and that dialog, so a checkbox change caused by the server reply is not handled
 * as a user action. Row taps go through onClick, which opens other screens, clears image caches
 * after confirmation, or starts GetVersionThread to compare the installed version code with the
 * server's and offer UpgradeService.
 */
package com.pelredex.yun.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.TrendsBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.app.model.VersionBO;
import com.pelredex.yun.app.service.UpgradeService;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.LoadingDialog;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.loadImage.ImageCache;
import com.pelredex.yun.common.widget.titlebar.MstoreTitleBar;

import java.util.HashMap;

/**
 * 更多设置界面 主要功能有 用户设置，更新功能 ：检测Server端 服务器中是存在最新APK版本 否升级，存在进行升级操作
 */
public class MoreSettingsActivity extends BaseActivity {
	private MstoreTitleBar mTitlebar;
	private RelativeLayout userManagementLayout;
	private RelativeLayout cacheCleanLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout appHelpLayout;
	private RelativeLayout privacyPolicyLayout;
	private RelativeLayout aboutAppLayout;
	private CheckBox autoPhotoCB;
	private CheckBox showTrendsCb;
	private LinearLayout progressLayout;
	private LinearLayout moreSettingsLayout;
	private ImageCache imageCache;
	// 对话框实例对象
	private CustomDialog customDialog;
	/**
	 * Set to true by asynGetData just before it applies the server value and cleared when
	 * TrendsSyncLoadingDialog finishes; while it is true, the trends listener skips the login
	 * redirect and a successful sync shows no message.
	 */
	private boolean syncingFromServer;
	private String flag;

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		setContentView(R.layout.more_settings);
		iniTitleBar();
		userManagementLayout = (RelativeLayout) findViewById(R.id.user_management_layout);
		cacheCleanLayout = (RelativeLayout) findViewById(R.id.cache_clean_layout);
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		appHelpLayout = (RelativeLayout) findViewById(R.id.app_help_layout);
		privacyPolicyLayout = (RelativeLayout) findViewById(R.id.privacy_policy_layout);
		aboutAppLayout = (RelativeLayout) findViewById(R.id.about_app_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		moreSettingsLayout = (LinearLayout) findViewById(R.id.more_settings_layout);
		autoPhotoCB = (CheckBox) findViewById(R.id.auto_photo_cb);
		showTrendsCb = (CheckBox) findViewById(R.id.show_trends_cb);

		// Starts the switch from the in-memory MstoreApplication.isShowPhoto flag; this runs
		// before the listener is attached, so it writes nothing back to preferences.
		if (MstoreApplication.isShowPhoto) {
			autoPhotoCB.setChecked(true);
		} else {
			autoPhotoCB.setChecked(false);
		}

		autoPhotoCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton autoPhotoCB,
					boolean isChecked) {
				// Saves the new state to preferences and mirrors it in the global flag so both
				// agree; listCache is reset to 0 on every change, whichever way the box moved.
				if (autoPhotoCB.isChecked()) {
					SharedPreferencesUtils.putPhoto(MoreSettingsActivity.this,
							true);
					MstoreApplication.isShowPhoto = true;
				} else {
					SharedPreferencesUtils.putPhoto(MoreSettingsActivity.this,
							false);
					MstoreApplication.isShowPhoto = false;
				}
				MstoreApplication.listCache = 0;
			}
		});
		showTrendsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton showTrendsCb,
					boolean isChecked) {
				// Only a user who is held in MstoreApplication.userBo and also marked logged in by
				// preferences can change the setting on the server; the Boolean passed to execute
				// becomes isShowTrends 1 or 0 in the request.
				if (MstoreApplication.userBo != null
						&& SharedPreferencesUtils
								.isLogined(MoreSettingsActivity.this)) {
					if (showTrendsCb.isChecked()) {
						new TrendsSyncLoadingDialog(MoreSettingsActivity.this,
								R.string.loading_data, R.string.loading_fail)
								.execute(true);
					} else {
						new TrendsSyncLoadingDialog(MoreSettingsActivity.this,
								R.string.loading_data, R.string.loading_fail)
								.execute(false);
					}
				} else {
					// For a logged-out user the box is forced back to checked and the login screen
					// opens; during a server sync this is skipped so the value from the reply is
					// kept.
					if (!syncingFromServer) {
						showTrendsCb.setChecked(true);
						Intent intent = new Intent(MoreSettingsActivity.this,
								UserLoginActivity.class);
						UIHelperUtil.startActivity(MoreSettingsActivity.this,
								intent);
					}
				}
			}

		});

		userManagementLayout.setOnClickListener(this);
		cacheCleanLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		appHelpLayout.setOnClickListener(this);
		privacyPolicyLayout.setOnClickListener(this);
		aboutAppLayout.setOnClickListener(this);
		// The server value is fetched only for a positive user id; the progress bar stays visible
		// until the callback in asynGetData hides it.
		if (MstoreApplication.userBo.userId > 0) {
			progressLayout.setVisibility(View.VISIBLE);
			asynGetData();
		}
	}

	private void asynGetData() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Posts the user id to GET_SHOW_TRENDS; the callback then updates the views itself.
		paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
		GalHttpRequest mRequest = GalHttpRequest
				.requestWithURL(this,
						Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, ServerInterEnum.GET_SHOW_TRENDS,
				paramMap, MoreSettingsActivity.this);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String retInput) {
				String s = retInput;
				// Unicode escapes are converted only for a non-empty reply; an empty or unparsable
				// reply gives a null TrendsBO and falls to the error branch.
				if (!TextUtils.isEmpty(retInput)) {
					s = ParamUtil.unicodeToChinese(retInput);
				}
				TrendsBO trendsBo = GsonUtil.getObjectFromGson(s,
						TrendsBO.class);
				if (trendsBo != null && trendsBo.resultId == 1) {
					// Set before setChecked: if the state changes, the listener runs straight away
					// and must see the flag to treat the change as a server sync.
					syncingFromServer = true;
					// A server value of 1 checks the box; any other value, including 0, unchecks
					// it.
					if (trendsBo.isShowTrends == 1) {
						showTrendsCb.setChecked(true);
					} else {
						showTrendsCb.setChecked(false);
					}
					moreSettingsLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					// On failure both the settings list and the progress bar are hidden and an
					// error message is shown.
					moreSettingsLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					UIHelperUtil.showMsg(MoreSettingsActivity.this,
							"网络出错，请重试...");
				}
			}
		});
	}

	/**
	 * 设置TitleBar的相关设置
	 */
	private void iniTitleBar() {
		mTitlebar = (MstoreTitleBar) findViewById(R.id.titlebar);
		mTitlebar.addBackTitleBtn(this);
		mTitlebar.setTitle("更多", this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_layout:
			Intent intent = new Intent(MoreSettingsActivity.this,
					FeedBackActivity.class);
			UIHelperUtil.startActivity(this, intent);
			break;
		case R.id.user_management_layout:
			// Uses the same login test as the trends listener; a user who fails it is sent to the
			// login screen instead of user management.
			if (MstoreApplication.userBo != null
					&& SharedPreferencesUtils
							.isLogined(MoreSettingsActivity.this)) {
				Intent intent_user_manager = new Intent(
						MoreSettingsActivity.this, UserManageActivity.class);
				UIHelperUtil.startActivity(this, intent_user_manager);
			} else {
				Intent intent_user_manager = new Intent(
						MoreSettingsActivity.this, UserLoginActivity.class);
				UIHelperUtil.startActivity(this, intent_user_manager);
			}
			break;
		case R.id.cache_clean_layout:
			// Nothing is cleared until confirm is pressed; it then clears the saved avatar path,
			// the image loader's disk and memory caches and the saved image paths, dismisses the
			// dialog and reports success.
			customDialog = new CustomDialog(MoreSettingsActivity.this,
					R.style.CustomDialog, "提醒!\n\n您确定要清除缓存吗？", null, null, "确定", "取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// 清空用户上传的头像缓存
							SharedPreferencesUtils
									.clearUserBitmapPath(MoreSettingsActivity.this);
							MstoreApplication.imageLoader.clearDiscCache();
							MstoreApplication.imageLoader
									.clearMemoryCache();
							SharedPreferencesUtils
									.clearImagePath(MoreSettingsActivity.this);
							customDialog.dismiss();
							UIHelperUtil.showMsg(MoreSettingsActivity.this,
									"清除缓存成功");
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customDialog.dismiss();
						}
					});
			customDialog.show();
			customDialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.update_layout:
			Toast.makeText(MoreSettingsActivity.this, "正在检测...",
					Toast.LENGTH_LONG).show();
			// Mode 0 is Context.MODE_PRIVATE. The VERSION_SP key is set to true in the file of the
			// same name only when a check is actually started; with no connection only a message
			// is shown.
			SharedPreferences setting = getSharedPreferences(
					ConstantBO.VERSION_SP, 0);
			SharedPreferences.Editor editor = setting.edit();
			if (MstoreApplication.mConnectionDetector.isConnected()) {
				GetVersionThread getversionthread = new GetVersionThread();
				getversionthread.start();
				editor.putBoolean(ConstantBO.VERSION_SP, true);
				editor.commit();
			} else {
				UIHelperUtil.showMsg(this, "无法连接到网络,请检查网络配置。");
			}
			break;
		case R.id.app_help_layout:
			Intent intent_viewpager_guide = new Intent(
					MoreSettingsActivity.this, ViewPagerGuideActivity.class);
			UIHelperUtil.startActivity(this, intent_viewpager_guide);
			break;
		case R.id.privacy_policy_layout:
			Intent intent_privacy_policy = new Intent(
					MoreSettingsActivity.this, PrivacyPolicyActivity.class);
			UIHelperUtil.startActivity(this, intent_privacy_policy);
			break;
		case R.id.about_app_layout:
			Intent intent_mstore_about = new Intent(MoreSettingsActivity.this,
					MstoreAboutActivity.class);
			UIHelperUtil.startActivity(this, intent_mstore_about);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新APK 获取服务器上的更新信息
	 */
	class GetVersionThread extends Thread {
		private CustomDialog customDialog;
		private HashMap<String, Object> paramMap;

		@Override
		public void run() {
			// Gives this background thread a Looper so the dialog and Toasts created below have a
			// message queue; the Looper.loop call at the end then blocks this thread.
			Looper.prepare();
			try {
				// The installed versionCode is stored in the shared static
				// ConstantBO.localVersion, which the comparison below reads.
				ConstantBO.localVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				// The return value is not kept; the request itself goes through the static
				// syncRequestString with an empty parameter map.
				Httprequest.getInstance(MoreSettingsActivity.this);
				paramMap = new HashMap<String, Object>();
				String retJson = Httprequest.syncRequestString(
						ServerInterEnum.GET_VERSIONINFO, paramMap);
				VersionBO versionBo = GsonUtil.getObjectFromGson(
						retJson, VersionBO.class);

				if (versionBo != null && versionBo.resultId == 1) {
					String dialogTitle = getString(R.string.uprade_new1)
							+ versionBo.name + getString(R.string.uprade_new2);
					// versionBo.code must parse as a decimal int; for example, server code "12"
					// against installed 11 shows the upgrade dialog, while "11" shows the
					// latest-version Toast.
					if (Integer.parseInt(versionBo.code) > ConstantBO.localVersion) {
						customDialog = new CustomDialog(
								MoreSettingsActivity.this,
								R.style.CustomDialog, dialogTitle,
								versionBo.desc, null, "是", "否",
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Yes starts UpgradeService and then dismisses the dialog;
										// No only dismisses it.
										Intent service = new Intent(
												MoreSettingsActivity.this,
												UpgradeService.class);
										startService(service);
										customDialog.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										customDialog.dismiss();
									}
								});
						customDialog.show();
						// 对话框关闭后结束本线程的消息循环
						customDialog.setOnDismissListener(CustomDialog.QUIT_LOOPER);
					} else {
						Toast.makeText(MoreSettingsActivity.this, "当前为最新版本",
								Toast.LENGTH_LONG).show();
					}
				} else {
					UIHelperUtil.showMsg(MoreSettingsActivity.this, "目前网络不可用。");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 本线程弹出的Toast也靠这个消息循环显示，所以循环只在对话框关闭时结束
			Looper.loop();
		}
	}

	/**
	 * Sends the chosen show-trends value to DO_SHOW_TRENDS in doInBackground and applies it
	 * locally only when the server reports resultId 1.
	 */
	class TrendsSyncLoadingDialog extends LoadingDialog<Object, TrendsBO> {
		/**
		 * Written in doInBackground from the argument passed to execute, then read in
		 * doStuffWithResult, which needs the value the request sent.
		 */
		private Boolean showTrends;

		public TrendsSyncLoadingDialog(Context context, int title, int message) {
			super(context, title, message);
		}

		@Override
		protected TrendsBO doInBackground(Object... params) {
			showTrends = (Boolean) params[0];
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(UserBO.USERID, MstoreApplication.userBo.userId);
			if (showTrends) {
				paramMap.put("isShowTrends", 1);
			} else {
				paramMap.put("isShowTrends", 0);
			}
			retJson = Httprequest.syncRequestString(
					ServerInterEnum.DO_SHOW_TRENDS, paramMap);
			TrendsBO trendsBo = GsonUtil.getObjectFromGson(retJson,
					TrendsBO.class);
			return trendsBo;
		}

		@Override
		public void doStuffWithResult(TrendsBO result) {
			// On success the value is saved to preferences and to the global flag; a non-null
			// failure shows the server's message, and a null result shows nothing. The sync flag
			// is cleared in every case so later user changes are handled normally.
			if (result != null && result.resultId == 1) {
				SharedPreferencesUtils.putTrends(MoreSettingsActivity.this,
						showTrends);
				MstoreApplication.isShowTrends = showTrends;
				if (!syncingFromServer) {
					UIHelperUtil.showMsg(MoreSettingsActivity.this,
							result.resultMsg);
				}
			} else if (result != null) {
				UIHelperUtil.showMsg(MoreSettingsActivity.this,
						result.resultMsg);
			}
			syncingFromServer = false;
		}
	}
}
