/*
 * Sends text fields and files to a URL as one multipart/form-data POST and returns the reply body.
 * Each field becomes a text/plain UTF-8 part, and each non-null file becomes an
 * application/octet-stream part that carries its file name. A random boundary separates the parts,
 * and a final boundary ending in a double dash closes the body.
 */
package com.pelredex.yun.common.cache;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 提交：文本字段和文件一起上传。
 */
public class HttpCollection {

	/**
	 * 提交字段和文件（为null的文件跳过），返回UTF-8的应答内容；失败或非200时返回null。
	 */
	public static String httpPost(String url, Map<String, Object> params, Map<String, File> files) {
		// A random UUID makes it unlikely that the boundary text appears inside any field value or
		// file content.
		final String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
					// Values are written through String.valueOf, so a null value is sent as the
					// text "null".
					out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> e : files.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
							+ e.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(e.getValue());
					byte[] buffer = new byte[4096];
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter ends with "--", which tells the server that no more parts
			// follow.
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
