/*
 * Posts a text body over HTTP and returns the raw reply bytes.
 */
package com.zenlara.aiyusan.wxapi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信支付网络工具
 */
public class WX_Pay_Util {
	/**
	 * POST 一段 XML，返回应答内容；失败时返回 null
	 */
	public static byte[] httpPost(String url, String entity) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// Enabling output makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream out = c.getOutputStream();
			// ISO-8859-1 maps each char to one byte, matching how WXPay packed its UTF-8 bytes
			// into the string.
			out.write(entity.getBytes("ISO-8859-1"));
			out.close();
			// A non-200 status, a timeout after 10 seconds, or any other exception all give null.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
