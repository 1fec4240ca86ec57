/*
 * Stand-in for the app's backend logic (the index.php API, routed on action): state kept in memory,
 * started from server/seed.json; StandInServer carries it over HTTP.
 */
package com.pelredex.yun.server;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelredex.yun.app.model.OrderStateEnum;

/**
 * The endpoints of the app's backend. Every reply is worked out from the state and the request.
 */
class Backend {
	static final Set<Integer> WAIT = new HashSet<Integer>(Arrays.asList(1, 2, 3, 5, 6, 7, 11));
	static final Set<Integer> END = new HashSet<Integer>(Arrays.asList(4, 8, 9, 10));
	private static final Set<Integer> CANCELABLE = new HashSet<Integer>(Arrays.asList(1, 2, 3, 11));
	private static final Set<Integer> CONFIRMABLE = new HashSet<Integer>(Arrays.asList(5, 6, 7));
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private final String base;
	private final long started = System.currentTimeMillis();
	private final Random random = new Random();
	private int lastId = 1000;
	private final List<JsonObject> stores = new ArrayList<JsonObject>(), types = new ArrayList<JsonObject>(),
			products = new ArrayList<JsonObject>(), discounts = new ArrayList<JsonObject>(),
			feed = new ArrayList<JsonObject>(), apps = new ArrayList<JsonObject>();
	private final JsonObject version, welcome;
	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, String> authCodes = new HashMap<String, String>();
	private final Set<String> favourites = new LinkedHashSet<String>(), praised = new HashSet<String>();
	private final List<JsonObject> addresses = new ArrayList<JsonObject>(), orders = new ArrayList<JsonObject>(),
			pushes = new ArrayList<JsonObject>();
	/** Feedback, corrections (with their photo bytes under "photo"), device reports. */
	final List<Map<String, Object>> log = new ArrayList<Map<String, Object>>();
	final Map<Integer, byte[]> avatars = new HashMap<Integer, byte[]>();

