/*
 * Static helpers for debug logging, toasts posted to the main thread, error stack logging and a
 * null-safe list check.
 */
package com.zalratec.tiexuereader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalratec.tiexuereader.AppContext;

import java.util.List;

/**
 * 通用工具：日志、提示、异常打印
 */
public final class CommonUtil {

	private static final String TAG = "TiexueReader";

	public static void logD(String msg) {
		if (AppContext.DEBUG) {
			// String.valueOf turns a null message into the text null.
			Log.d(TAG, String.valueOf(msg));
		}
	}

	/**
	 * 短提示；可在任意线程调用，消息为null时显示空串
	 */
	public static void notify(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		// The posted task keeps only the application context, so the caller's screen is not held
		// until the toast runs.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void printTrace(Throwable e) {
		if (e != null) {
			// Logged at error level even when DEBUG is off.
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	private CommonUtil() {
	}
}
