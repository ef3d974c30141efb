/*
 * Sends form-encoded POST requests. exec copies the request's parameters, adds the logged-in
 * user's token, drops null values, and executes with a fresh client from createHttpClient;
 * HttpUtils uses that same factory for GET. Every call builds its own client and single-connection
 * manager, so no connections are pooled between requests.
 */
package com.zalratec.tiexuereader.myhttp;

import android.content.Context;

import com.zalratec.tiexuereader.AppContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 发送POST请求；已登录用户的token随每个请求发出
 */
public class SimpleClient {

	/**
	 * Twenty seconds, used both for connecting and for waiting on data.
	 */
	private static final int TIMEOUT = 20 * 1000;

	public SimpleClient(Context context) {
	}

	public HttpResponse exec(SimpleRequest request) throws IOException {
		// The copy keeps the token out of request.post, so executing the same request twice still
		// sends just one token.
		List<SimpleRequestParam> params = new ArrayList<SimpleRequestParam>(request.post);
		if (AppContext.user != null) {
			params.add(new SimpleRequestParam("token", AppContext.user.token));
		}
		List<SimpleRequestParam> values = new ArrayList<SimpleRequestParam>();
		for (SimpleRequestParam param : params) {
			// A parameter whose getValue() is null is left out of the body, not sent empty.
			if (param.getValue() != null) {
				values.add(param);
			}
		}
		HttpEntity entity = new UrlEncodedFormEntity(values, StandardCharsets.UTF_8);
		HttpPost post = new HttpPost(request.url);
		post.setEntity(entity);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
		post.setConfig(config);
		// The caller gets the raw response and must check its status and read the entity itself.
		return createHttpClient().execute(post);
	}

	/**
	 * HTTP only: the SSL socket factory is left out, since Android's own older org.apache.http
	 * classes stand beside this library at run time.
	 */
	public static HttpClient createHttpClient() {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
	}
}
