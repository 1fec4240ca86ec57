/*
 * Checks the app's shared helpers against real traffic. Two tests start a throwaway HTTP server on
 * the loopback address that records each request's Content-Type and body and answers a fixed
 * reply, then parse what arrived there. The cart test writes an order and its lines through
 * OrderBO and OrderDetailBO into the application's dbHelper and reads them back. The other tests
 * call GsonUtil and UIHelperUtil directly.
 */
package com.pelredex.yun.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.MstoreApplication;
import com.pelredex.yun.app.model.BaseBO;
import com.pelredex.yun.app.model.OrderBO;
import com.pelredex.yun.app.model.OrderDetailBO;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.common.cache.Httprequest;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;
import com.pelredex.yun.common.util.UIHelperUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelredex.yun.Device;
import org.robolectric.RuntimeEnvironment;

/** Rules of the shared helpers the jobs rest on: wire format, JSON parsing, local cart schema, distances. */
@RunWith(Device.Runner.class)
public class CommonRulesTest {

	/** The form POST carries the endpoint, the device fields and each parameter as text or JSON; the batch form sends the list as data. */
	@Test
	public void paramUtilWritesTheWireFormat() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> bodies = new ArrayList<String>();
		HttpServer server = recorder(new ArrayList<String>(), bodies, "{\"resultId\":1,\"resultMsg\":\"\\u6210\\u529f\"}");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/index.php";
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put(BaseBO.PAGE, 2);
			paramMap.put(BaseBO.CURRENTLAT, 24.5);
			paramMap.put(BaseBO.DESC, "店铺");
			paramMap.put("ids", Arrays.asList(3, 4));
			GalHttpRequest request = GalHttpRequest.requestWithURL(context, url);
			ParamUtil.initPostRequest(request, ServerInterEnum.GET_OLD_PHONE_CODE, paramMap, context);
			String reply = ParamUtil.unicodeToChinese(request.startSyncRequestString());
			assertEquals("{\"resultId\":1,\"resultMsg\":\"成功\"}", reply);
			Map<String, String> form = parseForm(bodies.get(0));
			assertEquals("user", form.get("model"));
			assertEquals("doRequestAuthCodeForExist", form.get("action"));
			assertEquals("V6", form.get("version"));
			assertTrue(form.containsKey("phoneImei") && form.containsKey("phoneModel") && form.containsKey("phoneSysCode")
					&& form.containsKey("appCode") && form.containsKey("channelKey"));
			// Non-string values arrive as text: the Integer 2 as "2", the double 24.5 as "24.5",
			// and the list of 3 and 4 as the JSON array "[3,4]".
			assertEquals("2", form.get("page"));
			assertEquals("24.5", form.get("currentLat"));
			assertEquals("店铺", form.get("desc"));
			assertEquals("[3,4]", form.get("ids"));

			List<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
			orders.add(paramMap);
			request = GalHttpRequest.requestWithURL(context, url);
			// Given a list of maps instead of one map, initPostRequest sends the whole list as
			// JSON in the single field data, which starts with "[{" because the list holds one
			// map.
			ParamUtil.initPostRequest(request, ServerInterEnum.DO_SUBMITORDER, orders, context);
			request.startSyncRequestString();
			form = parseForm(bodies.get(1));
			assertEquals("doSubmitOrder", form.get("action"));
			assertTrue(form.get("data").startsWith("[{") && form.get("data").contains("\"desc\":\"店铺\""));

