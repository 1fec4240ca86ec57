package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.pelredex.yun.app.activity.EndOrderListActivity;
import com.pelredex.yun.app.activity.MyMessageActivity;
import com.pelredex.yun.app.activity.MyOrderActivity;
import com.pelredex.yun.app.activity.NearStoreListActivity;
import com.pelredex.yun.app.activity.OrderStateActivity;
import com.pelredex.yun.app.activity.StoreDetailHasProductActivity;
import com.pelredex.yun.app.activity.WaitOrderDetailActivity;
import com.pelredex.yun.app.activity.WaitOrderListActivity;
import com.pelredex.yun.app.model.OrderBO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Orders after submission: the lists, the detail, cancel and confirm, the state timeline and the messages. */
@RunWith(Device.Runner.class)
public class OrdersTest {

	/**
	 * The nearest store in the seed, which store_lv row 0 opens.
	 */
	private static final String STORE = "云店便利(王府井店)";

	/** Starts the app and registers a new user through the login screen (我的消息 asks for login); ends on the home screen. */
	private static Device loggedIn() {
		Device d = Device.start();
		d.tap("否");
		d.tap("center_btn");
		d.item("ucenter_model_gv", 1);
		Users.register(d);
		return d;
	}

	/** Buys one bottle of water at the nearest store through the cart; ends on 我的订单. Returns the new order's id. */
	private static int submitOrder(Device d) {
		d.item("store_lv", 0);
		d.item("store_product_listview", 0);
		d.tap("shoping_cart_layout");
		d.tap("confirmorder_btn");
		d.type("contract_edt", "张三");
		d.type("telphone_edt", "13800000011");
		d.type("address_edt", "东城区王府井大街2号");
		d.tap("submitorder_layout");
		assertTrue(d.activity() instanceof MyOrderActivity);
		// Row 0 is taken as the order just submitted.
		return ((OrderBO) ((ListView) d.find("order_lv")).getItemAtPosition(0)).orderId;
	}

	/** Opens a screen nothing in the app starts today, the way its only callers do (no extras). */
	private static String open(Device d, Class<?> screen) {
		d.activity().startActivity(new Intent(d.activity(), screen));
		return d.screen();
	}

