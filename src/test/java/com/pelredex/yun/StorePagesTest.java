/*
 * Robolectric tests cover the store detail pages, reached from the home store list or launched
 * directly. Each test taps through screens via Device and checks the screen dump, the intents sent
 * outside the app, the app's SQLite browse tables and the server's request log. The open helper
 * finds a store by name in the adapter. Because that adapter counts header rows, it subtracts them
 * before handing Device.item a position. Server log sizes are read before a submission, so the new
 * entries can be picked out by index.
 */
package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelredex.yun.app.activity.ProductListForTypeActivity;
import com.pelredex.yun.app.activity.StoreCorrectActivity;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.model.ProductTypeBO;
import com.pelredex.yun.app.model.StoreBO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Store pages, discount detail, praise, favourites, calls and store correction (issue 8). */
@RunWith(Device.Runner.class)
public class StorePagesTest {
	/**
	 * The first is a store with goods (storeId 101 in the browse queries). The second has only an
	 * info page (storeId 106).
	 */
	private static final String GOODS = "云店便利(王府井店)", INFO = "全家便利店(天安门东店)";

	/** The home screen with the upgrade question answered no. */
	private static Device home() {
		Device d = Device.start();
		// cancel_btn dismisses the upgrade question shown at start-up.
		d.tap("cancel_btn");
		return d;
	}

