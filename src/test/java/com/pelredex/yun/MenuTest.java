/*
 * Tests the right-hand menu reached from the home screen: each cell of the ucenter_model_gv grid
 * by index, the login gate on the first four cells, and the screens behind them. The helpers build
 * on each other: menu() starts the app and opens the menu, register() logs a new user in from the
 * open menu, and favourites() uses both to collect the nearest store and open the favourites cell.
 * Intents sent outside the app are read from d.outside, and requests to the server from
 * Device.server().log().
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredex.yun.app.activity.HomeActivity;
import com.pelredex.yun.app.adapter.StoreAdapter;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.util.SharedPreferencesUtils;
import com.pelredex.yun.common.widget.slidingmenu.RightFragment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The right-hand menu's cells and the screens behind them: settings, update, guide, apps, sharing, feedback. */
@RunWith(Device.Runner.class)
public class MenuTest {

	/** The home screen with its update prompt declined and the menu open. */
	private static Device menu() {
		Device d = Device.start();
		// The upgrade prompt is declined before MENU is pressed, as every test that starts from
		// home does.
		d.tap("否");
		d.key(KeyEvent.KEYCODE_MENU);
		return d;
	}

	/** Registers a new user from the open menu; registering logs in and returns to a new home screen. */
	private static void register(Device d) {
		// Tapping the logged-out header opens the login screen, where Users.register signs up.
		d.tap("no_login_layout");
		Users.register(d);
	}

	/** A new user's favourites, holding the nearest store. */
	private static Device favourites() {
		Device d = menu();
		register(d);
		// Opening store 0 and tapping collect stores it as a favourite. Back returns home, and
		// MENU reopens the menu so that cell 3 can open the favourites.
		d.item("store_lv", 0);
		d.tap("user_collect_linearlayout");
		d.key(KeyEvent.KEYCODE_BACK);
		d.key(KeyEvent.KEYCODE_MENU);
		d.item("ucenter_model_gv", 3);
		return d;
	}

	/**
	 * Opens cell n, checks that the dump begins with the expected screen name in brackets, and
	 * goes back with Back to the menu for the next cell.
	 */
	private static void cell(Device d, int n, String screen) {
		d.item("ucenter_model_gv", n);
		assertTrue(d.screen(), d.screen().startsWith("[" + screen + "]"));
		d.key(KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void eachCellOpensItsScreenTheFirstFourAfterLogin() {
		Device d = menu();
		String[] open = { "BrowserHistoryActivity", "MakeMoneyActivity", "AppListActivity", "ShareAppActivity", "MoreSettingsActivity" };
		// While logged out, cells 0 to 3 lead to UserLoginActivity; cells 4 to 8 map to open[i -
		// 4], so i = 6 gives open[2], AppListActivity.
		for (int i = 0; i < 9; i++) {
			cell(d, i, i < 4 ? "UserLoginActivity" : open[i - 4]);
		}
		// Registering ends on a new home screen, so MENU must open the menu again before the cells
		// are checked as a logged-in user.
		register(d);
		d.key(KeyEvent.KEYCODE_MENU);
		String[] mine = { "MyOrderActivity", "MyMessageActivity", "ReceiveAddressListActivity", "MyCollectActivity" };
		for (int i = 0; i < 4; i++) {
			cell(d, i, mine[i]);
		}
	}

	@Test
	public void favouriteIsListedOpensItsStoreAndIsRemovedInManagerMode() {
		Device d = favourites();
		assertTrue(d.screen().contains("云店便利(王府井店)"));
		d.item("my_collect_lv", 0);
		assertTrue(d.screen().startsWith("[StoreDetailHasProductActivity]"));
		d.key(KeyEvent.KEYCODE_BACK);
		// The title bar button switches the list to manager mode; there, tapping the row removes
		// the favourite, and reopening cell 3 shows the removal was kept.
		d.tap("right_titlebar_layout");
		assertTrue(d.screen().contains("点击店铺即可取消收藏"));
		d.tap("store_item_layout");
		String s = d.screen();
		assertTrue(s, s.contains("已取消收藏") && s.contains("您还没有收藏店铺"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("ucenter_model_gv", 3);
		assertTrue(d.screen().contains("您还没有收藏店铺"));
	}

	@Test
	public void recycledFavouriteRowShowsTheNextStoresDistance() {
		Device d = favourites();
		// the favourites list comes without distances; a store that has one takes over its row
		AbsListView list = d.list("my_collect_lv");
		StoreBO near = new StoreBO();
		near.storeName = "附近的店";
		near.geoDist = "152.87";
		// The real first favourite, which has no distance, comes first, and a store with geoDist
		// "152.87" follows in mode "range". Row 0 is built fresh and then passed back as the
		// recycled view for row 1, so row 1 must show the distance view again. 152.87 is shown as
		// "152米": the fraction is dropped, not rounded up to 153.
		StoreAdapter adapter = new StoreAdapter(d.activity(), Arrays.asList((StoreBO) list.getAdapter().getItem(0), near), "range");
		View row = adapter.getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.store_geo_dist).getVisibility());
		row = adapter.getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.store_geo_dist).getVisibility());
		assertEquals("152米", ((TextView) row.findViewById(R.id.storerange_tv)).getText().toString());
	}

