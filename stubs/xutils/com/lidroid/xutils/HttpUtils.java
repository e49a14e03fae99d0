// Stand-in for xUtils 2 (com.lidroid.xutils): sends a request over HttpURLConnection on a worker thread, callbacks on the main Looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpUtils {
	private static final int TIMEOUT = 15000;

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					conn.setRequestProperty("Accept-Encoding", "gzip");
					HttpEntity entity = params == null ? null : params.getBodyEntity();
					if (entity != null && entity.getContentType() != null) {
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					}
					if (params != null) {
						for (String[] h : params.getHeaders()) {
							conn.setRequestProperty(h[0], h[1]);
						}
					}
					if (entity != null) {
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					final int code = conn.getResponseCode();
					if (code < 300) {
						InputStream in = conn.getInputStream();
						if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
							in = new GZIPInputStream(in);
						}
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) != -1;) {
							buf.write(b, 0, n);
						}
						in.close();
						@SuppressWarnings("unchecked")
						final ResponseInfo<T> info = new ResponseInfo<T>((T) buf.toString("UTF-8"), code);
						main.post(new Runnable() {
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} else {
						final String reason = conn.getResponseMessage();
						main.post(new Runnable() {
							public void run() {
								callBack.onFailure(new HttpException(code, reason), reason);
							}
						});
					}
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
	}
}