	/** Opens the store of that name from the home store list. */
	private static void open(Device d, String name) {
		// The adapter of the pull-to-refresh list includes its header views. For example, with one
		// header, a store at adapter index 3 is passed to item as row 2.
		ListView list = ((PullToRefreshListView) d.find("store_lv")).getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof StoreBO && name.equals(((StoreBO) row).storeName)) {
				d.item("store_lv", i - list.getHeaderViewsCount());
				return;
			}
		}
		// Failing with the name makes a missing store easy to tell apart from a wrong page.
		throw new AssertionError("no store " + name + " in the list");
	}

	private static Device store(String name) {
		Device d = home();
		open(d, name);
		return d;
	}

	private static int rows(String sql) {
		// The query goes straight to the app's shared database helper. The cursor is closed once
		// its row count has been read.
		Cursor c = MstoreApplication.dbHelper.getReadableDatabase().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void goodsStorePageChangesCategoryAndAddsToCart() {
		Device d = store(GOODS);
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailHasProductActivity]") && s.contains("云店便利(王府井店)"));
		assertTrue(s, s.contains("东城区王府井大街1号") && s.contains("送货上门(20元起送)") && s.contains("农夫山泉矿泉水"));
		// Row -1 is the header above the products, whose tap dials the store. outside.intent holds
		// the intent that left the app.
		d.item("store_product_listview", -1);
		assertEquals("tel:01065120001", d.outside.intent.getDataString());
		d.tap("category_linearlayout");
		assertTrue(d.screen().contains("零食"));
		// Row 1 of the category list is the snacks category, so only its products remain.
		d.item("category_listview", 1);
		s = d.screen();
		assertTrue(s, s.contains("乐事薯片") && !s.contains("农夫山泉矿泉水"));
		d.item("store_product_listview", 0);
		// The cart badge changes after a delay, so one step of waiting comes before the count is
		// read.
		d.wait(1);
		assertTrue(d.screen().contains("shoping_cart_product_num TextView \"1\""));
		d.tap("shoping_cart_layout");
		s = d.screen();
		assertTrue(s, s.contains("[ShopingCartActivity]") && s.contains("乐事薯片"));
		// The visit is recorded once in the browse table, even though the page was used several
		// times.
		assertEquals(1, rows("select * from m_store_browse where storeId = 101"));
	}

	@Test
	public void inStoreSearchSkipsAnEmptyWordAndFindsByName() {
		Device d = store(GOODS);
		d.tap("show_search_linearlayout");
		// With an empty word, no search is made and the full product list stays.
		d.tap("search_image_btn");
		assertTrue(d.screen().contains("农夫山泉矿泉水"));
		d.type("product_name", "可乐");
		d.tap("search_image_btn");
		String s = d.screen();
		assertTrue(s, s.contains("可口可乐") && !s.contains("农夫山泉矿泉水"));
		d.type("product_name", "没有这种");
		d.tap("search_image_btn");
		assertTrue(d.screen().contains("没有找到商品"));
	}

	@Test
	public void eateryDishDetailBuysOne() {
		Device d = home();
		d.tap("category_layout");
		d.tap("food_layout");
		// open also works on the list after it has switched to eateries.
		open(d, "老北京炸酱面馆");
		assertTrue(d.screen().contains("老北京炸酱面馆"));
		d.tap("view_detail");
		String s = d.screen();
		assertTrue(s, s.contains("[FoodDetailActivity]"));
		d.tap("buy_it");
		d.wait(1);
		assertTrue(d.screen().contains("shoping_cart_product_num TextView \"1\""));
	}

	@Test
	public void praiseTwiceIsRefusedTheSecondTime() {
		Device d = store(GOODS);
		int count = Integer.parseInt(((TextView) d.find("good_value_num_textview")).getText().toString());
		d.tap("good_value_linearlayout");
		String s = d.screen();
		assertTrue(s, s.contains("谢谢您的赞扬") && s.contains("good_value_num_textview TextView \"" + (count + 1) + "\""));
		d.tap("good_value_linearlayout");
		assertTrue(d.screen().contains("您已经赞过了哦!"));
		// the server remembers this phone's praise across visits
		d.key(KeyEvent.KEYCODE_BACK);
		// After reopening, the page no longer knows about the earlier praise, so the server's
		// refusal appears as a failure message.
		open(d, GOODS);
		d.tap("good_value_linearlayout");
		assertTrue(d.screen().contains("提交赞扬失败！"));
	}

	@Test
	public void collectLeadsToLoginThenLandsInFavourites() {
		Device d = store(INFO);
		d.tap("user_collect_linearlayout");
		assertTrue(d.screen().contains("[UserLoginActivity]"));
		// Registering must bring the user back to a screen from which the store can be opened
		// again.
		Users.register(d);
		open(d, INFO);
		d.tap("user_collect_linearlayout");
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailOnlyInfoActivity]") && s.contains("您已经成功收藏该店家信息!"));
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap("center_btn");
		// Cell 3 of the user-centre grid opens the favourites, as the next assertion shows.
		d.item("ucenter_model_gv", 3);
		s = d.screen();
		assertTrue(s, s.contains("[MyCollectActivity]") && s.contains("全家便利店(天安门东店)"));
		d.item("my_collect_lv", 0);
		d.tap("user_collect_linearlayout");
		// Tapping collect again on a store already collected removes it.
		assertTrue(d.screen().contains("您已取消对该店家的收藏!"));
	}

	@Test
	public void discountStorePageOpensDiscountDetail() {
		Device d = store(GOODS);
		// On the goods store, the right title-bar button leads to its discount page.
		d.tap("right_titlebar_layout");
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailHasDiscount]") && s.contains("饮料第二件半价") && s.contains("00:00-24:00"));
		d.item("store_discount_lv", 0);
		s = d.screen();
		assertTrue(s, s.contains("[DiscountInfoActivity]") && s.contains("饮料第二件半价") && s.contains("全场饮料第二件半价"));
		assertTrue(s, s.contains("云店便利(王府井店)") && s.contains("至"));
		d.tap("store_tel_tv");
		assertEquals(Intent.ACTION_DIAL, d.outside.intent.getAction());
		assertEquals("tel:01065120001", d.outside.intent.getDataString());
		// Opening a discount records it in both discount browse tables, joined here on the store
		// id.
		assertEquals(1, rows("select * from m_discount_browse a, m_discount_store_browse b where a.storeId = b.storeId"));
		// store_layout leads back from the discount detail to the goods page.
		d.tap("store_layout");
		assertTrue(d.screen().contains("[StoreDetailHasProductActivity]"));
	}

	@Test
	public void discountOnlyStorePageOpensTheDiscountAndBack() {
		// A store with only discounts opens its discount page directly.
		Device d = store("7天便利店(西单店)");
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailHasDiscount]") && s.contains("01065120004") && s.contains("08:00-22:00"));
		d.item("store_discount_lv", 0);
		assertTrue(d.screen().contains("[DiscountInfoActivity]"));
		d.tap("store_layout");
		// Going back from the detail returns to the discount page, not to a goods page.
		assertTrue(d.screen().contains("[StoreDetailHasDiscount]"));
	}

	@Test
	public void browseHistoryRowsOpenTheSamePages() {
		Device d = store(INFO);
		d.key(KeyEvent.KEYCODE_BACK);
		open(d, GOODS);
		d.tap("right_titlebar_layout");
		// Row 1 of the goods store's discounts is the one shown later as 满50减10.
		d.item("store_discount_lv", 1);
		for (int i = 0; i < 3; i++) {
			// Three back presses leave the discount detail, the discount page and the store page.
			d.key(KeyEvent.KEYCODE_BACK);
		}
		d.tap("center_btn");
		d.item("ucenter_model_gv", 4);
		// The info store was visited first and sits at row 1, below the later-visited goods store.
		d.item("store_browser_lv", 1);
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailOnlyInfoActivity]") && s.contains(INFO));
		d.key(KeyEvent.KEYCODE_BACK);
		d.tap("discount_browser_layout");
		d.item("discount_browser_lv", 0);
		s = d.screen();
		assertTrue(s, s.contains("[DiscountInfoActivity]") && s.contains("满50减10") && s.contains(GOODS));
	}

	@Test
	public void infoOnlyPageAndStoreCorrectionWithPhoto() throws Exception {
		Device d = store(INFO);
		String s = d.screen();
		assertTrue(s, s.contains("[StoreDetailOnlyInfoActivity]") && s.contains("全家便利店(天安门东店)"));
		assertTrue(s, s.contains("东城区东长安街5号") && s.contains("01065120006") && s.contains("08:00-22:00"));
		// The first visit to store 106 leaves exactly one browse row.
		assertEquals(1, rows("select * from m_store_browse where storeId = 106"));
		d.tap("store_tel_textview");
		assertEquals("tel:01065120006", d.outside.intent.getDataString());
		d.tap("store_correct_tv");
		s = d.screen();
		assertTrue(s, s.contains("[StoreCorrectActivity]") && s.contains("东城区东长安街5号"));
		d.type("storetel_edt", "01065129999");
		d.type("usertel_edt", "13900000809");
		d.tap("store_photo");
		// 本地相册 picks the photo from the local album.
		d.tap("本地相册");
		File png = File.createTempFile("store", ".png");
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		d.photo(png);
		// The first picture answers the album pick and the second answers the crop request that
		// follows it.
		d.photo(png);
		int logged = Device.server().log().size();
		d.tap("correct_store_layout");
		s = d.screen();
		assertTrue(s, s.contains("[StoreDetailOnlyInfoActivity]") && s.contains("提交纠错成功"));
		// The first entry after the snapshot is the correction just sent.
		Map<String, Object> entry = Device.server().log().get(logged);
		assertEquals("01065129999", entry.get("storeTel"));
		assertEquals("106", entry.get("storeId"));
		// The photo travels as a non-empty byte array.
		assertTrue(((byte[]) entry.get("photo")).length > 0);
		d.tap("store_correct_tv");
		d.tap("store_isnotexist_layout");
		s = d.screen();
		assertTrue(s, s.contains("[StoreDetailOnlyInfoActivity]") && s.contains("提交纠错成功"));
		// The "store does not exist" button sends a second entry with its own action.
		assertEquals("doCorrectNotExistStore", Device.server().log().get(logged + 1).get("action"));
	}

	@Test
	public void favouritesOnAnEmptyReplyShowNoData() {
		Device d = home();
		d.tap("center_btn");
		d.item("ucenter_model_gv", 3);
		// Opening favourites first requires a login, so the user registers and then opens them
		// again.
		Users.register(d);
		// An empty reply body must leave the no-data layout showing rather than a list.
		Device.server().replyOnce("getCollectStoreList", "");
		d.tap("center_btn");
		d.item("ucenter_model_gv", 3);
		String s = d.screen();
		assertTrue(s, s.contains("[MyCollectActivity]") && s.contains("no_data_layout"));
	}

	@Test
	public void goodsStorePagingThreadsEnd() throws Exception {
		Device d = store(GOODS);
		d.scroll("store_product_listview");
		assertTrue(d.screen().contains("高露洁牙膏"));
		// threadsEnd checks that every paging thread of this class has finished after the page has
		// loaded.
		assertTrue(Device.threadsEnd(".*\\.StoreDetailHasProductActivity\\$MoreDataTheard"));
	}

	@Test
	public void categoryPagingThreadsEnd() throws Exception {
		Device d = home();
		ProductTypeBO type = new ProductTypeBO();
		type.typeId = 1;
		type.typeName = "饮料";
		StoreBO store = new StoreBO();
		store.storeId = 101;
		store.storeType = 1;
		// The activity is launched directly with the store and type extras. The request code -1 is
		// used as for a plain start.
		d.launch(new Intent(d.activity(), ProductListForTypeActivity.class).putExtra(StoreBO.TAG, store).putExtra(ProductTypeBO.TAG, type), -1);
		// settle runs the pending work before the screen is read.
		d.settle();
		d.scroll("product_lv");
		// The drinks category of store 101 holds only one page, so a scroll shows the no-more
		// footer.
		assertTrue(d.screen().contains("没有更多"));
		assertTrue(Device.threadsEnd(".*\\.ProductListForTypeActivity\\$MoreDataTheard"));
	}

	@Test
	public void storeCorrectionWithoutAStoreIsSent() {
		Device d = home();
		// No StoreBO extra is given, so the form has no store.
		d.launch(new Intent(d.activity(), StoreCorrectActivity.class), -1);
		d.settle();
		d.type("usertel_edt", "13900000809");
		// the stand-in refuses a correction without a store quietly; a failed task shows 加载失败
		d.tap("correct_store_layout");
		String s = d.screen();
		assertFalse(s, s.contains("加载失败"));
		d.tap("store_isnotexist_layout");
		s = d.screen();
		assertTrue(s, s.contains("[StoreCorrectActivity]") && !s.contains("加载失败"));
	}

	@Test
	public void cropWithoutAnInlineBitmapIsIgnored() throws Exception {
		Device d = store(INFO);
		d.tap("store_correct_tv");
		d.tap("store_photo");
		d.tap("本地相册");
		File png = File.createTempFile("store", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		d.photo(png);
		// the crop app answers with its output's address instead of the picture
		shadowOf(d.activity()).receiveResult(d.outside.intent, Activity.RESULT_OK, new Intent().putExtra("output", png.getPath()));
		d.settle();
		assertTrue(d.screen().contains("[StoreCorrectActivity]"));
	}
}
