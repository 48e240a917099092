// Replacement for xUtils 2's HttpUtils (not served by any registry): real HTTP with HttpURLConnection on a
// worker thread; every callback is delivered on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	private static final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, where xUtils 2's send returns an HttpHandler that can cancel the request.
	 * Here a started request always ends in onSuccess or onFailure, and onCancelled is never
	 * called.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					String body = form(params);
					String target = url;
					if (method == HttpMethod.GET && body.length() > 0)
						target += (url.contains("?") ? "&" : "?") + body;
					HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
					c.setConnectTimeout(15000);
					c.setReadTimeout(15000);
					c.setRequestMethod(method.name());
					if (method == HttpMethod.POST) {
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = c.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					InputStream in = open(c);
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					copy(in, buf, 0, null);
					final String text = buf.toString("UTF-8");
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(text));
						}
					});
				} catch (final Exception e) {
					fail(callBack, e);
				}
			}
		}).start();
	}

	/**
	 * autoResume and autoRename are ignored: the response is always written from the start to the
	 * target path. xUtils 2 can resume a partial file with a Range request and rename it from the
	 * response's file name.
	 */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = open(c);
					File file = new File(target);
					OutputStream out = new FileOutputStream(file);
					copy(in, out, c.getContentLength(), callBack);
					out.close();
					final File done = file;
					post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(done));
						}
					});
				} catch (Exception e) {
					fail(callBack, e);
				}
			}
		}).start();
	}

	private static InputStream open(HttpURLConnection c) throws Exception {
		int code = c.getResponseCode();
		if (code >= 300)
			throw new Exception("HTTP " + code);
		return c.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<File> cb)
			throws Exception {
		byte[] b = new byte[8192];
		long done = 0;
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
			done += n;
			if (cb != null) {
				final long current = done;
				post(new Runnable() {
					public void run() {
						cb.onLoading(total, current, false);
					}
				});
			}
		}
		in.close();
	}

	private static String form(RequestParams params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params == null)
			return "";
		for (String[] p : params.bodyParams) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(p[1] == null ? "" : URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static void fail(final RequestCallBack<?> cb, final Exception e) {
		post(new Runnable() {
			public void run() {
				cb.onFailure(new HttpException(e.toString(), e), e.toString());
			}
		});
	}

	private static void post(Runnable r) {
		main.post(r);
	}
}