	Backend(String base) {
		this.base = base;
		JsonObject seed = rebase(JsonParser.parseReader(new InputStreamReader(
				Backend.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8))).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("stores")) {
			JsonObject s = merge(seed.getAsJsonObject("storeDefaults"), e.getAsJsonObject());
			if (!s.has("storePhoto")) {
				s.addProperty("storePhoto", base + "/img/store" + num(s, "storeType") + ".png");
			}
			stores.add(s);
		}
		for (JsonElement e : seed.getAsJsonArray("productTypes")) {
			JsonObject t = e.getAsJsonObject();
			for (JsonElement pe : t.remove("products").getAsJsonArray()) {
				JsonObject p = merge(seed.getAsJsonObject("productDefaults"), pe.getAsJsonObject());
				p.add("storeId", t.get("storeId"));
				p.add("typeId", t.get("typeId"));
				products.add(p);
			}
			types.add(t);
		}
		for (JsonElement e : seed.getAsJsonArray("discounts")) {
			JsonObject d = merge(seed.getAsJsonObject("discountDefaults"), e.getAsJsonObject());
			d.addProperty("startTime", time(started + DAY * d.remove("startDay").getAsInt()).substring(0, 10));
			d.addProperty("endTime", time(started + DAY * d.remove("endDay").getAsInt()).substring(0, 10));
			discounts.add(d);
		}
		for (JsonObject s : stores) {
			s.addProperty("isHadGood", count(products, s, "storeId") > 0 ? 1 : 0);
			s.addProperty("isHadDiscount", count(discounts, s, "storeId"));
		}
		for (JsonElement e : seed.getAsJsonArray("newsFeed")) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("datetime", time(started - HOUR * f.remove("hoursAgo").getAsInt()));
			feedStore(f, "store".equals(str(f, "idType")) ? store(Integer.parseInt(str(f, "id"))) : null);
			feed.add(f);
		}
		for (JsonElement e : seed.getAsJsonArray("apps")) {
			apps.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			users.put(num(e.getAsJsonObject(), "userId"), e.getAsJsonObject());
		}
		version = seed.getAsJsonObject("version");
		welcome = seed.getAsJsonObject("welcome");
	}

	/** Answers one index.php request; a reply always has resultId, resultMsg and data. */
	synchronized JsonObject handle(String action, Map<String, String> p, Map<String, byte[]> files) {
		JsonObject r = route(action, p, files);
		if (!r.has("data")) {
			r.add("data", new JsonArray());
		}
		return r;
	}

	private JsonObject route(String action, Map<String, String> p, Map<String, byte[]> files) {
		int uid = i(p, "userId", 0);
		JsonObject user = users.get(uid), store = store(i(p, "storeId", 0));
		switch (action) {
		// store
		case "getNearStoreList":
		case "getStoreInfoByName":
			return page(storeList(p), p, "暂无店铺");
		case "getStoreInfo":
		case "getStoreInfoOnly":
		case "getStoreDiscountInfo":
			return store == null ? reply(0, "店铺不存在") : with(storeView(store, p), 1, "获取成功");
		case "doPraiseStore":
			if (store == null) {
				return reply(0, "店铺不存在");
			}
			if (!praised.add(str(store, "storeId") + ":" + (uid > 0 ? "u" + uid : "d" + s(p, "phoneImei")))) {
				return reply(0, "您已经赞过了哦!");
			}
			store.addProperty("goodValue", num(store, "goodValue") + 1);
			return reply(1, "谢谢您的赞扬");
		case "doCorrectStore":
		case "doCorrectNotExistStore":
			// The caller takes a non-empty resultMsg for success, so a failure sends an empty one.
			if (store == null) {
				return reply(0, "");
			}
			log(p, files.get("photo"));
			if (action.equals("doCorrectStore")) {
				addFeed("correct", "store", str(store, "storeId"), who(user) + "纠正了" + str(store, "storeName") + "的信息", store);
			}
			return reply(1, "感谢您的纠错，我们会尽快核实");
		// discount
		case "getNearDiscount":
		case "getDiscountListByStoreId":
			return page(discountList(p), p, "暂无优惠");
		// good
		case "getProductTypeByStoreId":
			return list(typeList(i(p, "storeId", 0)), "暂无分类");
		case "getProductListWithType": {
			int typeId = i(p, "typeId", 0), storeId = i(p, "storeId", 0);
			JsonObject r = page(filter(products, o -> (typeId > 0 ? num(o, "typeId") == typeId : true)
					&& (storeId > 0 ? num(o, "storeId") == storeId : typeId > 0)), p, "暂无商品");
			r.addProperty("categoryTypeId", Math.max(typeId, 0));
			return r;
		}
		case "getProductList": {
			String name = s(p, "name"), barcode = s(p, "barcode");
			int storeId = i(p, "storeId", 0);
			return page(filter(products, o -> (storeId <= 0 || num(o, "storeId") == storeId)
					&& str(o, "name").contains(name) && (barcode.isEmpty() || barcode.equals(str(o, "barcode")))), p, "没有找到商品");
		}
		case "getProductInfo":
			return productInfo(p, user);
		case "getHotProductListByStoreId":
			return page(hotProducts(i(p, "storeId", 0)), p, "暂无商品");
		case "doCorrectProduct":
			if (find(products, "id", i(p, "id", 0)) == null) {
				return reply(0, "商品不存在");
			}
			log(p, null);
			return reply(1, "感谢您的纠错，审核后将更新商品信息");
		// user
		case "doRequestAuthCode":
		case "doRequestAuthCodeForExist":
			return authCode(s(p, "userTel"), action.endsWith("ForExist"));
		case "doUserRegister":
			return register(p);
		case "doUserLogin":
		case "doGetSessionKey": {
			JsonObject u = byName(s(p, "userName"));
			if (u == null || !str(u, "userPwd").equals(s(p, "userPwd"))) {
				return reply(0, "用户名或密码错误");
			}
			if (action.equals("doUserLogin") || str(u, "seesionKey").isEmpty()) {
				u.addProperty("seesionKey", UUID.randomUUID().toString().replace("-", ""));
			}
			return userReply(u, "登录成功");
		}
		case "doUpdatePwd":
		case "doFindbackPwd":
		case "doBindingUserTel":
		case "doUpdateUserTel":
		case "doUpdateUserInfo":
			return account(action, p);
		case "getShowTrends":
		case "doShowTrends":
			if (user == null) {
				return reply(0, "请先登录");
			}
			if (action.equals("doShowTrends")) {
				user.addProperty("isShowTrends", i(p, "isShowTrends", 1) == 1 ? 1 : 0);
			}
			return with(prop("isShowTrends", user.get("isShowTrends")), 1,
					num(user, "isShowTrends") == 1 ? "已开启我的动态" : "已关闭我的动态");
		// address
		case "getAddrList":
			return list(filter(addresses, a -> num(a, "userId") == uid), "暂无收货地址");
		case "doSaveAddr":
		case "doUpdateAddr":
			return saveAddr(p, user, action.equals("doUpdateAddr"));
		case "doDeleteAddr":
			return addresses.removeIf(a -> num(a, "userId") == uid && num(a, "id") == i(p, "id", 0))
					? reply(1, "删除成功") : reply(0, "地址不存在");
		// favorite
		case "getCollectStoreList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (String f : favourites) {
				if (f.startsWith(uid + ":")) {
					out.add(0, storeView(store(Integer.parseInt(f.substring(f.indexOf(':') + 1))), p));
				}
			}
			return page(out, p, "暂无收藏");
		}
		case "doCollectStore":
			if (user == null || store == null) {
				return reply(0, user == null ? "请先登录" : "店铺不存在");
			}
			if (favourites.add(uid + ":" + num(store, "storeId"))) {
				addFeed("favorite", "store", str(store, "storeId"), who(user) + "收藏了" + str(store, "storeName"), store);
			}
			return reply(1, "您已经成功收藏该店家信息!");
		case "doUnCollectStore":
			return favourites.remove(uid + ":" + i(p, "storeId", 0)) ? reply(1, "已取消收藏") : reply(0, "您没有收藏该店家");
		// order
		case "doSubmitOrder":
			return submit(p);
		case "getOrderList":
		case "getWaitOrderList":
		case "getEndOrderList": {
			Set<Integer> states = action.equals("getWaitOrderList") ? WAIT : action.equals("getEndOrderList") ? END : null;
			List<JsonObject> out = filter(orders, o -> num(o, "userId") == uid && (states == null || states.contains(num(o, "orderState"))));
			Collections.reverse(out);
			return page(out, p, "暂无订单");
		}
		case "getOrderDetailList": {
			JsonObject o = find(orders, "orderId", i(p, "orderId", 0));
			return o == null ? reply(0, "订单不存在") : list(elements(o.getAsJsonArray("detailList")), "暂无明细");
		}
		case "doSearchOrderById": {
			JsonObject o = find(orders, "orderId", i(p, "orderId", 0));
			return o == null ? reply(0, "订单不存在") : with(o.deepCopy(), 1, "获取成功");
		}
		case "doUpdateOrderState": {
			JsonObject o = find(orders, "orderId", i(p, "orderId", 0));
			int to = i(p, "orderState", -1);
			if (o == null || num(o, "userId") != uid) {
				return reply(0, "订单不存在");
			}
			if (!(to == 9 && CANCELABLE.contains(num(o, "orderState"))) && !(to == 8 && CONFIRMABLE.contains(num(o, "orderState")))) {
				return reply(0, "当前订单状态不能执行该操作");
			}
			record(o, to, true);
			return reply(1, to == 8 ? "确认收货成功" : "订单已取消");
		}
		// system
		case "getPushMsgList":
			return list(pushList(uid, p), "暂无消息");
		case "getNewsFeed": {
			long from = parseTime(s(p, "startTime"), false), to = parseTime(s(p, "endTime"), true);
			List<JsonObject> out = filter(feed, f -> parseTime(str(f, "datetime"), false) >= from && parseTime(str(f, "datetime"), false) <= to);
			out.sort(Comparator.comparing((JsonObject f) -> str(f, "datetime")).reversed());
			return list(out, "暂无动态");
		}
		case "getWelcome":
			return with(welcome.deepCopy(), 1, "获取成功");
		case "getVersionInfo":
			return with(version.deepCopy(), 1, "获取成功");
		case "doFeedback":
			if (s(p, "desc").isEmpty()) {
				return reply(0, "请填写反馈内容");
			}
			log(p, null);
			return reply(1, "感谢您的反馈，我们会认真处理！");
		case "getPhoneInfo":
		case "doUploadException":
			log(p, files.get("appExceptionFile"));
			return reply(1, "已记录");
		// app
		case "getAppList":
			return page(new ArrayList<JsonObject>(apps), p, "暂无推荐应用");
		case "upDownNumber": {
			JsonObject a = find(apps, "appId", i(p, "appId", 0));
			if (a == null) {
				return reply(0, "应用不存在");
			}
			a.addProperty("appDownNumber", num(a, "appDownNumber") + 1);
			return reply(1, "下载" + num(a, "appDownNumber") + "次");
		}
		default:
			return reply(0, "不支持的接口");
		}
	}

	// ------------------------------------------------------------------ stores, goods, discounts

	/** The stores of the request's kind (and name, city) sorted by distance from currentLat/currentLng. */
	private List<JsonObject> storeList(Map<String, String> p) {
		int type = i(p, "storeType", 0);
		String name = s(p, "storeName"), city = s(p, "cityName");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : stores) {
			if ((type <= 0 || num(s, "storeType") == type) && str(s, "storeName").contains(name)
					&& (city.isEmpty() || str(s, "cityName").contains(city) || city.contains(str(s, "cityName")))) {
				out.add(storeView(s, p));
			}
		}
		out.sort(Comparator.comparingDouble(Backend::distance));
		return out;
	}

	private static double distance(JsonObject o) {
		String d = str(o.has("storeBo") ? o.getAsJsonObject("storeBo") : o, "geoDist");
		return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d);
	}

	/** A copy of the store with this user's isCollected and the distance from the request's place. */
	private JsonObject storeView(JsonObject s, Map<String, String> p) {
		JsonObject v = s.deepCopy();
		v.addProperty("isCollected", favourites.contains(i(p, "userId", 0) + ":" + num(s, "storeId")) ? 1 : 0);
		double lat = d(p, "currentLat"), lng = d(p, "currentLng");
		if (!Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0)) {
			double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(str(s, "storeLat")));
			double dLng = Math.toRadians(Double.parseDouble(str(s, "storeLng")) - lng);
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
			v.addProperty("geoDist", String.format("%.2f", 2 * 6371000 * Math.asin(Math.sqrt(h))));
		} else {
			v.addProperty("geoDist", "");
		}
		return v;
	}

	private List<JsonObject> discountList(Map<String, String> p) {
		int storeId = i(p, "storeId", 0);
		List<JsonObject> near = storeList(p), out = new ArrayList<JsonObject>();
		for (JsonObject s : near) {
			for (JsonObject d : discounts) {
				if (num(d, "storeId") == num(s, "storeId") && (storeId <= 0 || storeId == num(s, "storeId"))) {
					out.add(with(d.deepCopy(), "storeBo", s));
				}
			}
		}
		return out;
	}

	private List<JsonObject> typeList(int storeId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : filter(types, t -> num(t, "storeId") == storeId)) {
			out.add(with(t.deepCopy(), "productCount", new JsonPrimitive(count(products, t, "typeId"))));
		}
		return out;
	}

	/** The store's products, most sold first. */
	private List<JsonObject> hotProducts(int storeId) {
		Map<Integer, Integer> sold = new HashMap<Integer, Integer>();
		for (JsonObject o : orders) {
			for (JsonObject l : elements(o.getAsJsonArray("detailList"))) {
				sold.merge(num(l, "id"), num(l, "buycount"), Integer::sum);
			}
		}
		List<JsonObject> out = filter(products, o -> num(o, "storeId") == storeId);
		out.sort(Comparator.comparingInt((JsonObject o) -> sold.getOrDefault(num(o, "id"), 0)).reversed());
		return out;
	}

	private JsonObject productInfo(Map<String, String> p, JsonObject user) {
		String barcode = s(p, "barcode");
		JsonObject prod = barcode.isEmpty() ? find(products, "id", i(p, "id", 0))
				: filter(products, o -> barcode.equals(str(o, "barcode"))).stream().findFirst().orElse(null);
		if (prod == null) {
			return reply(0, "未找到该商品");
		}
		if (!barcode.isEmpty()) {
			addFeed("scan", "goods", barcode, who(user) + "扫描了" + str(prod, "name"), null);
		}
		return with(prod.deepCopy(), 1, "获取成功");
	}

	// ------------------------------------------------------------------ users

	private JsonObject authCode(String tel, boolean existing) {
		if (!tel.matches("1\\d{10}")) {
			return reply(0, "请输入正确的手机号码");
		}
		if (existing && byTel(tel) == null) {
			return reply(0, "该手机号未绑定用户");
		}
		authCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
		sms(tel, authCodes.get(tel));
		return reply(1, "验证码已发送到" + tel);
	}

	/** A text message to the phone: the device's output shows it. */
	private static void sms(String tel, String text) {
		System.out.println("  (SMS to " + tel + ": " + text + ")");
	}

	synchronized String lastAuthCode(String tel) {
		return authCodes.get(tel);
	}

	/** Checks the code last issued to tel and uses it up. */
	private boolean takeCode(String tel, String code) {
		if (code.isEmpty() || !code.equals(authCodes.get(tel))) {
			return false;
		}
		authCodes.remove(tel);
		return true;
	}

	private JsonObject register(Map<String, String> p) {
		String name = s(p, "userName"), pwd = s(p, "userPwd"), tel = s(p, "userTel");
		if (name.isEmpty() || pwd.isEmpty() || tel.isEmpty()) {
			return reply(0, "请填写完整的注册信息");
		}
		if (byName(name) != null || byTel(tel) != null) {
			return reply(0, byTel(tel) != null ? "该手机号已被注册" : "该用户名已被注册");
		}
		if (!takeCode(tel, s(p, "authCode"))) {
			return reply(0, "验证码错误");
		}
		JsonObject u = new JsonObject();
		u.addProperty("userId", ++lastId);
		u.addProperty("userName", name);
		u.addProperty("userPwd", pwd);
		u.addProperty("userTel", tel);
		u.addProperty("userSex", 0);
		u.addProperty("userPhoto", "");
		u.addProperty("userType", 1);
		u.addProperty("userLevel", 1);
		u.addProperty("isShowTrends", 1);
		u.addProperty("seesionKey", UUID.randomUUID().toString().replace("-", ""));
		users.put(lastId, u);
		return userReply(u, "注册成功");
	}

	private JsonObject account(String action, Map<String, String> p) {
		JsonObject u = action.equals("doUpdateUserInfo") ? users.get(i(p, "userId", 0)) : byName(s(p, "userName"));
		String tel = s(p, "userTel");
		if (u == null) {
			return reply(0, "用户不存在");
		}
		switch (action) {
		case "doUpdatePwd":
			if (!str(u, "userPwd").equals(s(p, "oldPwd")) || s(p, "userPwd").isEmpty()) {
				return reply(0, "原密码错误");
			}
			u.addProperty("userPwd", s(p, "userPwd"));
			return reply(1, "密码修改成功");
		case "doFindbackPwd":
			if (tel.isEmpty() || !tel.equals(str(u, "userTel"))) {
				return reply(0, "用户名与手机号不匹配");
			}
			u.addProperty("userPwd", String.format("%06d", random.nextInt(1000000)));
			sms(tel, "新密码" + str(u, "userPwd"));
			return reply(1, "新密码" + str(u, "userPwd") + "已发送到您的手机");
		case "doBindingUserTel":
			if (byTel(tel) != null && byTel(tel) != u) {
				return reply(0, "该手机号已被其他用户绑定");
			}
			if (!takeCode(tel, s(p, "authCode"))) {
				return reply(0, "验证码错误");
			}
			u.addProperty("userTel", tel);
			return reply(1, "手机绑定成功");
		case "doUpdateUserTel": {
			String newTel = s(p, "newUserTel");
			if (!tel.equals(str(u, "userTel")) || !newTel.matches("1\\d{10}") || byTel(newTel) != null) {
				return reply(0, "手机号有误或已被绑定");
			}
			if (!s(p, "authCode").equals(authCodes.get(tel)) || !takeCode(newTel, s(p, "newAuthCode"))) {
				return reply(0, "验证码错误");
			}
			authCodes.remove(tel);
			u.addProperty("userTel", newTel);
			return reply(1, "绑定手机号更换成功!");
		}
		default:
			if (p.containsKey("userSex")) {
				u.addProperty("userSex", i(p, "userSex", 0));
			}
			return userReply(u, "资料已更新");
		}
	}

	private JsonObject userReply(JsonObject u, String msg) {
		JsonObject r = with(u.deepCopy(), 1, msg);
		r.remove("userPwd");
		r.remove("isShowTrends");
		r.addProperty("orderingCount", filter(orders, o -> num(o, "userId") == num(u, "userId") && WAIT.contains(num(o, "orderState"))).size());
		return r;
	}

	/** The avatar upload: uid, sign = md5(uid uid seesionKey uid), file attach; replies errorid/errormsg. */
	synchronized JsonObject avatar(Map<String, String> p, Map<String, byte[]> files) {
		int uid = i(p, "uid", 0);
		JsonObject u = users.get(uid), r = new JsonObject();
		String error = u == null ? "用户不存在"
				: !md5("" + uid + uid + str(u, "seesionKey") + uid).equalsIgnoreCase(s(p, "sign")) ? "签名错误"
				: files.get("attach") == null ? "没有收到图片" : null;
		if (error == null) {
			avatars.put(uid, files.get("attach"));
			u.addProperty("userPhoto", base + "/img/avatar/" + uid + ".jpg");
		}
		r.addProperty("errorid", error == null ? 1 : 0);
		r.addProperty("errormsg", error == null ? "头像上传成功" : error);
		return r;
	}

	private JsonObject saveAddr(Map<String, String> p, JsonObject user, boolean update) {
		int uid = i(p, "userId", 0);
		JsonObject a = update ? filter(addresses, o -> num(o, "userId") == uid && num(o, "id") == i(p, "id", 0)).stream().findFirst().orElse(null)
				: new JsonObject();
		if (user == null || a == null) {
			return reply(0, user == null ? "请先登录" : "地址不存在");
		}
		if (s(p, "contract").isEmpty() || s(p, "telphone").isEmpty() || s(p, "address").isEmpty()) {
			return reply(0, "请填写完整的收货信息");
		}
		for (String k : new String[] { "contract", "telphone", "address", "desc" }) {
			a.addProperty(k, s(p, k));
		}
		if (!update) {
			a.addProperty("id", ++lastId);
			a.addProperty("userId", uid);
			addresses.add(a);
		}
		setDefault(a, i(p, "state", 0) == 1);
		return reply(update ? 1 : num(a, "id"), update ? "修改成功" : "添加成功");
	}

	/** Keeps at most one default address (state 1) per user. */
	private void setDefault(JsonObject a, boolean isDefault) {
		if (isDefault) {
			for (JsonObject o : addresses) {
				if (num(o, "userId") == num(a, "userId")) {
					o.addProperty("state", 0);
				}
			}
		}
		a.addProperty("state", isDefault ? 1 : 0);
	}

	// ------------------------------------------------------------------ orders

	/** One order from the fields, or the cart's batch: a JSON list of such field sets in data. */
	private JsonObject submit(Map<String, String> p) {
		List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		if (s(p, "data").startsWith("[")) {
			for (JsonElement e : JsonParser.parseString(s(p, "data")).getAsJsonArray()) {
				Map<String, String> m = new HashMap<String, String>();
				for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
					m.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
				}
				forms.add(m);
			}
		} else {
			forms.add(p);
		}
		List<JsonObject> made = new ArrayList<JsonObject>();
		for (Map<String, String> m : forms) {
			JsonObject o = newOrder(m);
			if (o.has("resultId")) {
				return o;
			}
			made.add(o);
		}
		for (JsonObject o : made) {
			// A new address goes into the user's address book, once.
			JsonObject addr = o.getAsJsonObject("addrBo");
			List<JsonObject> own = filter(addresses, x -> num(x, "userId") == num(o, "userId"));
			JsonObject a = filter(own, x -> str(x, "address").equals(str(addr, "address"))
					&& str(x, "contract").equals(str(addr, "contract"))).stream().findFirst().orElse(null);
			if (num(addr, "id") <= 0 && a == null) {
				a = addr.deepCopy();
				a.addProperty("id", ++lastId);
				a.addProperty("userId", num(o, "userId"));
				setDefault(a, own.isEmpty());
				addresses.add(a);
			}
			if (num(addr, "id") <= 0) {
				addr.addProperty("id", num(a, "id"));
			}
			orders.add(o);
			record(o, 1, true);
		}
		return made.size() == 1 ? with(made.get(0).deepCopy(), 1, "订单提交成功") : reply(1, "订单提交成功");
	}

	/** The order the fields describe, or a failure reply (resultId 0). */
	private JsonObject newOrder(Map<String, String> m) {
		JsonObject store = store(i(m, "storeId", 0)), o = new JsonObject();
		JsonArray in = s(m, "detailList").startsWith("[") ? JsonParser.parseString(s(m, "detailList")).getAsJsonArray() : new JsonArray();
		JsonObject addr = s(m, "addrBo").startsWith("{") ? JsonParser.parseString(s(m, "addrBo")).getAsJsonObject() : new JsonObject();
		if (!users.containsKey(i(m, "userId", 0)) || store == null || num(store, "storeState") == 0) {
			return reply(0, store == null || users.containsKey(i(m, "userId", 0)) ? "店家暂不接受订单" : "请先登录");
		}
		if (str(addr, "address").isEmpty() || str(addr, "telphone").isEmpty()) {
			return reply(0, "请填写收货地址");
		}
		JsonArray detail = new JsonArray();
		double total = 0;
		int count = 0;
		for (JsonElement e : in) {
			JsonObject d = e.getAsJsonObject(), prod = find(products, "id", num(d, "id")), l = new JsonObject();
			JsonObject src = prod != null ? prod : d;
			if (num(d, "buycount") <= 0) {
				continue;
			}
			l.add("id", d.get("id"));
			l.addProperty("name", str(src, "name"));
			l.addProperty("productPhoto", str(src, "photo"));
			l.addProperty("standard", str(src, "standard"));
			l.addProperty("unit", prod != null ? str(prod, "unit") : str(d, "standard"));
			l.addProperty("price", src.get("price").getAsDouble());
			l.addProperty("buycount", num(d, "buycount"));
			l.addProperty("type", num(d, "type"));
			total += src.get("price").getAsDouble() * num(d, "buycount");
			count += num(d, "buycount");
			detail.add(l);
		}
		if (detail.size() == 0) {
			return reply(0, "订单中没有商品");
		}
		int id = ++lastId;
		o.addProperty("orderId", id);
		o.addProperty("orderNo", time(System.currentTimeMillis()).substring(0, 10).replace("-", "") + id);
		o.addProperty("orderTime", time(System.currentTimeMillis()));
		o.addProperty("orderDesc", s(m, "orderDesc"));
		o.addProperty("totalPrice", Math.round(total * 100) / 100.0);
		o.addProperty("totalNum", count);
		o.addProperty("orderReachTime", s(m, "orderReachTime"));
		o.add("addrBo", addr);
		o.add("storeBo", store.deepCopy());
		for (String k : new String[] { "storeId", "storeType", "storeName", "storePhoto", "storeTel", "isHadDiscount", "isHadGood" }) {
			o.add(k, store.get(k));
		}
		o.addProperty("userId", i(m, "userId", 0));
		o.add("orderStateBo", new JsonArray());
		o.add("detailList", detail);
		return o;
	}

	/** Moves an order: a state-history entry (the user's own or the store's) and a push message. */
	private void record(JsonObject o, int state, boolean byUser) {
		long now = System.currentTimeMillis();
		String desc = state == 11 ? "店家未响应您的订单" : OrderStateEnum.getEnum(state).getStateDesc();
		o.addProperty("orderState", state);
		o.addProperty("orderStateDesc", desc);
		JsonObject h = new JsonObject();
		h.addProperty("id", ++lastId);
		h.addProperty("orderState", state);
		h.addProperty("orderTime", time(now));
		h.addProperty("storeType", byUser ? 0 : num(o, "storeType"));
		h.addProperty("orderPhoto", byUser ? str(users.get(num(o, "userId")), "userPhoto") : str(o, "storePhoto"));
		o.getAsJsonArray("orderStateBo").add(h);
		JsonObject msg = new JsonObject();
		msg.addProperty("orderId", num(o, "orderId"));
		msg.addProperty("pushMsg", desc);
		msg.addProperty("pushTime", time(now));
		pushes.add(msg);
	}

	/** The id of the order with that order number, or 0. */
	synchronized int orderId(String orderNo) {
		JsonObject o = filter(orders, x -> str(x, "orderNo").equals(orderNo)).stream().findFirst().orElse(null);
		return o == null ? 0 : num(o, "orderId");
	}

	/** The merchant's side: moves the order to any state 1..11 it is not already in. */
	synchronized boolean setOrderState(int orderId, int state) {
		JsonObject o = find(orders, "orderId", orderId);
		if (o == null || state < 1 || state > 11 || state == num(o, "orderState")) {
			return false;
		}
		record(o, state, false);
		return true;
	}

	/** The user's push messages in the startTime..endTime window, newest first, each with its order. */
	private List<JsonObject> pushList(int uid, Map<String, String> p) {
		long from = parseTime(s(p, "startTime"), false), to = parseTime(s(p, "endTime"), true);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject msg : pushes) {
			JsonObject o = find(orders, "orderId", num(msg, "orderId"));
			long t = parseTime(str(msg, "pushTime"), false);
			if (num(o, "userId") == uid && t >= from && t <= to) {
				JsonObject m = o.deepCopy();
				m.add("pushMsg", msg.get("pushMsg"));
				m.add("pushTime", msg.get("pushTime"));
				out.add(0, m);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ helpers

	private void addFeed(String type, String idType, String id, String desc, JsonObject store) {
		JsonObject f = new JsonObject();
		f.addProperty("feedId", ++lastId);
		f.addProperty("datetime", time(System.currentTimeMillis()));
		f.addProperty("type", type);
		f.addProperty("idType", idType);
		f.addProperty("id", id);
		f.addProperty("desc", desc);
		feed.add(feedStore(f, store));
	}

	private static JsonObject feedStore(JsonObject f, JsonObject store) {
		if (store != null) {
			for (String k : new String[] { "storeType", "isHadGood", "isHadDiscount" }) {
				f.add(k, store.get(k));
			}
		}
		return f;
	}

	private static String who(JsonObject user) {
		return user == null ? "有用户" : "用户<b>" + str(user, "userName") + "</b>";
	}

	private void log(Map<String, String> p, byte[] photo) {
		Map<String, Object> e = new LinkedHashMap<String, Object>(p);
		if (photo != null) {
			e.put("photo", photo);
		}
		log.add(e);
	}

	private JsonObject store(int id) {
		return find(stores, "storeId", id);
	}

	private JsonObject byName(String name) {
		return filter(new ArrayList<JsonObject>(users.values()), u -> !name.isEmpty()
				&& (name.equals(str(u, "userName")) || name.equals(str(u, "userTel")))).stream().findFirst().orElse(null);
	}

	private JsonObject byTel(String tel) {
		return filter(new ArrayList<JsonObject>(users.values()), u -> str(u, "userTel").equals(tel)).stream().findFirst().orElse(null);
	}

	/** Page page (from 1) of perPage (10) items; an empty page is resultId 0, which the callers read as "no more". */
	private static JsonObject page(List<JsonObject> all, Map<String, String> p, String empty) {
		int per = i(p, "perPage", 10) > 0 ? i(p, "perPage", 10) : 10, from = (Math.max(i(p, "page", 1), 1) - 1) * per;
		return list(all.subList(Math.min(from, all.size()), Math.min(from + per, all.size())), i(p, "page", 1) > 1 ? "没有更多了" : empty);
	}

	private static JsonObject list(List<JsonObject> items, String empty) {
		JsonObject r = reply(items.isEmpty() ? 0 : 1, items.isEmpty() ? empty : "获取成功");
		JsonArray data = new JsonArray();
		for (JsonObject o : items) {
			data.add(o);
		}
		r.add("data", data);
		return r;
	}

	static JsonObject reply(int id, String msg) {
		return with(new JsonObject(), id, msg);
	}

	private static JsonObject with(JsonObject o, int id, String msg) {
		o.addProperty("resultId", id);
		o.addProperty("resultMsg", msg);
		return o;
	}

	private static JsonObject with(JsonObject o, String key, JsonElement value) {
		o.add(key, value);
		return o;
	}

	private static JsonObject prop(String key, JsonElement value) {
		return with(new JsonObject(), key, value);
	}

	private static JsonObject merge(JsonObject defaults, JsonObject o) {
		JsonObject r = defaults.deepCopy();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			r.add(e.getKey(), e.getValue());
		}
		return r;
	}

	/** Seed strings starting with / are paths on this server. */
	private JsonElement rebase(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
				f.setValue(rebase(f.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int k = 0; k < a.size(); k++) {
				a.set(k, rebase(a.get(k)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (keep.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	private static JsonObject find(List<JsonObject> list, String key, int id) {
		return filter(list, o -> num(o, key) == id).stream().findFirst().orElse(null);
	}

	private static int count(List<JsonObject> list, JsonObject owner, String key) {
		return filter(list, o -> num(o, key) == num(owner, key)).size();
	}

	private static List<JsonObject> elements(JsonArray a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	static int num(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static String str(JsonObject o, String k) {
		return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	/** A request value, trimmed; absent, "" and "null" are all "". */
	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.trim().equals("null") ? "" : v.trim();
	}

	static int i(Map<String, String> p, String k, int def) {
		try {
			return (int) Double.parseDouble(s(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double d(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(s(p, k));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Epoch seconds or millis, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (a whole day); blank is no bound. */
	private static long parseTime(String v, boolean end) {
		try {
			if (v.matches("\\d+")) {
				return v.length() <= 10 ? Long.parseLong(v) * 1000 : Long.parseLong(v);
			}
			if (v.length() > 10) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
			}
			return new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime() + (end ? DAY - 1 : 0);
		} catch (ParseException | NumberFormatException e) {
			return end ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