	@Test
	public void recycledAppRowWithoutDownloadUrlStartsNoDownload() {
		Device d = menu();
		d.item("ucenter_model_gv", 6);
		AbsListView list = d.list("app_lv");
		// 天气小助手 (row 2) has no download address; its row is the first app's row reused
		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(2, row, list);
		row.findViewById(R.id.app_down_btn).performClick();
		// settle lets the work posted by the click run before the screen is read.
		d.settle();
		String s = d.screen();
		assertFalse(s, s.contains("是否要下载"));
	}

	@Test
	public void historyTabsAreClearedAfterConfirm() {
		Device d = menu();
		// The second MENU closes the menu so the store list can be reached. Store 0 and then a
		// discount are visited, so each history tab has an entry; three Backs return home.
		d.key(KeyEvent.KEYCODE_MENU);
		d.item("store_lv", 0);
		d.tap("right_titlebar_layout");
		d.item("store_discount_lv", 0);
		for (int i = 0; i < 3; i++) {
			d.key(KeyEvent.KEYCODE_BACK);
		}
		d.key(KeyEvent.KEYCODE_MENU);
		d.item("ucenter_model_gv", 4);
		assertTrue(d.screen().contains("云店便利(王府井店)"));
		// Each tab is cleared through its own confirm dialog: 否 keeps the entries and 是 empties
		// the tab. The store tab is checked again at the end to confirm it stays empty after the
		// discounts are cleared.
		d.tap("right_titlebar_layout");
		d.tap("清空全部");
		assertTrue(d.screen().contains("是否删除全部店铺记录?"));
		d.tap("否");
		assertTrue(d.screen().contains("云店便利(王府井店)"));
		d.tap("清空全部");
		d.tap("是");
		assertTrue(d.screen().contains("您暂时还没有记录"));
		d.tap("discount_browser_layout");
		assertTrue(d.screen().contains("全场饮料第二件半价"));
		d.tap("right_titlebar_layout");
		d.tap("清空全部");
		assertTrue(d.screen().contains("是否删除全部优惠记录?"));
		d.tap("是");
		assertTrue(d.screen().contains("您暂时还没有记录"));
		d.tap("store_browser_layout");
		assertTrue(d.screen().contains("您暂时还没有记录"));
	}

