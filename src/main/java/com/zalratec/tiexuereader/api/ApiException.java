/*
 * Checked exception for failed API requests that carries a numeric status code beside the message;
 * callers can read or reassign statusCode directly.
 */
package com.zalratec.tiexuereader.api;

/**
 * 接口请求异常，statusCode为错误码
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public int statusCode;

	public ApiException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public ApiException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}
}