	/** Posts FORM to the stand-in's index.php, as the user's other phone would; returns the reply. */
	private static String post(String form) throws Exception {
		// The request goes to the same base address the app uses, outside the app, the way another
		// phone would.
		HttpURLConnection c = (HttpURLConnection) new URL(Device.server().settings().getProperty("yun.baseRequestUrl")).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The logged-in user sends N more orders of one bottle of water at the nearest store from another phone. */
	private static void ordersFromElsewhere(int n) throws Exception {
		// The N orders are sent together as one JSON array in a single request.
		String order = "{\"userId\":" + MstoreApplication.userBo.userId + ",\"storeId\":101,\"detailList\":[{\"id\":1001,\"buycount\":1}],"
				+ "\"addrBo\":{\"contract\":\"张三\",\"telphone\":\"13800000011\",\"address\":\"东城区王府井大街2号\"}}";
		StringBuilder data = new StringBuilder("[" + order);
		for (int i = 1; i < n; i++) {
			data.append(",").append(order);
		}
		// The JSON is URL-encoded because it carries quotes, braces and Chinese text; resultId 1
		// marks a reply that accepted it.
		assertTrue(post("action=doSubmitOrder&data=" + URLEncoder.encode(data + "]", "UTF-8")).contains("\"resultId\":1"));
	}

	/** Orders listed, without the list's footer. */
	private static int rows(Device d) {
		ListView list = (ListView) d.find("order_lv");
		// getCount includes the loading footer, so it is subtracted to count only orders.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** From an order screen back to a new home screen (title bar home button) and into a right-menu cell. */
	private static String menu(Device d, int cell) {
		d.tap("right_titlebar_layout");
		// The new home screen raises the upgrade prompt again, which has to be declined before the
		// menu opens.
		d.tap("否");
		d.tap("center_btn");
		d.item("ucenter_model_gv", cell);
		return d.screen();
	}

	@Test
	public void submittedOrderInMyOrdersAndWaitList() {
		Device d = loggedIn();
		submitOrder(d);
		String s = d.screen();
		assertTrue(s, s.contains(STORE) && s.contains("1件") && s.contains("2.0元") && s.contains("发送订单成功"));
		s = open(d, WaitOrderListActivity.class);
		assertTrue(s, s.contains("待收货订单") && s.contains(STORE) && s.contains("2.0元"));
		d.key(KeyEvent.KEYCODE_BACK);
		s = open(d, EndOrderListActivity.class);
		assertTrue(s, s.contains("已完成订单") && s.contains("您暂时还没有订单，马上去逛逛吧！"));
		d.tap("go_btn");
		assertTrue(d.activity() instanceof NearStoreListActivity);
	}

	@Test
	public void orderDetail() {
		Device d = loggedIn();
		submitOrder(d);
		OrderBO row = (OrderBO) ((ListView) d.find("order_lv")).getItemAtPosition(0);
		d.item("order_lv", 0);
		String s = d.screen();
		assertTrue(s, s.contains("订单详情") && s.contains(STORE) && s.contains("您的订单已发送") && s.contains(row.orderNo)
				&& s.contains(row.orderTime) && s.contains("东城区王府井大街2号") && s.contains("13800000011") && s.contains("\"暂无\"")
				&& s.contains("\"2.0元\"") && s.contains("农夫山泉矿泉水") && s.contains("价格：2.0") && s.contains("取消订单"));
		d.tap("right_titlebar_layout");
		assertEquals("tel:01065120001", d.outside.intent.getDataString());
		d.tap("store_layout");
		assertTrue(d.activity() instanceof StoreDetailHasProductActivity);
	}

	@Test
	public void swipeUpOnAnOrderFromMyOrdersShowsItsStatePanel() {
		Device d = loggedIn();
		submitOrder(d);
		d.item("order_lv", 0);
		assertFalse(d.screen().contains("查看订单状态"));
		d.swipe("up");
		assertTrue(d.screen().contains("查看订单状态"));
		d.swipe("down");
		assertFalse(d.screen().contains("查看订单状态"));
		d.swipe("up");
		d.tap("order_state_layout");
		String s = d.screen();
		assertTrue(s, d.activity() instanceof OrderStateActivity && s.contains(STORE) && s.contains("您已下单成功"));
	}

	@Test
	public void cancelMovesTheOrderToTheEndListWithAMessage() {
		Device d = loggedIn();
		submitOrder(d);
		d.item("order_lv", 0);
		d.tap("取消订单");
		assertTrue(d.screen().contains("您确定要取消此订单么？"));
		d.tap("是");
		String s = d.screen();
		assertTrue(s, d.activity() instanceof MyOrderActivity && s.contains("订单已取消"));
		s = open(d, EndOrderListActivity.class);
		assertTrue(s, s.contains(STORE) && s.contains("您的订单已取消"));
		d.item("order_lv", 0);
		s = d.screen();
		assertTrue(s, d.activity() instanceof WaitOrderDetailActivity && s.contains("您的订单已取消") && !s.contains("取消订单"));
		d.key(KeyEvent.KEYCODE_BACK);
		s = menu(d, 1);
		assertTrue(s, s.contains("我的消息") && s.contains("您的订单已取消01065120001"));
	}

	@Test
	public void merchantAcceptedOrderConfirmedAsReceived() {
		Device d = loggedIn();
		int id = submitOrder(d);
		// State 5 is the one the detail shows as accepted by the merchant, with a 确认收货 button.
		assertTrue(Device.server().setOrderState(id, 5));
		menu(d, 0);
		d.item("order_lv", 0);
		String s = d.screen();
		assertTrue(s, s.contains("店家已接受您的订单，请等待送货") && s.contains("确认收货"));
		d.tap("确认收货");
		assertTrue(d.screen().contains("您确定要完成此订单么？"));
		d.tap("是");
		s = d.screen();
		assertTrue(s, d.activity() instanceof MyOrderActivity && s.contains("确认收货成功"));
		s = open(d, EndOrderListActivity.class);
		assertTrue(s, s.contains("您的订单已完成"));
	}

	@Test
	public void messagesListOpensTheTimeline() {
		Device d = loggedIn();
		int id = submitOrder(d);
		Device.server().setOrderState(id, 5);
		String s = menu(d, 1);
		assertTrue(s, s.contains("今天") && s.contains("店家已接受您的订单，请等待送货") && s.contains("订单编号："));
		d.item("ordermsg_lv", 1);
		s = d.screen();
		assertTrue(s, d.activity() instanceof OrderStateActivity && s.contains(STORE) && s.contains("店家已接受您的订单，请等待商家送货")
				&& s.contains("您已下单成功") && s.contains("确认收货"));
		d.tap("确认收货");
		d.tap("是");
		s = d.screen();
		assertTrue(s, d.activity() instanceof MyMessageActivity && s.contains("操作成功") && s.contains("您的订单已完成"));
		d.item("ordermsg_lv", 1);
		d.tap("订单详情");
		s = d.screen();
		assertTrue(s, d.activity() instanceof WaitOrderDetailActivity && s.contains("您的订单已完成") && !s.contains("确认收货"));
	}

	@Test
	public void messagesRefreshEndsWhenTheServerHasNone() {
		Device d = loggedIn();
		int id = submitOrder(d);
		Device.server().setOrderState(id, 5);
		assertTrue(menu(d, 1).contains("店家已接受您的订单，请等待送货"));
		// the server now has no messages for the user
		Device.server().reset();
		d.pull("ordermsg_lv");
		String s = d.screen();
		assertTrue(s, s.contains("暂无数据...") && !s.contains("正在刷新..."));
	}

	/** The detail's button and texts follow the state: a cancel the server refuses, the merchant's wait (11), a refusal (4). */
	@Test
	public void detailFollowsTheState() {
		Device d = loggedIn();
		int id = submitOrder(d);
		Device.server().setOrderState(id, 5);
		d.item("order_lv", 0);
		d.tap("取消订单");
		// At state 5 the server refuses the cancel and the detail stays open with its reason.
		d.tap("是");
		String s = d.screen();
		assertTrue(s, d.activity() instanceof WaitOrderDetailActivity && s.contains("当前订单状态不能执行该操作"));
		Device.server().setOrderState(id, 11);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("order_lv", 0);
		d.tap("取消订单");
		s = d.screen();
		assertTrue(s, s.contains("正处于等待状态，请电话联系商家") && !s.contains("您确定要取消此订单么？"));
		Device.server().setOrderState(id, 4);
		d.key(KeyEvent.KEYCODE_BACK);
		d.item("order_lv", 0);
		s = d.screen();
		assertTrue(s, s.contains("hascancel_desc_tv TextView \"您的订单已被店家拒绝\"") && !s.contains("confirmorder_btn"));
		assertFalse(s, s.contains("取消订单"));
	}

	/** 我的订单 pages on past its first ten orders, an empty page ends it and its loader, and it pages on again after coming back. */
	@Test
	public void myOrdersPageOnAfterComingBack() throws Exception {
		Device d = loggedIn();
		submitOrder(d);
		// 1 + 10 = 11 orders: the first page shows ten and one scroll loads the eleventh.
		ordersFromElsewhere(10);
		// Opening a detail and coming back is the return that has to leave paging working.
		d.item("order_lv", 0);
		d.key(KeyEvent.KEYCODE_BACK);
		d.scroll("order_lv");
		assertEquals(11, rows(d));
		// An empty page ends paging; the next scroll shows 没有更多啦.
		Device.server().replyOnce("getOrderList", "{\"resultId\":1,\"data\":[]}");
		d.scroll("order_lv");
		assertTrue(d.screen().contains("没有更多啦"));
		// The class name MoreDataTheard is matched as it stands; no loader thread of the three
		// lists may still be running.
		assertTrue(Device.threadsEnd(".*\\.(MyOrder|WaitOrderList|EndOrderList)Activity\\$MoreDataTheard"));
		// 21 orders now: the returned list reloads the first ten and one scroll adds the next ten,
		// giving 20.
		ordersFromElsewhere(10);
		d.item("order_lv", 0);
		d.key(KeyEvent.KEYCODE_BACK);
		d.scroll("order_lv");
		assertEquals(20, rows(d));
	}

	/** 待收货 and 已完成 page on past their first ten orders, and their loaders end. */
	@Test
	public void waitAndEndListsPageOn() throws Exception {
		Device d = loggedIn();
		submitOrder(d);
		ordersFromElsewhere(10);
		open(d, WaitOrderListActivity.class);
		d.scroll("order_lv");
		assertEquals(11, rows(d));
		for (int i = 0; i < 11; i++) {
			// State 4 (refused) moves all 11 orders from 待收货 to 已完成.
			Device.server().setOrderState(((OrderBO) ((ListView) d.find("order_lv")).getItemAtPosition(i)).orderId, 4);
		}
		d.key(KeyEvent.KEYCODE_BACK);
		open(d, EndOrderListActivity.class);
		// 已完成 also shows ten at first and reaches 11 after one scroll.
		d.scroll("order_lv");
		assertEquals(11, rows(d));
		assertTrue(Device.threadsEnd(".*\\.(MyOrder|WaitOrderList|EndOrderList)Activity\\$MoreDataTheard"));
	}
}
