/*
 * Wraps an HttpResponse: it keeps the status line and code and buffers the body so it can be read
 * more than once. getContent decodes the body as text, and the JSON getters parse that text. Each
 * getter returns null when the response has no entity.
 */
package com.zalratec.tiexuereader.myhttp;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResponse implements ResponseCode {

	private static final String TAG = SimpleResponse.class.getSimpleName();

	private BufferedHttpEntity entity = null;
	public final int statusCode;
	public final StatusLine statusLine;

	public SimpleResponse(final HttpResponse rawResponse) throws IOException {
		statusLine = rawResponse.getStatusLine();
		statusCode = statusLine.getStatusCode();
		HttpEntity rawEntity = rawResponse.getEntity();
		if (rawEntity != null) {
			// Reads a non-repeatable stream into memory here, so it can throw IOException, and
			// getContent can be called repeatedly.
			entity = new BufferedHttpEntity(rawEntity);
		}
	}

	/**
	 * 得到UTF-8编码的返回数据
	 * 
	 * @throws IOException
	 */
	public final String getContent() throws IOException {
		String ret = null;
		if (entity != null) {
			// UTF-8 is only the fallback; EntityUtils uses the charset from the entity's content
			// type when one is declared.
			ret = EntityUtils.toString(entity, "UTF-8");
		}
		return ret;
	}

	/**
	 * 得到json的JSONArray
	 * 
	 * @throws JSONException
	 * @throws IOException
	 */
	public final JSONArray getJSONArray() throws IOException, JSONException {
		JSONArray ret = null;
		String content = getContent();
		if (content != null) {
			// Throws JSONException when the body is not a JSON array, including an empty body.
			ret = new JSONArray(content);
		}
		return ret;
	}

	/**
	 * 得到json的JSONObject
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public final JSONObject getJSONObject() throws IOException,
			JSONException {
		JSONObject ret = null;
		String content = getContent();
		if (content != null) {
			// Same as getJSONArray, but the body must be a JSON object.
			ret = new JSONObject(content);
		}
		return ret;
	}

	@Override
	public String toString() {
		return "SimpleResponse [entity=" + entity + ", statusLine="
				+ statusLine + ", statusCode=" + statusCode + "]";
	}

}
