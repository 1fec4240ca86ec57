package com.pelredex.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredex.yun.app.activity.ReceiveAddressInfoActivity;
import com.pelredex.yun.app.model.AddrBO;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The cart, an order sent from the cart or from its own detail page, and the address book.
 */
@RunWith(Device.Runner.class)
public class CartTest {


	/** Starts the app and answers the update question. */
	private static Device start() {
		Device d = Device.start();
		d.tap("否");
		return d;
	}

	/** Puts product N of the nearby store S into the cart, from the store's page. */
	private static void buy(Device d, int store, int... products) {
		d.item("store_lv", store);
		for (int n : products) {
			d.item("store_product_listview", n);
		}
	}

	/** The first product of each of the two nearest stores, in the cart. */
	private static Device cartOfTwoStores() {
		Device d = start();
		buy(d, 0, 0);
		d.key(KeyEvent.KEYCODE_BACK);
		buy(d, 1, 0);
		d.tap("shoping_cart_layout");
		return d;
	}

	/** A new user, registered from the right menu's login entry, on the home screen. */
	private static Device loggedIn() {
		Device d = start();
		d.tap("center_btn");
		d.tap("no_login_layout");
		Users.register(d);
		return d;
	}

	/** Fills the address editor and saves. */
	private static void saveAddress(Device d, String name, String tel, String address) {
		d.type("addr_name_et", name);
		d.type("addr_tel_et", tel);
		d.type("addr_et", address);
		d.tap("confirm_btn");
	}

