/*
 * Main screen: hosts a content fragment with a right-hand sliding menu whose canvas grows while it
 * opens. On create it also starts a background thread that decodes three logos into
 * application-wide fields, caches a splash image when storage allows, and checks the server
 * version, showing an update dialog from that thread when the server's code is higher. Back and
 * menu keys are handled here, reaching into the content fragment's public fields to leave its
 * search state or close its popup, and a second back press within two seconds exits the app.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ConstantBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UrlBO;
import com.pelredex.yun.app.model.UserBO;
import com.pelredex.yun.app.model.VersionBO;
import com.pelredex.yun.app.service.UpgradeService;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.ActivityStackManager;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ImageViewUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.pelredex.yun.common.widget.dialog.CustomDialog;
import com.pelredex.yun.common.widget.slidingmenu.CenterFragment;
import com.pelredex.yun.common.widget.slidingmenu.LeftFragment;
import com.pelredex.yun.common.widget.slidingmenu.RightFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HomeActivity extends SlidingFragmentActivity {

	public static final String TAG = HomeActivity.class.getSimpleName();

	private LeftFragment leftFragment;
	private CenterFragment centerFragment;
	private RightFragment rightFragment;

	public long exitTime = 0;

	public boolean isOpenRight = true;
	public boolean isOpenLeft = false;
	public boolean OpenRight = true;
	private SlidingMenu sm;
	private SlidingMenu.CanvasTransformer mTransformer;
	private UrlBO urlBo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns on the analytics agent's error reporting; onResume and onPause below report
		// session time to the same agent.
		MobclickAgent.onError(this);
		// Registered so that AppExit on back can finish every tracked activity; removed again in
		// onDestroy.
		ActivityStackManager.getAppManager().addActivity(this);
		// Must run before sm.setBehindCanvasTransformer below, which would otherwise receive a
		// null mTransformer.
		initAnimation();
		setBehindContentView(R.layout.menu_frame);
		// On a fresh start the menu fragment is created; after recreation the fragment manager has
		// already restored it, so it is only looked up by its container id.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			rightFragment = new RightFragment();
			t.replace(R.id.menu_frame, rightFragment);
			t.commit();
		} else {
			rightFragment = (RightFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		
		sm = getSlidingMenu();
		// 设置右菜单阴影图;
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadowright);

		// 设置滑动菜单视图的宽度;
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Scale 0 keeps the menu still while the content slides over it.
		sm.setBehindScrollScale(0f);
		sm.setBehindCanvasTransformer(mTransformer);
		
		// Only a right-hand menu is used; full-screen touch mode lets a swipe anywhere on the
		// content open it.
		this.getSlidingMenu().setMode(SlidingMenu.RIGHT);
		this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setSlidingActionBarEnabled(false);

		setContentView(R.layout.content_frame);
		centerFragment = new CenterFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, centerFragment).commit();
		
		//load图片
		loadThread.start();
		
	}

	/**
	 * The Runnable passed in has an empty body; the subclass's run calls super.run, which runs it,
	 * and then does all the work itself. Being a field, the thread is built with the activity, and
	 * a Thread can be started only once.
	 */
	private	Thread loadThread = new Thread(new Runnable(){

		@Override
		public void run() {
			
		}}){
		
		private HashMap<String, Object> paramMap;
		private CustomDialog customDialog;

		@Override
		public void run() {
			super.run();
			// A Looper is prepared on this thread so the update dialog can be built and shown from
			// it; Looper.loop() at the end keeps the thread alive to serve it until it is dismissed.
			Looper.prepare();
			// Logos are decoded once here and kept in static application fields for use elsewhere.
			MstoreApplication.bld_logo = BitmapFactory.decodeResource(getResources(), R.drawable.bld_logo);
			MstoreApplication.cyd_logo = BitmapFactory.decodeResource(getResources(), R.drawable.cyd_logo);
			MstoreApplication.ypd_logo = BitmapFactory.decodeResource(getResources(), R.drawable.ypd_logo);
			
			
			// The splash image is fetched only when external storage is mounted; the saved file
			// name is stored in shared preferences.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				paramMap = new HashMap<String, Object>();
				String splashJson = Httprequest.syncRequestString(ServerInterEnum.GET_SPLASHIM, paramMap);
				urlBo = GsonUtil.getObjectFromGson(splashJson, UrlBO.class);
				// resultId 1 marks a successful reply; any other value, or a null result from
				// parsing, skips the download.
				if (urlBo != null && urlBo.resultId == 1) {
					Bitmap bitmap = ImageViewUtil.getImage(urlBo.url);
					if (bitmap != null) {
						String fileName = ImageViewUtil.saveMyBitmap("imageDownload", bitmap);
						SharedPreferencesUtils.putImagePath(HomeActivity.this, fileName);
					}
				}
			}
		
			
			try {
				// The installed versionCode is kept in ConstantBO. The server's code string is
				// parsed as an integer and compared with it: server "12" against local 11 shows
				// the dialog, while an equal or lower code shows nothing. A non-numeric code
				// throws NumberFormatException, which this catch does not cover.
				ConstantBO.localVersion = HomeActivity.this.getPackageManager().getPackageInfo(HomeActivity.this.getPackageName(), 0).versionCode;
				Httprequest.getInstance(HomeActivity.this);
				paramMap = new HashMap<String, Object>();
				String retJson = Httprequest.syncRequestString(ServerInterEnum.GET_VERSIONINFO, paramMap);
				VersionBO versionBo = GsonUtil.getObjectFromGson(retJson, VersionBO.class);
				if (versionBo != null && versionBo.resultId == 1) {
					String dialogTitle = getString(R.string.uprade_new1) + versionBo.name + getString(R.string.uprade_new2);
					if (Integer.parseInt(versionBo.code) > ConstantBO.localVersion) {
						// Yes starts UpgradeService and No only closes; both dismiss, which fires
						// the dismiss listener set below.
						customDialog = new CustomDialog(HomeActivity.this, R.style.CustomDialog, dialogTitle, versionBo.desc, null, "是", "否", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//开启更新服务UpgradeService
								Intent updateIntent =new Intent(HomeActivity.this,UpgradeService.class);
								startService(updateIntent);

								customDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
						customDialog.show();
						customDialog.setCanceledOnTouchOutside(true);
						// 对话框关闭后结束本线程的消息循环
						customDialog.setOnDismissListener(CustomDialog.QUIT_LOOPER);
						
					}					
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 没有对话框要服务时，消息循环即结束
			if (customDialog == null) {
				// With no dialog the looper is told to quit first, so the loop below returns at
				// once and the thread ends.
				Looper.myLooper().quit();
			}
			// With a dialog shown, this blocks until the dismiss listener quits the loop.
			Looper.loop();
		}
		
					
	};

	    /**
	     * Repeats the version check of loadThread without the logo and splash steps; the same
	     * looper rules apply.
	     */
	    class GetVersionThread extends Thread {
		private HashMap<String, Object> paramMap;
		private CustomDialog customDialog;

		@Override
		public void run() {

			Looper.prepare();

			try {
				ConstantBO.localVersion = HomeActivity.this.getPackageManager().getPackageInfo(HomeActivity.this.getPackageName(), 0).versionCode;
				Httprequest.getInstance(HomeActivity.this);
				paramMap = new HashMap<String, Object>();
				String retJson = Httprequest.syncRequestString(ServerInterEnum.GET_VERSIONINFO, paramMap);
				VersionBO versionBo = GsonUtil.getObjectFromGson(retJson, VersionBO.class);
				if (versionBo != null && versionBo.resultId == 1) {
					String dialogTitle = getString(R.string.uprade_new1) + versionBo.name + getString(R.string.uprade_new2);
					if (Integer.parseInt(versionBo.code) > ConstantBO.localVersion) {
						customDialog = new CustomDialog(HomeActivity.this, R.style.CustomDialog, dialogTitle, versionBo.desc, null, "是", "否", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//开启更新服务UpgradeService
								Intent updateIntent =new Intent(HomeActivity.this,UpgradeService.class);
								startService(updateIntent);

								customDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customDialog.dismiss();
							}
						});
						customDialog.show();
						customDialog.setCanceledOnTouchOutside(true);
						// 对话框关闭后结束本线程的消息循环
						customDialog.setOnDismissListener(CustomDialog.QUIT_LOOPER);
						
					}					
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// 没有对话框要服务时，消息循环即结束
			if (customDialog == null) {
				Looper.myLooper().quit();
			}
			Looper.loop();
		}

	}

	private void initAnimation() {
		mTransformer = new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scale grows linearly from 0.75 when closed to 1.0 when fully open, around the
				// canvas centre; percentOpen 0.5 gives 0.875.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Three cases, checked in order: an open menu gets the default handling, a search in
			// the content fragment is cancelled, and otherwise the double-press exit applies.
			if (sm.isMenuShowing()) {
				return super.onKeyDown(keyCode, event);
			} else if (centerFragment.isFlag == 1) {
				// isFlag 1 is treated as search mode: the search box is cleared and hidden, the
				// category bar and centre button come back, and paging restarts at 1.
				centerFragment.isSearch = false;
				centerFragment.isFlag = 0;
				centerFragment.searchEt.setText("");
				centerFragment.categoryLayout.setVisibility(View.VISIBLE);
				centerFragment.searchEt.setVisibility(View.GONE);
				centerFragment.centerBtn.setVisibility(View.VISIBLE);
				centerFragment.cancelBtn.setVisibility(View.GONE);
				// 隐藏软键盘
				UIHelperUtil.hideSoftInput(centerFragment.cancelBtn);
				centerFragment.page = 1;
				// When isCancel is set, the store list is requested again with progress shown and
				// the list and network-error views hidden; the flag is then cleared.
				if (centerFragment.isCancel) {
					centerFragment.progressLayout.setVisibility(View.VISIBLE);
					centerFragment.locationLayout.setVisibility(View.VISIBLE);
					centerFragment.actualListView.setVisibility(View.GONE);
					centerFragment.networkLayout.setVisibility(View.GONE);
					centerFragment.asynRequestDimeStore();
					centerFragment.isCancel = false;
				}
				return true;
			} else {
				// exitTime starts at 0, so the first press always shows the hint. A second press
				// within 2000 ms exits: presses 1500 ms apart exit, while presses 2500 ms apart
				// only reset the timer.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					UIHelperUtil.showMsg(getApplicationContext(), "再按一次退出掌上便利");
					exitTime = System.currentTimeMillis();
				} else {
					// Unless the user chose to be remembered, the stored user data under
					// UserBO.TAG is wiped before leaving.
					if (!SharedPreferencesUtils.isRemember(this)) {
						SharedPreferences userLocationData = getSharedPreferences(UserBO.TAG, 0);
						SharedPreferences.Editor editor = userLocationData.edit();
						editor.clear();
						editor.commit();
					}
					// All tracked activities are finished, and then the process is ended outright.
					ActivityStackManager.getAppManager().AppExit(this);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The content fragment's popup is closed and its arrow icon reset before the menu is
			// toggled.
			if (centerFragment.popupWindow != null) {
				centerFragment.arrow = false;
				centerFragment.popupWindow.dismiss();
				centerFragment.arrowsIv.setBackgroundResource(R.drawable.down);

			}
			toggle();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from the stack it joined in onCreate.
		ActivityStackManager.getAppManager().finishActivity(this);
	}

}
