/*
 * Stand-in for the FBReader library's UncaughtExceptionHandler (the reader engine is not part of
 * this project). The real one sends the error to a bug report screen; this one logs it and hands
 * it on to the handler that was installed before (or prints it when there was none).
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;
import android.util.Log;

public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler myPrevious;

	public UncaughtExceptionHandler(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a reader opened again installs a new handler: keep the one from before the first
		myPrevious = previous instanceof UncaughtExceptionHandler
				? ((UncaughtExceptionHandler) previous).myPrevious : previous;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e("UncaughtExceptionHandler", "uncaught exception in " + thread.getName(), exception);
		if (myPrevious != null) {
			myPrevious.uncaughtException(thread, exception);
		} else {
			exception.printStackTrace();
		}
	}
}
