/*
 * Sends HTTP requests with a JSON content type, a 10-second connect and 25-second read timeout,
 * and SdkInfo's user agent, then reads the whole response body into a growable buffer and decodes
 * it as UTF-8. GET builds its URL from a base path and a query string made from a map. POST writes
 * the JSON text as the body and returns the body only on status 200, and null for any other
 * status. I/O failures reach the caller as IOException.
 */
package com.ixdetec.b.a.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

import com.ixdetec.bqmmsdk.sdk.SdkInfo;

/**
 * 网络客户端，提供HTTP/HTTPS请求的封装支持
 */
public final class HttpClient {
	private static String httpGet(String urlPath) throws IOException {
		URL url = new URL(urlPath);
		// openConnection does no network I/O; the request is sent at getInputStream below.
		// Timeouts are in milliseconds.
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(25000);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("User-Agent", SdkInfo.getUserAgent());
		// This call connects and sends the GET; for an HTTP status of 400 or above it throws
		// IOException instead of returning a stream.
		InputStream is = conn.getInputStream();
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			// Reads one byte per call until read returns -1 at end of stream; the
			// BufferedInputStream keeps each call from reaching the socket.
			while (current != -1) {
				current = bis.read();
				if (current != -1)
					baf.append((byte) current);
			}
			byte[] body = baf.toByteArray();
			// Decoding happens once, after all bytes are collected, so a multi-byte UTF-8
			// character split across reads stays whole.
			String jsonStr = EncodingUtils.getString(body, "UTF-8");
			baf.clear();
			bis.close();
			if (is != null)
				is.close();
			return jsonStr;
		} finally {
			is.close();
		}
	}

	public static String httpPost(String urlPath, String jsonParams)
			throws IOException {
		// Content-Length below is taken from this byte array, so it counts bytes, not characters:
		// "héllo" is 5 characters but 6 bytes in UTF-8, Android's default charset.
		byte[] data = jsonParams.getBytes();

		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(25000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		conn.setRequestProperty("User-Agent", SdkInfo.getUserAgent());
		try {
			OutputStream outStream = conn.getOutputStream();
			try {
				outStream.write(data);
			} finally {
				outStream.close();
			}
			// getResponseCode blocks until the server replies; checking it before getInputStream
			// lets a non-200 reply return null rather than throw.
			int statusCode = conn.getResponseCode();
			String jsonStr = null;
			InputStream is = null;
			BufferedInputStream bis = null;
			ByteArrayBuffer baf = null;
			// Only 200 is read; any other code, including 201 or 204, leaves jsonStr null.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				try {
					bis = new BufferedInputStream(is);
					baf = new ByteArrayBuffer(1024);
					int current = 0;
					while (current != -1) {
						current = bis.read();
						if (current != -1)
							baf.append((byte) current);
					}
					byte[] body = baf.toByteArray();
					jsonStr = EncodingUtils.getString(body, "UTF-8");
				} finally {
					is.close();
				}
			}
			if (baf != null)
				baf.clear();
			if (bis != null)
				bis.close();
			if (is != null)
				is.close();

			return jsonStr;
		} finally {
			// disconnect runs even when writing or reading throws.
			conn.disconnect();
		}
	}

	public static String httpGetWithParams(String path, Map<String, String> params)
			throws IOException {
		// Keys and values are appended without URL-encoding, so they must already be URL-safe; an
		// empty map gives a URL ending in "?".
		return httpGet(path + "?" + buildQueryString(params));
	}

	private static String buildQueryString(Map<String, String> params) {
		StringBuilder queryString = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			queryString.append(entry.getKey()).append("=")
					.append(entry.getValue()).append("&");
		}
		// strip the trailing "&" when there is one
		if (queryString.length() == 0)
			return "";
		// Example: {a=1, b=2} builds "a=1&b=2&", cut here to "a=1&b=2"; pair order follows the
		// map's iteration order.
		return queryString.substring(0, queryString.length() - 1);
	}

}
