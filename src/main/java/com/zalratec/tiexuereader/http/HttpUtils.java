/*
 * Runs a single GET through the plain-HTTP client built by SimpleClient and returns the response
 * body as a string.
 */
package com.zalratec.tiexuereader.http;

import android.content.Context;

import com.zalratec.tiexuereader.myhttp.SimpleClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

	/**
	 * GET请求
	 * @return 返回内容
	 * @throws IOException 请求失败或状态码不是200
	 */
	public static String getByHttpClient(Context context, String url) throws IOException {
		// Unlike SimpleClient.exec, this sets no timeouts and adds no token parameter.
		HttpResponse response = SimpleClient.createHttpClient().execute(new HttpGet(url));
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("statusCode=" + statusCode);
		}
		// UTF-8 is used only when the response names no charset of its own.
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	private HttpUtils() {
	}
}
