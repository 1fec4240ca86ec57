/*
 * Robolectric tests cover the home screen's tabs, the nearby-store screen and its Baidu map,
 * driven through Device. Lists are read through the static store lists that the screens fill,
 * together with the screen dump. Paging is checked as page-size counts, 10 on the first page and
 * 14 after a second scroll. The map tests turn latitude and longitude into screen pixels through
 * the map's projection and send real touch events. Tests that change the location.city system
 * property or the active network reset them afterwards.
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.pelredex.yun.app.activity.BMapActivity;
import com.pelredex.yun.app.activity.CaptureActivity;
import com.pelredex.yun.app.activity.DiscountInfoActivity;
import com.pelredex.yun.app.activity.HomeActivity;
import com.pelredex.yun.app.activity.MakeMoneyActivity;
import com.pelredex.yun.app.activity.NearStoreListActivity;
import com.pelredex.yun.app.activity.ProductInfoActivity;
import com.pelredex.yun.app.activity.ShopingCartActivity;
import com.pelredex.yun.app.activity.StoreDetailHasDiscount;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.activity.StoreDetailOnlyInfoActivity;
import com.pelredex.yun.app.model.DiscountBO;
import com.pelredex.yun.app.model.NewsFeedBO;
import com.pelredex.yun.app.model.StoreBO;
import com.pelredex.yun.common.widget.mapview.BaiduItemizedOverlay;
import com.pelredex.yun.common.widget.slidingmenu.CenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** Home tabs (nearby stores, category, search, news feed, discounts), the nearby-store screen and its map. */
@RunWith(Device.Runner.class)
public class StoresTest {

	private static Device home() {
		Device d = Device.start();
		// The upgrade question is answered by its 否 button.
		d.tap("否");
		return d;
	}

