/*
 * Final-field holder for a POST target and its parameters, made by chaining url and param calls on
 * Builder and ending with build.
 */
package com.zalratec.tiexuereader.myhttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次POST请求：地址和参数
 */
public class SimpleRequest {

	public final String url;
	/**
	 * Shares the builder's own list; parameters stay in the order they were added, and repeated
	 * names are all kept.
	 */
	public final List<SimpleRequestParam> post;

	private SimpleRequest(Builder builder) {
		this.url = builder.url;
		this.post = builder.post;
	}

	public static class Builder {
		private String url;
		private final List<SimpleRequestParam> post = new ArrayList<SimpleRequestParam>();

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder param(String name, int value) {
			post.add(new SimpleRequestParam(name, value));
			return this;
		}

		public Builder param(String name, String value) {
			post.add(new SimpleRequestParam(name, value));
			return this;
		}

		public SimpleRequest build() {
			return new SimpleRequest(this);
		}
	}
}
