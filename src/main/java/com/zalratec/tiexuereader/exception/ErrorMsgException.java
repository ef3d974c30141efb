/*
 * Checked exception carrying a message. getErrorMsg returns it through getLocalizedMessage, which
 * by default equals getMessage.
 */
package com.zalratec.tiexuereader.exception;

import java.util.concurrent.ExecutionException;

public class ErrorMsgException extends ExecutionException {
	private static final long serialVersionUID = 5425339924291973079L;

	public ErrorMsgException(String msg) {
		super(msg);
	}
	public String getErrorMsg(){
		return getLocalizedMessage();
	}
}
