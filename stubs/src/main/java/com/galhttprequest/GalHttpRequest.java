// Stand-in for the GalHttpRequest HTTP client library: plain HttpURLConnection, GET with the URL's
// query, or a UTF-8 form POST once post fields are set; no cache.
package com.galhttprequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHttpResponse;

public class GalHttpRequest {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "GalHttpRequest");
		t.setDaemon(true);
		return t;
	});

	private final String url;
	private static final AtomicInteger RUNNING = new AtomicInteger();
	private final List<Header> headers = new ArrayList<Header>();
	private final Map<String, String> postData = new LinkedHashMap<String, String>();
	private GalHttpRequestListener listener;
	/** Status of the last failed exchange, -1 when no reply came at all. */
	private int failedStatus = -1;

	public interface GalHttpLoadTextCallBack {
		void textLoaded(String text);
	}

	public interface GalHttpLoadImageCallBack {
		void imageLoaded(Bitmap bitmap);
	}

	public interface GalHttpRequestListener {
		void loadFinished(InputStream is, boolean fromcache);

		void loadFailed(HttpResponse respone, InputStream cacheInputStream);
	}

	private GalHttpRequest(String url) {
		this.url = url;
	}

	/** The context is not needed and may be null. */
	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	/** The pairs (null or empty allowed) are appended to the URL as its query. */
	public static GalHttpRequest requestWithURL(Context context, String url, NameValuePair... params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (NameValuePair p : params) {
				sb.append(sep).append(encode(p.getName())).append('=').append(encode(p.getValue()));
				sep = '&';
			}
		}
		return new GalHttpRequest(sb.toString());
	}

	public static GalHttpRequest requestWithURL(Context context, String url, Header... headers) {
		GalHttpRequest request = new GalHttpRequest(url);
		if (headers != null) {
			for (Header h : headers) {
				request.headers.add(h);
			}
		}
		return request;
	}

	/** Adds a form field; a request with fields is sent as a POST, otherwise as a GET. */
	public void setPostValueForKey(String key, String value) {
		postData.put(key, value);
	}

	public void setListener(GalHttpRequestListener listener) {
		this.listener = listener;
	}

	/** Blocks; the body as UTF-8, or null on any failure. */
	public String startSyncRequestString() {
		byte[] body = load();
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/** Loads off the calling thread; textLoaded runs on the main looper, with null on failure. */
	public void startAsynRequestString(final GalHttpLoadTextCallBack callBack) {
		POOL.execute(() -> {
			final String text = startSyncRequestString();
			onMain(() -> callBack.textLoaded(text));
		});
	}

	/** Blocks; the body, or null on any failure. */
	public InputStream startSynchronous() {
		byte[] body = load();
		return body == null ? null : new ByteArrayInputStream(body);
	}

	/** Loads off the calling thread and reports to the listener on that thread. */
	public void startAsynchronous() {
		POOL.execute(() -> {
			InputStream is = startSynchronous();
			if (listener == null) {
				return;
			}
			if (is != null) {
				listener.loadFinished(is, false);
			} else {
				listener.loadFailed(failedStatus < 0 ? null
						: new BasicHttpResponse(HttpVersion.HTTP_1_1, failedStatus, null), null);
			}
		});
	}

	/** Blocks; the decoded body, or null on any failure. */
	public Bitmap startSyncRequestBitmap() {
		byte[] body = load();
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}

	/** Loads off the calling thread; imageLoaded runs on the main looper, with null on failure. */
	public void startAsynRequestBitmap(final GalHttpLoadImageCallBack callBack) {
		POOL.execute(() -> {
			final Bitmap bitmap = startSyncRequestBitmap();
			onMain(() -> callBack.imageLoaded(bitmap));
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String encode(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	/** Requests under way, so that the device can tell when the network is quiet. */
	public static int running() {
		return RUNNING.get();
	}

	/** One exchange: the body of a 2xx reply, or null. */
	private byte[] load() {
		HttpURLConnection conn = null;
		RUNNING.incrementAndGet();
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			for (Header h : headers) {
				conn.setRequestProperty(h.getName(), h.getValue());
			}
			if (!postData.isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : postData.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
				}
				byte[] bytes = form.toString().getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				try (OutputStream out = conn.getOutputStream()) {
					out.write(bytes);
				}
			}
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				failedStatus = status;
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} catch (IOException | RuntimeException e) {
			failedStatus = -1;
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			RUNNING.decrementAndGet();
		}
	}
}