	private static String error(Device d, String field) {
		CharSequence error = ((EditText) d.find(field)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void submitAllFromCart() {
		Device d = cartOfTwoStores();
		String cart = d.screen();
		assertTrue(cart, cart.contains("云店便利(王府井店)") && cart.contains("好邻居便利店(南池子店)"));
		assertTrue(cart, cart.contains("order_totalprice_tv TextView \"5.0元\""));

		d.tap("add_product_num_iv");
		cart = d.screen();
		assertTrue(cart, cart.contains("product_num EditText \"2\"") && cart.contains("\"￥4.00\""));
		assertTrue(cart, cart.contains("order_totalprice_tv TextView \"7.0元\""));

		d.tap("confirmorder_btn");
		String login = d.screen();
		assertTrue(login, login.startsWith("[UserLoginActivity]") && login.contains("[toast] 提交订单需要先登录！"));
		Users.register(d);
		buy(d, 0);
		d.tap("shoping_cart_layout");
		d.tap("confirmorder_btn");
		d.type("contract_edt", "张三");
		d.type("telphone_edt", "13800000000");
		d.type("address_edt", "东城区王府井大街8号");
		d.tap("submitorder_layout");
		String orders = d.screen();
		assertTrue(orders, orders.startsWith("[MyOrderActivity]") && orders.contains("[toast] 发送订单成功，等待店家发货"));
		assertTrue(orders, orders.contains("好邻居便利店(南池子店)") && orders.contains("\"2件\"") && orders.contains("\"4.0元\""));

		d.key(KeyEvent.KEYCODE_BACK);
		d.tap("shoping_cart_layout");
		assertTrue(d.screen().contains("购物车还是空的"));
	}

	@Test
	public void submitOneFromItsDetail() {
		Device d = loggedIn();
		buy(d, 0, 0, 1);
		d.tap("shoping_cart_layout");
		d.tap("product_name_tv");
		d.item("orderdetail_lv", 0);
		String detail = d.screen();
		assertTrue(detail, detail.contains("order_totalnum_tv TextView \"3件\"") && detail.contains("\"7.0元\""));

		// 选择收货地址: the new user's book is empty; the add row saves one, the list reloads, a tap takes it
		d.tap("addaddr_layout");
		d.tap("add_receive_info_layout");
		saveAddress(d, "李四", "13811112222", "东城区南池子大街3号");
		assertTrue(d.screen().startsWith("[SelectAddressListActivity]"));
		d.item("receive_addr_lv", 0);
		assertEquals("13811112222", ((EditText) d.find("telphone_edt")).getText().toString());

		d.tap("orderdesc_layout");
		d.type("reachtime_tp", "18:30");
		d.type("orderdesc_et", "放门口");
		d.tap("confirm_btn");
		// the detail keeps both and hands them back when the page opens again
		d.tap("orderdesc_layout");
		String desc = d.screen();
		assertTrue(desc, desc.contains("numberpicker_input EditText \"18\"") && desc.contains("numberpicker_input EditText \"30\""));
		assertTrue(desc, desc.contains("orderdesc_et EditText \"放门口\""));
		d.tap("confirm_btn");

		d.tap("submitorder_layout");
		d.tap("是");
		String sent = d.screen();
		assertTrue(sent, sent.startsWith("[WaitOrderDetailActivity]") && sent.contains("[toast] 发送订单成功，等待店家发货"));
		assertTrue(sent, sent.matches("(?s).*orderdesc_tv TextView \"送达时间:\\S+ 18:30 放门口\".*") && sent.contains("东城区南池子大街3号") && sent.contains("\"7.0元\""));
		d.swipe("up");
		assertFalse("only an order opened from My orders has the state panel", d.screen().contains("查看订单状态"));
		d.key(KeyEvent.KEYCODE_BACK);
		String cart = d.screen();
		assertTrue(cart, cart.startsWith("[ShopingCartActivity]") && cart.contains("购物车还是空的"));
	}

	@Test
	public void emptyPhoneOrAddressRefused() {
		Device d = start();
		buy(d, 0, 0);
		d.tap("shoping_cart_layout");
		d.tap("product_name_tv");
		d.type("telphone_edt", "");
		d.tap("submitorder_layout");
		assertEquals("请填写电话", error(d, "telphone_edt"));
		d.type("telphone_edt", "13800000000");
		d.type("address_edt", " ");
		d.tap("submitorder_layout");
		assertEquals("请填写地址", error(d, "address_edt"));
		String s = d.screen();
		assertFalse(s, s.contains("[dialog]") || s.contains("UserLoginActivity"));
		// 再逛逛 goes back to the store's page
		d.tap("shopagain_layout");
		assertTrue(d.screen().startsWith("[StoreDetailHasProductActivity]"));
	}

	@Test
	public void tooLargeQuantityKeepsTheOldOne() {
		Device d = start();
		buy(d, 0, 0);
		d.tap("shoping_cart_layout");
		String total = ((TextView) d.find("order_totalprice_tv")).getText().toString();
		d.find("product_num").requestFocus();
		d.type("product_num", "99999999999");
		// leaving the field for the remark box saves what was typed
		d.find("remark").requestFocus();
		d.settle();
		String cart = d.screen();
		assertTrue(cart, cart.startsWith("[ShopingCartActivity]") && cart.contains("product_num EditText \"1\""));
		assertTrue(cart, cart.contains("order_totalprice_tv TextView \"" + total + "\""));
	}

	@Test
	public void cartLineDeletedAndCartCleared() {
		Device d = cartOfTwoStores();
		// the store name opens its page; what is bought there shows when the cart comes back
		d.tap("order_storename_tv");
		d.item("store_product_listview", 1);
		d.key(KeyEvent.KEYCODE_BACK);
		String cart = d.screen();
		assertTrue(cart, cart.startsWith("[ShopingCartActivity]") && cart.contains("可口可乐") && cart.contains("\"8.0元\""));
		// minus at one asks first, then the line goes
		d.tap("sub_product_num_iv");
		d.tap("删除");
		cart = d.screen();
		assertTrue(cart, !cart.contains("农夫山泉") && cart.contains("可口可乐") && cart.contains("\"6.0元\""));

		d.tap("right_titlebar_layout");
		d.tap("清空");
		cart = d.screen();
		assertTrue(cart, cart.contains("购物车还是空的") && cart.contains("go_btn"));
		d.tap("go_btn");
		assertTrue(d.screen().startsWith("[StoreDetailHasProductActivity]"));
	}

	@Test
	public void addressBookAddEditDelete() {
		Device d = loggedIn();
		d.tap("center_btn");
		d.item("ucenter_model_gv", 2);
		d.tap("add_receive_info_layout");
		d.tap("state_cb");
		saveAddress(d, "王五", "13822223333", "东城区东单北大街1号");
		String list = d.screen();
		assertTrue(list, list.startsWith("[ReceiveAddressListActivity]") && list.contains("[toast] 添加成功"));
		assertTrue(list, list.contains("东城区东单北大街1号") && list.contains("default_addr_tv TextView \"默认\""));

		d.item("receive_addr_lv", 0);
		d.type("addr_tel_et", "");
		d.tap("confirm_btn");
		assertEquals("请输入电话号码", error(d, "addr_tel_et"));
		saveAddress(d, "王五", "13822224444", "东城区东单北大街2号");
		list = d.screen();
		assertTrue(list, list.contains("13822224444") && list.contains("东城区东单北大街2号") && !list.contains("大街1号"));

		d.tap("right_titlebar_layout");
		d.tap("receive_item_layout");
		list = d.screen();
		assertTrue(list, list.contains("[toast] 删除成功") && !list.contains("东城区东单北大街2号"));
	}

	/** A phone typed over the picked address stays when the delivery note page comes back. */
	@Test
	public void typedPhoneKeptAfterTheDeliveryNote() {
		Device d = loggedIn();
		buy(d, 0, 0);
		d.tap("shoping_cart_layout");
		d.tap("product_name_tv");
		d.tap("addaddr_layout");
		d.tap("add_receive_info_layout");
		saveAddress(d, "李四", "13811112222", "东城区南池子大街3号");
		d.item("receive_addr_lv", 0);
		d.type("telphone_edt", "13899998888");
		d.tap("orderdesc_layout");
		d.tap("confirm_btn");
		assertEquals("13899998888", ((EditText) d.find("telphone_edt")).getText().toString());
	}

	/** The editor opened with an address that has no id yet adds it. */
	@Test
	public void addressWithoutAnIdIsAdded() {
		Device d = loggedIn();
		d.activity().startActivity(new Intent(d.activity(), ReceiveAddressInfoActivity.class).putExtra(AddrBO.TAG, new AddrBO()));
		d.settle();
		saveAddress(d, "王五", "13822223333", "东城区东单北大街1号");
		assertTrue(d.screen().contains("[toast] 添加成功"));
	}

	/** An address book that does not come through leaves the cart's address form open. */
	@Test
	public void cartAddressFormWithoutTheAddressBook() {
		Device d = loggedIn();
		buy(d, 0, 0);
		d.tap("shoping_cart_layout");
		Device.server().replyOnce("getAddrList", "");
		d.tap("confirmorder_btn");
		String s = d.screen();
		assertTrue(s, s.contains("[dialog]") && s.contains("submitorder_layout"));
	}
}