	@Test
	public void settingsBoxesSaveTheirChoice() {
		Context app = RuntimeEnvironment.getApplication();
		Device d = menu();
		d.item("ucenter_model_gv", 8);
		// While logged out, unchecking auto_photo_cb is still saved to preferences, but user
		// management and show_trends_cb send the user to login instead.
		d.tap("auto_photo_cb");
		assertFalse(SharedPreferencesUtils.getPhoto(app));
		d.tap("user_management_layout");
		assertTrue(d.screen().startsWith("[UserLoginActivity]"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap("show_trends_cb");
		assertTrue(d.screen().startsWith("[UserLoginActivity]"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.key(KeyEvent.KEYCODE_BACK);
		register(d);
		d.key(KeyEvent.KEYCODE_MENU);
		d.item("ucenter_model_gv", 8);
		// After registering, the photo choice made while logged out is still off, and
		// show_trends_cb starts checked.
		assertFalse(((CheckBox) d.find("auto_photo_cb")).isChecked());
		assertTrue(((CheckBox) d.find("show_trends_cb")).isChecked());
		// Turning trends off shows a toast, and the box stays unchecked when settings are opened
		// again.
		d.tap("show_trends_cb");
		assertTrue(d.screen().contains("已关闭我的动态"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("ucenter_model_gv", 8);
		assertFalse(((CheckBox) d.find("show_trends_cb")).isChecked());
		d.tap("cache_clean_layout");
		d.tap("确定");
		assertTrue(d.screen().contains("清除缓存成功"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledSameVersionIsSaid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Device d = menu();
		d.item("ucenter_model_gv", 8);
		d.tap("update_layout");
		// The wait gives the version check time to answer before the prompt is read.
		d.wait(1);
		String s = d.screen();
		assertTrue(s, s.contains("发现新版本云店 1.1"));
		d.tap("是");
		d.wait(1);
		// The install intent must view a package-archive file that is not empty, and the first
		// notification must say 下载完成.
		Intent install = d.outside.intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals("下载完成", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

		// The installed versionCode is raised to 2 through the Robolectric package-manager shadow,
		// so the check finds nothing newer. outside is cleared first, so it staying null proves
		// nothing was launched.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		d.outside = null;
		d.tap("update_layout");
		d.wait(1);
		assertTrue(d.screen().contains("当前为最新版本"));
		assertEquals(null, d.outside);
	}

	@Test
	public void makeMoneyPageGetsItsKeys() {
		Device d = menu();
		d.item("ucenter_model_gv", 5);
		WebView web = (WebView) d.find("web_view");
		// a key typed into the page is the page's, not a reload
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideKeyEvent(web, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void helpGuideIsSwipedThroughAndLeftAtItsEnd() {
		Device d = menu();
		d.item("ucenter_model_gv", 8);
		d.tap("app_help_layout");
		ViewPager pager = (ViewPager) d.find("guide_vp");
		// The guide has three pages. The start button is missing on the first page; two left
		// swipes reach the last page, where 开始使用 returns to settings.
		assertEquals(3, pager.getAdapter().getCount());
		assertFalse(d.screen().contains("开始使用"));
		d.swipe("left");
		d.swipe("left");
		d.tap("开始使用");
		assertTrue(d.screen().startsWith("[MoreSettingsActivity]"));
	}

	@Test
	public void recommendedAppIsDownloadedAfterConfirmAndCounted() {
		Device d = menu();
		d.item("ucenter_model_gv", 6);
		assertTrue(d.screen().contains("下载120次"));
		// An app without a download address asks nothing. The first button asks, and 是 downloads a
		// file named after the app and its version. Reopening the cell shows the count raised from
		// 120 to 121.
		d.tap("app_down_btn#3");
		assertFalse("an app without a download address asks nothing", d.screen().contains("是否要下载"));
		d.tap("app_down_btn");
		assertTrue(d.screen().contains("是否要下载“云店记账”？"));
		d.tap("是");
		d.wait(1);
		assertTrue(d.outside.intent.getData().getPath().endsWith("云店记账_1.2.apk"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("ucenter_model_gv", 6);
		assertTrue(d.screen().contains("下载121次"));
	}

	@Test
	public void shareTextGoesToSmsOrTheShareChooser() {
		Device d = menu();
		d.item("ucenter_model_gv", 7);
		d.type("share_content_et", "来云店看看");
		// share_btn opens the choices each time. The SMS choice sends ACTION_SENDTO to "smsto:"
		// with the text in sms_body; the other choice wraps an intent carrying the text as
		// EXTRA_TEXT.
		d.tap("share_btn");
		d.tap("bindmsg_ibtn");
		assertEquals(Intent.ACTION_SENDTO, d.outside.intent.getAction());
		assertEquals("smsto:", d.outside.intent.getDataString());
		assertEquals("来云店看看", d.outside.intent.getStringExtra("sms_body"));
		d.tap("share_btn");
		d.tap("bindsina_ibtn");
		Intent send = d.outside.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("来云店看看", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheVersionDialsAndBrowsesPrivacyIsShown() {
		Device d = menu();
		d.item("ucenter_model_gv", 8);
		d.tap("privacy_policy_layout");
		assertTrue(d.screen().startsWith("[PrivacyPolicyActivity]"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap("about_app_layout");
		// The about screen shows version 1.0. phone_layout dials the tel: address, and url_layout
		// sends an ACTION_VIEW intent.
		assertTrue(d.screen().contains("1.0版"));
		d.tap("phone_layout");
		assertEquals("tel:4000000000", d.outside.intent.getDataString());
		d.tap("url_layout");
		assertEquals(Intent.ACTION_VIEW, d.outside.intent.getAction());
	}

	@Test
	public void feedbackRefusesEmptyTextAndThanksForText() {
		Device d = menu();
		d.item("ucenter_model_gv", 8);
		d.tap("feedback_layout");
		// The log size is taken first. Text made only of spaces sets an error on the field and
		// leaves the log the same size; real text is sent, and the entry at index logged carries
		// it under desc.
		int logged = Device.server().log().size();
		d.type("feed_back_et", "  ");
		d.tap("right_titlebar_layout");
		assertNotNull(((EditText) d.find("feed_back_et")).getError());
		assertEquals(logged, Device.server().log().size());
		d.type("feed_back_et", "希望多些药店");
		d.tap("right_titlebar_layout");
		String s = d.screen();
		assertTrue(s, s.startsWith("[MoreSettingsActivity]") && s.contains("感谢您提交的宝贵意见！"));
		Map<String, Object> sent = Device.server().log().get(logged);
		assertEquals("希望多些药店", sent.get("desc"));
	}

	/** A crop screen that gives back no picture leaves the menu as it was. */
	@Test
	public void cropWithoutAPictureChangesNothing() {
		Device d = menu();
		// The menu fragment is taken from menu_frame, and its result handler is called directly
		// with PHOTORESOULT, RESULT_OK and only an output extra, so no picture comes back.
		RightFragment right = (RightFragment) ((HomeActivity) d.activity()).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		right.onActivityResult(RightFragment.PHOTORESOULT, Activity.RESULT_OK, new Intent().putExtra("output", "content://crop/1"));
		d.settle();
		assertTrue(d.screen(), d.screen().startsWith("[HomeActivity]"));
	}
}
