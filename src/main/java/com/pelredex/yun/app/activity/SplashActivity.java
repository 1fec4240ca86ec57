/*
 * Shows a splash image that fades from half to full opacity over three seconds and then hands off
 * to HomeActivity. The image comes from a file path kept in SharedPreferences, with a bundled
 * drawable used otherwise. A background thread decodes three bundled logos into static
 * MstoreApplication fields. That thread also asks the server for a splash image URL, downloads the
 * image and saves it when external storage is mounted. It then stores the saved file's path, which
 * is the same preference initActivity reads.
 */
package com.pelredex.yun.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.location.BDLocationListener;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UrlBO;
import com.pelredex.yun.common.base.BaseActivity;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ImageViewUtil;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.util.UIHelperUtil;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {

	/**
	 * 闪屏图片
	 */
	private ImageView splash_bg_layout;

	/**
	 * 闪屏图片URL BO
	 */
	private UrlBO urlBo;

	/**
	 * 百度地图定位监听
	 */
	public BDLocationListener myListener;

	public static final String TAG = SplashActivity.class.getSimpleName();
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		View view = View.inflate(this, R.layout.splash_layout, null);
		setContentView(view);
		// 闪屏图片
		splash_bg_layout = (ImageView) findViewById(R.id.splash_bg_layout);
		// The path read here is the one the download thread writes after saving a fetched splash
		// image.
		String imagePath = SharedPreferencesUtils.getImagePath(this);
		// A stored path whose file can no longer be decoded falls back to the default background.
		if (!TextUtils.isEmpty(imagePath)) {
			Bitmap bitmap = ImageViewUtil.getDiskBitmap(imagePath);
			if (bitmap != null) {
				splash_bg_layout.setImageBitmap(bitmap);
			} else {
				splash_bg_layout.setBackgroundResource(R.drawable.campus_loading_bg);
			}
		} else {
			// This fallback background is used when no path has been stored.
			splash_bg_layout.setBackgroundResource(R.drawable.campus_loading_bg);
		}
		// 应用程序启动页渐变动画
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		// The 3000 ms fade also sets the splash delay, because navigation happens only when it
		// ends.
		aa.setDuration(3000);
		splash_bg_layout.startAnimation(aa);
		// 动画监听
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end of the fade is the sole exit path from this screen.
				Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
				UIHelperUtil.startAndFinishActivity(SplashActivity.this, intent);
			}
		});
	}

	/**
	 * Decodes the three logos before any network work, so they are set even when storage is
	 * unmounted or the request fails.
	 */
	private Thread downImageThread = new Thread() {
		@Override
		public void run() {
			super.run();

			// 解码内置图标
			MstoreApplication.bld_logo = BitmapFactory.decodeResource(SplashActivity.this.getResources(), R.drawable.bld_logo);
			MstoreApplication.cyd_logo = BitmapFactory.decodeResource(SplashActivity.this.getResources(), R.drawable.cyd_logo);
			MstoreApplication.ypd_logo = BitmapFactory.decodeResource(SplashActivity.this.getResources(), R.drawable.ypd_logo);

			// 下载闪屏图片
			String state = Environment.getExternalStorageState();
			// 判断SD卡是否已挂载
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// Replaces paramMap with an empty map for the splash-image request.
				paramMap = new HashMap<>();
				String retJson = Httprequest.syncRequestString(
						ServerInterEnum.GET_SPLASHIM, paramMap);
				// 将服务器返回的JSON数据转为UrlBO对象
				// The parsed result may be null, so the null check below guards the field access.
				urlBo = GsonUtil.getObjectFromGson(retJson, UrlBO.class);
				// Only a non-null reply whose resultId is exactly 1 leads to a download. A reply
				// of 0 or one that fails to parse keeps the current stored path.
				if (null != urlBo && 1 == urlBo.resultId) {
					// 开始下载闪屏图片
					Bitmap bitmap = ImageViewUtil.getImage(urlBo.url);
					// If the download returns null, the previous preference value is left
					// untouched.
					if (bitmap != null) {
						SharedPreferencesUtils.putImagePath(SplashActivity.this,
								ImageViewUtil.saveMyBitmap("imageDownload", bitmap));
					}
				}
			}
		};
	};

	/**
	 * Left empty, so clicks routed here have no effect.
	 */
	@Override
	public void onClick(View v) {

	}

}
