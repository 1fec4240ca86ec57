/*
 * Network helper for the app's server. The static get and httpWccPost methods open their own
 * connections, the GET through Apache HttpClient and the multipart POST through HttpURLConnection,
 * and both return the body text or null on failure. The other methods build a GalHttpRequest
 * against BASE_REQUEST_URL, with parameters from ParamUtil in the string variants, and store it in
 * the static mRequest, so each call replaces the previous request. getInstance must run once
 * before syncRequestString or any instance method, because it sets the static mContext they pass
 * along.
 */
package com.pelredex.yun.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galhttprequest.GalHttpRequest;
import com.pelredex.yun.app.model.ServerInterEnum;
import com.pelredex.yun.app.model.UploadUserPhotoBO;
import com.pelredex.yun.common.base.BaseHandler;
import com.pelredex.yun.common.util.GsonUtil;
import com.pelredex.yun.common.util.ParamUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Httprequest {
	/**
	 * Singleton created lazily by getInstance; the context from the first call is the only one
	 * ever kept.
	 */
	private static Httprequest mHttprequest;
	/**
	 * Each URL can be overridden through a system property; the second argument is the fallback.
	 */
	public static final String UPLOAD_PRODUCT_URL = System.getProperty("yun.uploadProductUrl", "http://pricecheck.example/getbarcodeinfo.php");
	public static final String UPDATE_PHOTO_REQUESTURL = System.getProperty("yun.updatePhotoUrl", "http://www.storeapp.example/uc_server/uploadedavatar.php");
	public static final String BASE_REQUEST_URL = System.getProperty("yun.baseRequestUrl", "http://mobile.storeapp.example/apk/index.php");
	private static Context mContext;
	/**
	 * Shared by all methods and overwritten by each new request.
	 */
	private static GalHttpRequest mRequest;

	private Httprequest(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so that two first calls cannot create two instances; contexts passed in later
	 * calls are ignored.
	 */
	public static synchronized Httprequest getInstance(Context context) {
		if (mHttprequest == null) {
			mHttprequest = new Httprequest(context);
		}
		return mHttprequest;
	}

	/**
	 * 通过http Get方式获得返回的数据
	 * 
	 * @param url
	 * @return
	 */
	public static String get(String url) {
		String mResponseResult = null;
		// HttpClient 连接 超时设定
		final HttpParams params = new BasicHttpParams();
		// 这里设置5秒钟请求超时没有响应即终止连接
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		// 这里设置60*10秒钟请求超时没有响应即终止读取数据
		HttpConnectionParams.setSoTimeout(params, 60 * 1000 * 10);

		// 发送相应的请求给服务器端
		final DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient(params);
		// The client waits up to 5000 ms to connect and up to 60 * 1000 * 10 = 600000 ms, ten
		// minutes, between reads.
		final HttpGet mHttpRequest = new HttpGet(url);

		HttpResponse mhttpResponse = null;
		// 可避免处理响应时占用过多的内存
		final BasicResponseHandler myHandler = new BasicResponseHandler();
		try {
			mhttpResponse = mDefaultHttpClient.execute(mHttpRequest);
		} catch (ClientProtocolException e) {
			return mResponseResult;
		} catch (IOException e) {
			// The match is on the exact class: a socket timeout or a refused host returns null at
			// once, and any other IOException falls through with no response, so the method also
			// ends with null.
			if (e.getClass().equals(SocketTimeoutException.class)) {
				return mResponseResult;
			} else if (e.getClass().equals(HttpHostConnectException.class)) {
				return mResponseResult;
			}
		}
		try {
			// 接收返回的信息
			if (null != mhttpResponse) {
				mResponseResult = myHandler.handleResponse(mhttpResponse);
				// The body goes through ParamUtil.unicodeToChinese, and the request is then
				// aborted to release its connection.
				mResponseResult = ParamUtil.unicodeToChinese(mResponseResult);
				mHttpRequest.abort();
			}
		} catch (HttpResponseException e) {
			// BasicResponseHandler throws this for a status of 300 or more, so error bodies are
			// discarded and null is returned.
			mResponseResult = null;
		} catch (UnsupportedEncodingException e) {
			mResponseResult = null;
		} catch (IOException e) {
			mResponseResult = null;
		}
		return mResponseResult;
	}

	/**
	 * Sends params and files as one multipart/form-data POST and returns the decoded body only for
	 * status 200; a bad URL, any I/O error or any other status yields null.
	 */
	public static String httpWccPost(String path, List<? extends NameValuePair> params, Map<String, File> file) {
		final StringBuilder sb = new StringBuilder();
		// A fresh UUID for each call, so the separator is very unlikely to occur inside a file's
		// bytes.
		final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String mResponseResult = null;
		HttpURLConnection conn;
		URL url;
		try {
			url = new URL(path);
		} catch (final Exception e) {
			return null;
		}
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000); // 读取超时 毫秒
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");

			conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
			final DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

			// 表单参数：每个参数一段，以边界分隔
			if (params != null) {
				for (final NameValuePair param : params) {
					// For a pair with name a and value b this writes --BOUNDARY, CRLF,
					// Content-Disposition: form-data; name="a", CRLF, the text/plain header, a
					// blank line, then b and CRLF.
					outStream.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (file != null) {
				for (final Map.Entry<String, File> img : file.entrySet()) {
					// Null files are skipped. A file part carries the file name in its headers, is
					// streamed 1024 bytes at a time, and ends with a CRLF.
					if (img.getValue() != null) {
						outStream.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + img.getKey() + "\"; filename=\""
								+ img.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						final InputStream is = new FileInputStream(img.getValue());
						final byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						is.close();
						outStream.write("\r\n".getBytes("UTF-8"));
					}
				}
			}
			// 结束边界
			outStream.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

			outStream.flush();
			// getResponseCode completes the request and blocks for the reply; with the 5000 ms
			// read timeout, a slow server ends in the catch and null.
			final int res = conn.getResponseCode();
			if (res == 200) {
				InputStream in = conn.getInputStream();
				int ch;
				// Each byte becomes one char, then the whole text is URL-decoded as UTF-8, so plus
				// signs become spaces and %XX sequences become bytes.
				while ((ch = in.read()) != -1) {
					sb.append((char) ch);
				}
				mResponseResult = sb.toString();
				mResponseResult = URLDecoder.decode(mResponseResult, "utf-8");
			}
			if (null == mResponseResult) {
				mResponseResult = null;
			} else {
				mResponseResult = ParamUtil.unicodeToChinese(mResponseResult);
			}
		} catch (final Exception e) {
			return null;
		}
		return mResponseResult;
	}

	/*********** 返回string 网络请求 ************************************************/
	/**
	 * 返回 string 内容 同步网络请求
	 * 
	 * @param api
	 * @param paramMap
	 * @return
	 */
	public synchronized static String syncRequestString(ServerInterEnum api, HashMap<String, Object> paramMap) {
		// Static, so it relies on getInstance having set mContext. It is synchronized on the
		// class, as getInstance is, so two of these calls cannot interleave on mRequest.
		final NameValuePair[] params = ParamUtil.initParams(api, paramMap, mContext);
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL, params);
		String returnChars = mRequest.startSyncRequestString();
		// Empty or null replies are returned unchanged; anything else goes through
		// ParamUtil.unicodeToChinese.
		if (!TextUtils.isEmpty(returnChars))
			returnChars = ParamUtil.unicodeToChinese(returnChars);
		return returnChars;
	}

	/**
	 * 异步请求post方式
	 * 
	 * @param mHandler
	 * @param api
	 * @param paramMap
	 */
	public void asynPostRequest(BaseHandler mHandler, ServerInterEnum api, HashMap<String, Object> paramMap) {
		// Parameters are attached by ParamUtil.initPostRequest instead of being passed to
		// requestWithURL. The method returns at once, and the reply only reaches textLoaded, where
		// it is printed.
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL);
		ParamUtil.initPostRequest(mRequest, api, paramMap, mContext);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				if (!TextUtils.isEmpty(text))
					text = ParamUtil.unicodeToChinese(text);
				System.out.println(text);
			}
		});
	}

	/**
	 * 返回 string 内容 异步网络请求
	 * 
	 * @param mHandler
	 */
	public void asynRequestStringInitHttpParams(BaseHandler mHandler, ServerInterEnum api, HashMap<String, Object> paramMap) {
		// Works like syncRequestString but asynchronously: parameters are passed to
		// requestWithURL, and the reply is only printed in the callback.
		final NameValuePair[] params = ParamUtil.initParams(api, paramMap, mContext);
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL, params);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				if (!TextUtils.isEmpty(text))
					text = ParamUtil.unicodeToChinese(text);
				System.out.println(text);
			}
		});
	}

	/*******************************************************************************/

	/*********** 返回InputStream 网络请求 ********************************************/
	/**
	 * 返回 InputStream 内容同步网络请求
	 * 
	 * @return
	 */
	public InputStream syncRequestInputStream() {
		// No parameters are sent; the caller gets the stream that GalHttpRequest returns for
		// BASE_REQUEST_URL.
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL);
		final InputStream is = mRequest.startSynchronous();
		return is;
	}

	/**
	 * 返回 InputStream 内容异步网络请求
	 * 
	 * @param mHandler
	 */
	public void asynRequestInputStream(BaseHandler mHandler) {
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL);
		mRequest.setListener(new GalHttpRequest.GalHttpRequestListener() {

			@Override
			public void loadFinished(final InputStream is, boolean fromcache) {
				// Both callbacks hand their work to mHandler, so the printing runs on that
				// handler's thread rather than the loader's.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						System.out.println(is.toString());
					}
				});
			}

			@Override
			public void loadFailed(final HttpResponse respone, final InputStream cacheInputStream) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						System.out.println(respone);
					}
				});
			}
		});
		mRequest.startAsynchronous();
	}

	/*******************************************************************************/

	// ////////////////暂时放这儿/////////////////////////////////////////////

	/*********** 返回 bitmap 网络请求 ***********************************************/
	/**
	 * 返回位图的网络请求 同步线程的网络请求
	 * 
	 * @return
	 */
	public Bitmap syncRequestBitmap() {
		// The Accept-Language header asks for Chinese content, and q=0.5 gives plain zh half the
		// weight of zh-cn.
		final Header header = new BasicHeader("Accept-Language", "zh-cn,zh;q=0.5");
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL, header);
		final Bitmap bitmap = mRequest.startSyncRequestBitmap();
		return bitmap;
	}

	/**
	 * 返回 Bitmap 异步网络请求
	 * 
	 * @param mHandler
	 */
	public void asynRequestBitmap(BaseHandler mHandler) {
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL);
		// Fetches BASE_REQUEST_URL as a bitmap with no parameters; the loaded image is only
		// printed.
		mRequest.startAsynRequestBitmap(new GalHttpRequest.GalHttpLoadImageCallBack() {

			@Override
			public void imageLoaded(Bitmap bitmap) {
				System.out.println(bitmap);
			}
		});
	}

	/***********************************************************************/

	public void asynRequestString(BaseHandler mHandler) {
		mRequest = GalHttpRequest.requestWithURL(mContext, Httprequest.BASE_REQUEST_URL);
		mRequest.startAsynRequestString(new GalHttpRequest.GalHttpLoadTextCallBack() {
			@Override
			public void textLoaded(String text) {
				System.out.println(text);
			}
		});
	}

	// 上传用户头像
	public UploadUserPhotoBO doUploadHeadPhotoServer(Map<String, Object> paramMap, Map<String, File> fileMap) {
		// Posts the parameters and files to UPDATE_PHOTO_REQUESTURL through
		// HttpCollection.httpPost, then maps the JSON reply onto UploadUserPhotoBO with GsonUtil.
		final String retJson = HttpCollection.httpPost(Httprequest.UPDATE_PHOTO_REQUESTURL, paramMap, fileMap);
		return GsonUtil.getObjectFromGson(retJson, UploadUserPhotoBO.class);
	}
}