			// the query-string form gives the same pairs
			Map<String, String> pairs = new HashMap<String, String>();
			// initParams builds the same fields as pairs without sending them; the map equality
			// fails on any field or value present in one form and not the other.
			for (NameValuePair pair : ParamUtil.initParams(ServerInterEnum.GET_OLD_PHONE_CODE, paramMap, context)) {
				pairs.put(pair.getName(), pair.getValue());
			}
			assertEquals(parseForm(bodies.get(0)), pairs);
		} finally {
			server.stop(0);
		}
		// An empty string stays empty, and an escape cut short after two hex digits is left as it
		// stands.
		assertEquals("", ParamUtil.unicodeToChinese(""));
		assertEquals("a\\u12", ParamUtil.unicodeToChinese("a\\u12"));
	}

	/** The multipart post sends each parameter and each file as a part of its own, then the closing boundary. */
	@Test
	public void multipartPostSendsParametersAndFiles() throws Exception {
		final List<String> types = new ArrayList<String>(), bodies = new ArrayList<String>();
		HttpServer server = recorder(types, bodies, "{\"errorid\":1}");
		File file = File.createTempFile("attach", ".jpg");
		Files.write(file.toPath(), "JPEG".getBytes("UTF-8"));
		Map<String, File> files = new HashMap<String, File>();
		files.put("attach", file);
		try {
			assertEquals("{\"errorid\":1}", Httprequest.httpWccPost("http://127.0.0.1:" + server.getAddress().getPort() + "/upload/photo",
					Arrays.asList(new BasicNameValuePair("uid", "7")), files));
		} finally {
			server.stop(0);
		}
		// The boundary is read back from the request's Content-Type header because the test cannot
		// know it in advance; each delimiter is that value after "--", and the last one also ends
		// in "--".
		String boundary = "--" + types.get(0).replaceAll(".*boundary=", "");
		assertEquals(boundary + "\r\nContent-Disposition: form-data; name=\"uid\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n7\r\n"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"attach\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEG\r\n" + boundary + "--\r\n", bodies.get(0));
	}

	/**
	 * Null, empty and non-JSON input, and a resultId given as a string where a number is expected,
	 * all give null rather than an exception; only the well-formed reply yields an object.
	 */
	@Test
	public void gsonUtilGivesNullForBadInput() {
		assertNull(GsonUtil.getObjectFromGson(null, BaseBO.class));
		assertNull(GsonUtil.getObjectFromGson("", BaseBO.class));
		assertNull(GsonUtil.getObjectFromGson("<html>error</html>", BaseBO.class));
		assertNull(GsonUtil.getObjectFromGson("{\"resultId\":\"one\"}", BaseBO.class));
		assertEquals(1, GsonUtil.getObjectFromGson("{\"resultId\":1}", BaseBO.class).resultId);
	}

	/** The cart's own SQL: an order with lines 2×1.5 and 1×3.25 totals 6.25 for 3 items. */
	@Test
	public void cartTotalsThroughTheLocalSchema() {
		OrderBO order = new OrderBO();
		order.storeBo.storeId = 5;
		order.storeBo.storeName = "便利店";
		assertTrue(OrderBO.doAddOrder(order, MstoreApplication.dbHelper));
		addLine(order.orderId, 11, 1.5, 2);
		addLine(order.orderId, 12, 3.25, 1);

		// The test expects the first stored order to get id 1, so getNewOrderId, the next id, is
		// 2.
		assertEquals(1, OrderBO.getOrderByStoreId(5, MstoreApplication.dbHelper).orderId);
		// reads the order's address row (m_addr) and its lines
		assertEquals(2, OrderBO.getOrderInfoById(1, MstoreApplication.dbHelper).detailList.size());
		assertEquals(3, OrderBO.GetTotalOrderProductNum(MstoreApplication.dbHelper));
		// Compared within 1e-9 because the total is a double sum; 1.5 and 3.25 are exact in
		// binary, so 3.0 + 3.25 comes out as exactly 6.25.
		assertEquals(6.25, OrderBO.GetTotalOrderPrice(MstoreApplication.dbHelper), 1e-9);
		assertEquals(2, OrderBO.getNewOrderId(MstoreApplication.dbHelper));
	}

	/**
	 * Writes one cart line for an existing order; the product id goes into the line's id field,
	 * and a null result from doUpdateOrderDetail counts as a failed write.
	 */
	private static void addLine(int orderId, int productId, double price, int count) {
		OrderDetailBO line = new OrderDetailBO();
		line.orderBo.orderId = orderId;
		line.id = productId;
		line.price = price;
		line.buycount = count;
		assertTrue(OrderDetailBO.doUpdateOrderDetail(line, MstoreApplication.dbHelper) != null);
	}

	/**
	 * Below a kilometre whole metres are kept by truncating, not rounding (152.87 gives 152m);
	 * 1520 shows as kilometres with one decimal, 1.5km.
	 */
	@Test
	public void distancesFromTheCurrentPosition() {
		assertEquals("0m", UIHelperUtil.getDistanceStr(0.0));
		assertEquals("152m", UIHelperUtil.getDistanceStr(152.87));
		assertEquals("1.5km", UIHelperUtil.getDistanceStr(1520));
		// getRangeByLngAndLat measures from these static fields, so they are set first; being
		// static, they stay set for later tests in the same JVM.
		MstoreApplication.CURRENT_LAT = 24.48;
		MstoreApplication.CURRENT_LNG = 118.08;
		// 0.01 degree of latitude is about 1113 m; longitude comes first
		assertEquals(1113, UIHelperUtil.getRangeByLngAndLat(118.08, 24.49), 2);
		assertEquals(0, UIHelperUtil.getRangeByLngAndLat(118.08, 24.48), 1e-6);
	}

	/** A started server on 127.0.0.1 that keeps each request's Content-Type and body and answers REPLY. */
	private static HttpServer recorder(final List<String> types, final List<String> bodies, String reply) throws Exception {
		final byte[] answer = reply.getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler runs on the server's own thread; the test reads the lists only after its
		// blocking request has returned.
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			types.add(exchange.getRequestHeaders().getFirst("Content-Type"));
			bodies.add(body.toString("UTF-8"));
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Splits a URL-encoded form body into decoded names and values; each field must contain '='
	 * and is split at the first one, and a repeated name keeps its last value.
	 */
	private static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : body.split("&")) {
			int eq = field.indexOf('=');
			form.put(URLDecoder.decode(field.substring(0, eq), "UTF-8"), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
