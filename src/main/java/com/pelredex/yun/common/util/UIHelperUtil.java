/*
 * Collects small UI helpers that screens call directly. These cover toasts, activity launches that
 * may also close the current page through ActivityStackManager, hiding the keyboard, and fixing
 * list and grid heights so they can sit inside a scrolling layout. It also clips bitmaps to
 * rounded corners and measures and formats the distance from the app's current position. Finally,
 * it maps a row position onto one of the fixed drawable arrays by cycling through it.
 */
package com.pelredex.yun.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.R;

/**
 * 界面辅助：提示、页面跳转、键盘、列表高度、图片圆角、距离显示和按位置取颜色。
 */
public class UIHelperUtil {
	/** 标签颜色，按行位置循环 */
	private static final int[] LABEL_COLORS = { R.drawable.pick_label_1, R.drawable.pick_label_2, R.drawable.pick_label_3,
			R.drawable.pick_label_4 };
	/** 数量角标颜色，按行位置循环 */
	private static final int[] BADGE_COLORS = { R.drawable.pick_badge_1, R.drawable.pick_badge_2, R.drawable.pick_badge_3 };
	/** 店铺图标：百货店、餐饮店、药店，按行位置循环 */
	private static final int[] STORE_LOGOS = { R.drawable.bld_logo, R.drawable.cyd_logo, R.drawable.ypd_logo };

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 服务器无返回或返回失败时的提示 */
	public static void showServerErrorMsg(Context context) {
		showMsg(context, "服务器繁忙，请稍后再试");
	}

	public static void startActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	/** 打开新页面并关闭当前页面 */
	public static void startAndFinishActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// The new activity is started before the current one is finished and taken off the stack.
		finishActivity(activity);
	}

	/** 关闭页面并移出页面堆栈 */
	public static void finishActivity(Activity activity) {
		ActivityStackManager.getAppManager().finishActivity(activity);
	}

	/** 打开指定页面，isFinish为true时同时关闭当前页面 */
	public static void showActivity(Activity activity, Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(activity, cls);
		if (isFinish) {
			startAndFinishActivity(activity, intent);
		} else {
			startActivity(activity, intent);
		}
	}

	/** 用该控件所在窗口隐藏软键盘 */
	public static void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the given view, so any view in the same window will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 跳转到拨号界面 */
	public static void doCallByTel(Activity activity, String tel) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/** 按所有行的高度和分隔线设置ListView的高度（用于嵌在滚动布局中的列表） */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh by the adapter and measured with unspecified width and height,
		// which gives its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 50 px with a 1 px divider give 152, and an
		// empty adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** 按行数设置GridView的高度 */
	public static void setListViewHeightChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		// Ceiling division: 7 items in 3 columns give 3 rows. A column count below 1 is treated as
		// 1.
		int rows = (adapter.getCount() + columns - 1) / columns;
		int totalHeight = 0;
		// Only the first item of each row is measured and taken as that row's height; with 3
		// columns and 7 items, items 0, 3 and 6 are measured.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0);
		gridView.setLayoutParams(params);
	}

	/** 圆角图片，传入null时返回null */
	public static Bitmap getRoundCornerImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the shorter side, so a 40 by 40 image gets a radius of
		// 5.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which leaves
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 距离（米）的显示：1000米以内为整数米如 "152m"，以上为一位小数的公里如 "1.5km" */
	public static String getDistanceStr(double distance) {
		if (distance < 1000) {
			// Below 1000 the metres are truncated, so 152.7 shows as 152m, while 1540 shows as
			// 1.5km.
			return (int) distance + "m";
		}
		return String.format("%.1fkm", distance / 1000);
	}

	/** 当前位置（MstoreApplication.CURRENT_LAT/LNG）到指定经纬度的距离，单位米 */
	public static double getRangeByLngAndLat(double lng, double lat) {
		double radLat1 = Math.toRadians(MstoreApplication.CURRENT_LAT);
		double radLat2 = Math.toRadians(lat);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(MstoreApplication.CURRENT_LNG) - Math.toRadians(lng);
		// Haversine formula: s is the central angle in radians between the two points, which is
		// then scaled by Earth's equatorial radius in metres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/** 标签背景，颜色只取决于行位置 */
	public static int setYunposColor(int position) {
		// Wraps the position through the array: position 5 with four colours gives index 1.
		return LABEL_COLORS[Math.abs(position) % LABEL_COLORS.length];
	}

	/** 数量角标背景，颜色只取决于行位置 */
	public static int setOrderNumColor(int position) {
		return BADGE_COLORS[Math.abs(position) % BADGE_COLORS.length];
	}

	/** 商品分类行的颜色标签，颜色只取决于行位置 */
	public static int setProductListColor(int position) {
		return LABEL_COLORS[Math.abs(position) % LABEL_COLORS.length];
	}

	/** 店铺图标，只取决于行位置 */
	public static int setStoreLogo(int position) {
		// There are three logos, so positions 0, 3 and 6 share the same one.
		return STORE_LOGOS[Math.abs(position) % STORE_LOGOS.length];
	}
}