	/** The row, counted as Device.item counts, whose item passes test. */
	private static int row(Device d, String name, Predicate<Object> test) {
		ListAdapter a = d.list(name).getAdapter();
		// Unwrapping drops the header and footer rows, so the index found is the data row that
		// Device.item expects.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; i < a.getCount(); i++) {
			if (test.test(a.getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no such row in " + name);
	}

	private static int store(Device d, String name, String storeName) {
		// The items are cast to StoreBO, so this suits only lists of stores.
		return row(d, name, o -> storeName.equals(((StoreBO) o).storeName));
	}

	/** A finger taps the map at a point (just above it, on a marker's foot). */
	private static void tapMap(Device d, double lat, double lng) {
		MapView map = (MapView) d.find("bmap_mapview");
		// GeoPoint takes microdegrees. For example, 39.9150 becomes 39915000.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		// A point off the map view could not be tapped, so the test fails here with the pixel
		// position.
		assertTrue("on screen: " + p, p.x > 0 && p.x < map.getWidth() && p.y > 0 && p.y < map.getHeight());
		long t = SystemClock.uptimeMillis();
		// Markers stand on their point, so a tap 5 px above the projected point lands on the
		// marker image. DOWN and UP at the same place 50 ms apart make a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		d.screen();
	}

	@Test
	public void nearbyListPagesOnScrollAndRefreshesOnPull() {
		Device d = home();
		// The first page holds 10 stores.
		assertEquals(10, CenterFragment.storeList.size());
		d.scroll("store_lv");
		// the seed has 14 convenience stores: page 2 brings the last 4, nearest first within the page
		assertEquals(14, CenterFragment.storeList.size());
		assertEquals("诚信便利店(宣武门店)", CenterFragment.storeList.get(13).storeName);
		d.scroll("store_lv");
		assertTrue(d.screen().contains("listview_foot_more_tv TextView \"没有更多啦\""));

		// The list is scrolled back to the top so that the pull can trigger a refresh.
		d.list("store_lv").setSelection(0);
		d.screen();
		int toasts = ShadowToast.shownToastCount();
		d.pull("store_lv");
		// The refresh replaces the list with the first page again and shows exactly one toast.
		assertEquals(10, CenterFragment.storeList.size());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("已为您更新到最新数据", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void categoryPopupSwitchesTheKindOfStore() {
		Device d = home();
		d.tap("category_layout");
		assertTrue(d.screen().contains("[popup]"));
		d.tap("drug_layout");
		String screen = d.screen();
		assertFalse(screen, screen.contains("[popup]"));
		assertTrue(screen, screen.contains("category_txt TextView \"药品店\""));
		// Switching to drug stores reloads the list with the 3 drug stores.
		assertEquals(3, CenterFragment.storeList.size());
		assertEquals("同仁堂药店(前门店)", CenterFragment.storeList.get(0).storeName);
	}

	@Test
	public void searchByNameRefusesAnEmptyFieldAndCancelReturns() {
		Device d = home();
		d.tap("search_btn");
		// the first press only shows the field; a press on the empty field (it shakes) searches nothing
		d.tap("search_btn");
		CenterFragment home = (CenterFragment) ((HomeActivity) d.activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// isCancel still false and isFlag 1 mean the field is showing but no search has run.
		assertFalse(home.isCancel);
		assertEquals(1, home.isFlag);

		d.type("search_et", "好邻居");
		d.tap("search_btn");
		assertTrue(home.isCancel);
		// The name search narrows the list to the one matching store.
		assertEquals(1, CenterFragment.storeList.size());
		assertTrue(d.screen().contains("storename_tv TextView \"好邻居便利店(南池子店)\""));

		d.type("search_et", "没有这家");
		d.tap("search_btn");
		assertTrue(d.screen().contains("[toast] 抱歉，未找到您要搜索的店铺，请重输..."));

		d.tap("cancel_btn");
		String screen = d.screen();
		assertTrue(screen, screen.contains("category_txt TextView \"便利店\""));
		assertFalse(screen, screen.contains("search_et"));
		// Cancel hides the field and restores the first page of nearby stores.
		assertEquals(10, CenterFragment.storeList.size());
	}

	@Test
	public void offlineOffersTheSettingsAndRetryReloads() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back before retrying.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Device d = home();
		String screen = d.screen();
		assertTrue(screen, screen.contains("网络连接不正确，请检查一下您的网络"));
		assertTrue(screen, screen.contains("retry_btn Button \"重新加载\""));
		d.tap("设置网络");
		// 设置网络 sends the system settings intent out of the app.
		assertEquals("android.settings.SETTINGS", d.outside.intent.getAction());

		shadowOf(cm).setActiveNetworkInfo(online);
		d.tap("retry_btn");
		screen = d.screen();
		assertFalse(screen, screen.contains("retry_btn"));
		assertTrue(screen, screen.contains("storename_tv TextView \"云店便利(王府井店)\""));
	}

	@Test
	public void newsFeedOpensStoresAndScannedProducts() {
		Device d = home();
		d.tap("动态");
		String screen = d.screen();
		assertTrue(screen, screen.contains("center_titlebar_tv TextView \"动态\""));
		assertTrue(screen, screen.contains("trends_desc_tv TextView \"用户小王收藏了云店便利(王府井店)\""));
		// a date header leads the list
		assertEquals(-1, ((NewsFeedBO) d.list("new_feed_lv").getAdapter().getItem(1)).feedId);

		// Feed rows are found by their target id, so the test does not depend on the feed's order.
		d.item("new_feed_lv", row(d, "new_feed_lv", o -> "101".equals(((NewsFeedBO) o).id)));
		assertTrue(d.activity() instanceof StoreDetailHasProductActivity);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("new_feed_lv", row(d, "new_feed_lv", o -> "104".equals(((NewsFeedBO) o).id)));
		assertTrue(d.activity() instanceof StoreDetailHasDiscount);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("new_feed_lv", row(d, "new_feed_lv", o -> "6901234567892".equals(((NewsFeedBO) o).id)));
		assertTrue(d.activity() instanceof ProductInfoActivity);
		// A product feed row passes its id to the product page as the barcode extra.
		assertEquals("6901234567892", d.activity().getIntent().getStringExtra("barcode"));
		d.key(KeyEvent.KEYCODE_BACK);

		int toasts = ShadowToast.shownToastCount();
		d.pull("new_feed_lv");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void discountsNearestFirstPagedAndOpenTheirDetail() {
		Device d = home();
		d.tap("优惠");
		String screen = d.screen();
		assertTrue(screen, screen.contains("discounttitle_tv TextView \"饮料第二件半价\""));
		// The nearest discount's distance is shown in metres.
		assertTrue(screen, screen.contains("storerange_tv TextView \"210m\""));
		AbsListView lv = d.list("discount_lv");
		// The extra 1 is the footer row.
		assertEquals(10 + 1, lv.getCount());
		d.scroll("discount_lv");
		// the seed's 11th discount comes with page 2
		assertEquals(11 + 1, lv.getCount());

		d.item("discount_lv", 0);
		assertTrue(d.activity() instanceof DiscountInfoActivity);
		assertEquals("饮料第二件半价", ((DiscountBO) d.activity().getIntent().getSerializableExtra(DiscountBO.TAG)).discountTitle);
	}

	@Test
	public void noDiscountsInAnotherCityPointToMakeMoney() {
		// The city is taken from this property, and the finally block clears it so later tests see
		// the default city.
		System.setProperty("location.city", "上海市");
		try {
			Device d = home();
			d.tap("优惠");
			assertTrue(d.screen().contains("暂无数据，欢迎商家加入我们！"));
			d.tap("activity_tv");
			// activity_tv on the empty discount screen leads to the make-money page.
			assertTrue(d.activity() instanceof MakeMoneyActivity);
		} finally {
			System.clearProperty("location.city");
		}
	}

	@Test
	public void cartTabOpensTheCartAndScanOpensTheScanner() {
		Device d = home();
		d.tap("购物车");
		assertTrue(d.activity() instanceof ShopingCartActivity);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.activity() instanceof HomeActivity);
		// Back from the cart returns to the home list with its stores.
		assertTrue(d.screen().contains("storename_tv"));
		d.tap("scan_tabitem_iv");
		assertTrue(d.activity() instanceof CaptureActivity);
	}

	@Test
	public void storeRowsOpenThePageTheirFlagsName() {
		Device d = home();
		// 101 sells goods, 104 has only discounts, 103 has neither
		d.item("store_lv", store(d, "store_lv", "云店便利(王府井店)"));
		assertTrue(d.activity() instanceof StoreDetailHasProductActivity);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("store_lv", store(d, "store_lv", "7天便利店(西单店)"));
		assertTrue(d.activity() instanceof StoreDetailHasDiscount);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("store_lv", store(d, "store_lv", "快客便利店(前门店)"));
		assertTrue(d.activity() instanceof StoreDetailOnlyInfoActivity);
		// The store's StoreBO is passed to the page as the TAG extra.
		assertEquals("快客便利店(前门店)", ((StoreBO) d.activity().getIntent().getSerializableExtra(StoreBO.TAG)).storeName);
	}

	private static Device nearStores() {
		Device d = home();
		// as the order lists' go_btn opens it
		d.launch(new Intent(d.activity(), NearStoreListActivity.class), -1);
		// settle lets the first page of each tab load before the counts are read.
		d.settle();
		return d;
	}

	@Test
	public void nearStoreScreenHasThreePagedTabs() {
		Device d = nearStores();
		assertEquals(10, NearStoreListActivity.dimeStoreList.size());
		d.scroll("dimestore_lv");
		// A scroll adds the second page, 4 more stores.
		assertEquals(14, NearStoreListActivity.dimeStoreList.size());
		// the location bar reloads the first page
		d.tap("loading_layout");
		assertEquals(10, NearStoreListActivity.dimeStoreList.size());

		d.tap("餐饮店");
		assertTrue(d.screen().contains("storename_tv TextView \"老北京炸酱面馆\""));
		// The eatery tab loads its own list of 4 stores.
		assertEquals(4, NearStoreListActivity.eateryStoreList.size());
		d.tap("药品店");
		assertEquals(3, NearStoreListActivity.drugStoreList.size());
		// Each tab shows only its own kind of store.
		assertFalse(d.screen().contains("老北京炸酱面馆"));
		// isYunpos stores open the store with goods, the others the info page
		d.item("drugstore_lv", store(d, "drugstore_lv", "同仁堂药店(前门店)"));
		assertTrue(d.activity() instanceof StoreDetailHasProductActivity);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("drugstore_lv", store(d, "drugstore_lv", "国大药房(西单店)"));
		assertTrue(d.activity() instanceof StoreDetailOnlyInfoActivity);
	}

	@Test
	public void mapShowsTheTabsStoresAndTheUser() {
		Device d = nearStores();
		d.tap("药品店");
		d.tap("right_titlebar_layout");
		assertTrue(d.activity() instanceof BMapActivity);
		MapView map = ((BMapActivity) d.activity()).mMapView;
		int stores = 0, users = 0;
		for (Overlay o : map.getOverlays()) {
			// The overlay with exactly 3 items holds the 3 drug stores. Smaller overlays hold the
			// user's position.
			stores += ((BaiduItemizedOverlay) o).size() == 3 ? 1 : 0;
			users += ((BaiduItemizedOverlay) o).size() < 3 ? 1 : 0;
		}
		assertEquals(1, stores);
		assertTrue(users > 0);
		assertFalse(d.screen().contains("overlaypop_tv"));

		// zoom out twice to have the stores 1-2 km away on screen
		d.tap("map_zoomout");
		d.tap("map_zoomout");
		assertEquals(13, map.getZoomLevel());
		// The point is on the marker of that drug store.
		tapMap(d, 39.9150, 116.4170);
		assertTrue(d.screen().contains("overlaypop_tv TextView \"金象大药房(东单店)\""));
		// a tap beside the markers hides the bubble; another marker shows it again
		tapMap(d, 39.9087, 116.3800);
		assertFalse(d.screen().contains("overlaypop_tv"));
		tapMap(d, 39.9150, 116.4170);
		d.tap("overlaypop_tv");
		assertTrue(d.activity() instanceof StoreDetailHasDiscount);
		assertEquals("金象大药房(东单店)", ((StoreBO) d.activity().getIntent().getSerializableExtra(StoreBO.TAG)).storeName);
	}

	@Test
	public void zoomButtonsStopAtTheLowestLevel() {
		Device d = nearStores();
		d.tap("right_titlebar_layout");
		MapView map = ((BMapActivity) d.activity()).mMapView;
		d.tap("map_zoomin");
		assertEquals(16, map.getZoomLevel());
		// From 16, thirteen zoom-outs reach 3, the lowest level, where the zoom-out button is
		// turned off.
		for (int i = 0; i < 13; i++) {
			d.tap("map_zoomout");
		}
		assertEquals(3, map.getZoomLevel());
		assertFalse(d.find("map_zoomout").isEnabled());
		d.tap("map_zoomin");
		// One zoom-in leaves the lowest level, so zoom-out is enabled again.
		assertTrue(d.find("map_zoomout").isEnabled());
	}

	private static CenterFragment center(Device d) {
		return (CenterFragment) ((HomeActivity) d.activity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void searchFieldOnlyShownStillPagesNearbyStores() {
		// a search would look in this city only; the nearby list has no city
		System.setProperty("location.city", "上海市");
		try {
			Device d = home();
			d.tap("search_btn");
			d.scroll("store_lv");
			// Scrolling still pages the nearby list while the search field is only shown.
			assertEquals(14, CenterFragment.storeList.size());
			assertEquals("诚信便利店(宣武门店)", CenterFragment.storeList.get(13).storeName);
		} finally {
			System.clearProperty("location.city");
		}
	}

	@Test
	public void loadMoreAskedTwiceQuicklyLoadsOnePage() {
		Device d = home();
		// A bare view with the footer's id stands for the list footer being clicked.
		View footer = new View(d.activity());
		footer.setId(R.id.list_footer);
		center(d).onClick(footer);
		// A second click comes before the first load has run, and must not ask for another page.
		center(d).onClick(footer);
		d.settle();
		// Exactly one more page was loaded: page 2 and 14 stores, not 18.
		assertEquals(2, center(d).page);
		assertEquals(14, CenterFragment.storeList.size());
	}

	private static View footer(AbsListView lv) {
		// The last adapter position is the footer row.
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	@Test
	public void discountListHasItsOwnFooterAndItsPageThreadEnds() throws Exception {
		Device d = home();
		AbsListView stores = d.list("store_lv");
		d.tap("优惠");
		AbsListView discounts = d.list("discount_lv");
		// Each list builds its own footer view, so paging the discounts cannot change the store
		// list's footer.
		assertNotSame(footer(stores), footer(discounts));
		d.scroll("discount_lv");
		assertEquals(11 + 1, discounts.getCount());
		// The pattern matches any MoreDataTheard inner class, so it covers the discount list's
		// paging thread too.
		assertTrue(Device.threadsEnd(".*\\$MoreDataTheard"));
	}

	@Test
	public void mapKeepsOneUserMarkerAndMarkersFindTheirStores() {
		Device d = nearStores();
		d.tap("right_titlebar_layout");
		BMapActivity activity = (BMapActivity) d.activity();
		MapView map = activity.mMapView;
		assertNotEquals(WindowManager.LayoutParams.TYPE_KEYGUARD, activity.getWindow().getAttributes().type);
		// two more fixes: the user's marker moves, it is not added again
		MstoreApplication.mBMapManger.getLocationManager().requestLocationUpdates(location -> { });
		d.settle();
		MstoreApplication.mBMapManger.getLocationManager().requestLocationUpdates(location -> { });
		d.settle();
		assertEquals(2, map.getOverlays().size());
		// The user's overlay at index 0 holds a single marker, which moved on the second fix
		// instead of being added again.
		assertEquals(1, ((BaiduItemizedOverlay) map.getOverlays().get(0)).size());

		// a marker without a store, then one with a store, on top of the others
		GeoPoint a = map.getProjection().fromPixels(map.getWidth() / 3, map.getHeight() / 2);
		GeoPoint b = map.getProjection().fromPixels(map.getWidth() * 2 / 3, map.getHeight() / 2);
		BaiduItemizedOverlay mine = new BaiduItemizedOverlay(activity.getResources().getDrawable(R.drawable.uc_userphoto), activity);
		StoreBO store = new StoreBO();
		store.storeName = "测试店";
		// This marker has no store, so tapping it must not show a bubble with a store name.
		mine.addOverlayAndStore(new OverlayItem(a, "", ""), null);
		OverlayItem withStore = new OverlayItem(b, "", "");
		mine.addOverlayAndStore(withStore, store);
		map.getOverlays().add(mine);
		// Tapping the marker with a store shows that store's name in the bubble.
		tapMap(d, b.getLatitudeE6() / 1E6, b.getLongitudeE6() / 1E6);
		assertTrue(d.screen().contains("overlaypop_tv TextView \"测试店\""));
		tapMap(d, a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6);
		// Removing item 0 drops the storeless marker and keeps the store marker.
		mine.removeOverlay(0);
		assertEquals(1, mine.size());
		assertSame(withStore, mine.getItem(0));

		// an overlay made without the screen takes a tap beside its markers
		map.getOverlays().add(new BaiduItemizedOverlay(activity.getResources().getDrawable(R.drawable.uc_userphoto)));
		tapMap(d, a.getLatitudeE6() / 1E6, a.getLongitudeE6() / 1E6);
		assertTrue(d.activity() instanceof BMapActivity);
	}
}
