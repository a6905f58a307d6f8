// Replacement of xUtils' HttpUtils: real HTTP with HttpURLConnection
// on a small background executor; every callback runs on the main thread. When the system property
// api.server is set (e.g. http://127.0.0.1:8089), each request goes to that scheme, host and port
// with the URL's own path and query.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	// xUtils caches only GET responses; this replacement caches none and ignores the value.
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/**
	 * xUtils' send returns an HttpHandler that can cancel the request; this one returns nothing,
	 * so a request, once sent, always runs to its callback.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int connect = connectTimeout;
		final int read = soTimeout;
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// xUtils retries a failed request, three times by default and set with
		// configRequestRetryCount; here each request is tried once and any failure goes straight
		// to onFailure.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpException error;
				String msg;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target(url, params)).openConnection();
					try {
						conn.setConnectTimeout(connect);
						conn.setReadTimeout(read);
						conn.setUseCaches(false);
						conn.setRequestMethod(method.name());
						if (method == HttpRequest.HttpMethod.POST) {
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", params == null ? "application/x-www-form-urlencoded; charset=UTF-8" : params.getContentType());
							OutputStream out = conn.getOutputStream();
							try {
								if (params != null) {
									params.writeBody(out);
								}
							} finally {
								out.close();
							}
						}
						int code = conn.getResponseCode();
						boolean ok = code >= 200 && code < 300;
						InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
						final byte[] body = in == null ? new byte[0] : readAll(in);
						if (ok) {
							@SuppressWarnings("unchecked")
							final T result = (T) new String(body, charset(conn.getContentType()));
							main.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(body.length, body.length, false);
									callBack.onSuccess(new ResponseInfo<T>(result));
								}
							});
							return;
						}
						String reason = conn.getResponseMessage();
						msg = reason == null ? "HTTP " + code : reason;
						error = new HttpException("HTTP " + code + " " + msg);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// the cause tells a timeout, a refused connection or an unknown host apart
					error = new HttpException(e);
					msg = e.getMessage();
				}
				final HttpException fError = error;
				final String fMsg = msg;
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(fError, fMsg);
					}
				});
			}
		});
	}

	// The URL with the query parameters, and with scheme, host and port taken from api.server when set.
	private static String target(String url, RequestParams params) {
		String server = System.getProperty("api.server");
		if (server != null && server.trim().length() > 0) {
			URI s = URI.create(server.trim());
			int from = url.indexOf("://");
			from = from < 0 ? 0 : from + 3;
			int end = from;
			while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
				end++;
			}
			url = s.getScheme() + "://" + s.getRawAuthority() + url.substring(end);
		}
		String query = params == null ? "" : params.getQueryString();
		if (query.length() > 0) {
			int hash = url.indexOf('#');
			String fragment = hash < 0 ? "" : url.substring(hash);
			url = hash < 0 ? url : url.substring(0, hash);
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query + fragment;
		}
		return url;
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
