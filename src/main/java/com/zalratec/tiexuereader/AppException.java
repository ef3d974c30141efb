/*
 * Logs any uncaught exception, then passes it to the default handler that was installed when this
 * object was built, so the platform's normal crash handling still runs afterwards.
 */
package com.zalratec.tiexuereader;

import com.zalratec.tiexuereader.utils.CommonUtil;

/**
 * 未捕获异常处理：记录异常后交给系统默认处理
 */
public class AppException implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CommonUtil.printTrace(ex);
		// Build this handler before installing it: built afterwards, it would capture itself, and
		// this check stops it calling itself in a loop.
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
