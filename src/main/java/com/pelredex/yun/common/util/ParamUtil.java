package com.pelredex.yun.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galhttprequest.GalHttpRequest;
import com.google.gson.Gson;
import com.pelredex.yun.app.model.ServerInterEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数：每个请求带接口的 model/action/version、设备信息（phoneImei、phoneModel、phoneSysCode、
 * appCode、channelKey），以及调用者的每个参数。数字和字符串按文本发送，列表、Map和对象按JSON发送。
 */
public class ParamUtil {
	/**
	 * toText uses this one Gson instance for every list, map or object value.
	 */
	private static final Gson gson = new Gson();
	/**
	 * Matches a backslash, a u and exactly four hex digits; group 1 holds the digits.
	 */
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** 表单POST：参数写入请求的post字段（UTF-8） */
	public static void initPostRequest(GalHttpRequest request, ServerInterEnum api, HashMap<String, Object> paramMap, Context context) {
		for (Map.Entry<String, String> e : buildParams(api, paramMap, context).entrySet()) {
			request.setPostValueForKey(e.getKey(), e.getValue());
		}
	}

	/** 批量提交（如多个订单）：整个列表以JSON放在字段 data 中 */
	public static void initPostRequest(GalHttpRequest request, ServerInterEnum api, List<HashMap<String, Object>> paramList, Context context) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// toText turns the list into a JSON array, so the server receives one field named data
		// that holds the whole batch.
		paramMap.put("data", paramList);
		initPostRequest(request, api, paramMap, context);
	}

	/** 同样的参数，作为NameValuePair数组 */
	public static NameValuePair[] initParams(ServerInterEnum api, HashMap<String, Object> paramMap, Context context) {
		Map<String, String> params = buildParams(api, paramMap, context);
		// The array length equals the map size, and entries keep buildParams' insertion order, so
		// the fixed fields come first.
		NameValuePair[] pairs = new NameValuePair[params.size()];
		int i = 0;
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs[i++] = new BasicNameValuePair(e.getKey(), e.getValue());
		}
		return pairs;
	}

	/** 同样的参数，用于带文件的multipart提交（HttpCollection.httpPost） */
	public static Map<String, Object> initParamsPhoto(Context context, ServerInterEnum api, HashMap<String, Object> paramMap) {
		// Returns a fresh LinkedHashMap copy, so the caller gets the same field order in a map
		// whose values are typed as Object.
		return new LinkedHashMap<String, Object>(buildParams(api, paramMap, context));
	}

	/** 把返回内容中的 \\uXXXX 转回字符 */
	public static String unicodeToChinese(String text) {
		// Text with no backslash-u in it is returned as is, and so is null.
		if (text == null || text.indexOf("\\u") < 0) {
			return text;
		}
		Matcher m = UNICODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static Map<String, String> buildParams(ServerInterEnum api, Map<String, Object> paramMap, Context context) {
		// LinkedHashMap keeps the order in which fields are put. A caller key equal to a fixed one
		// replaces its value but keeps its early position.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("model", api.getModel());
		params.put("action", api.getAction());
		params.put("version", api.getVersion());
		params.put("phoneImei", getImei(context));
		params.put("phoneModel", Build.MODEL);
		params.put("phoneSysCode", Build.VERSION.RELEASE);
		params.put("appCode", getAppCode(context));
		params.put("channelKey", getChannel(context));
		// With a null paramMap, only the eight fixed fields are sent.
		if (paramMap != null) {
			for (Map.Entry<String, Object> e : paramMap.entrySet()) {
				params.put(e.getKey(), toText(e.getValue()));
			}
		}
		return params;
	}

	private static String toText(Object value) {
		if (value == null) {
			return "";
		}
		// Scalars go as their plain text, e.g. 3 becomes "3" and true becomes "true". Anything
		// else, such as a list or a map, goes to Gson as JSON.
		if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return value.toString();
		}
		return gson.toJson(value);
	}

	private static String getImei(Context context) {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (RuntimeException e) {
			// 新系统不再向普通应用提供IMEI
		}
		// When the telephony id is null or the call throws, the Android secure id is used instead.
		// If both are missing the result is an empty string, so this field is never null.
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	private static String getAppCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 渠道标识：清单中 application 的 meta-data UMENG_CHANNEL */
	private static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
