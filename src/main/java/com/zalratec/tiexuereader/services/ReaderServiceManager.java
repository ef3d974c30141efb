/*
 * Static helpers that build the start intent for ReaderService, setting EXTRA_TYPE to pick the job
 * plus the extras that job reads, then start the service. Only doSomething and the sync and
 * catalog-check helpers attach a Messenger; the other three start the job with no reply channel.
 */
package com.zalratec.tiexuereader.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.zalratec.tiexuereader.entity.ShelfBookColligate;

import java.util.ArrayList;

public final class ReaderServiceManager {
	private static final String TAG = ReaderServiceManager.class
			.getSimpleName();

	/**
	 * Starts whatever job type the caller passes, with the given Messenger as the reply channel.
	 */
	public static void doSomething(Context context, int type, Messenger messenger) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE, type);
		intent.putExtra(ServiceConstants.EXTRA_MESSENGER, messenger);
		Log.d(TAG, "doFetchTimeline() type=" + type);
		context.startService(intent);
	}
	// 1、同步执行本地操作的函数
	public static void doSynchroLocalOp(Context context, Handler mHandler) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE,
				ServiceConstants.TYPE_DO_SYNCHRO_LOCAL_OP);
		// Replies reach mHandler, whose handleMessage sees what set to a RESULT_ code and arg1 set
		// to the job type.
		intent.putExtra(ServiceConstants.EXTRA_MESSENGER, new Messenger(
				mHandler));
		context.startService(intent);
	}
	
	// 2、检查是否下载目录和正文的函数
	public static void doCheckDownloadVolumesAndContent(Context context) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE,
				ServiceConstants.TYPE_DO_DOWNLOAD_VOLUMES);
		// The Handler is created on the calling thread, which needs a Looper; the check job never
		// replies, so nothing arrives on it.
		Handler mHandler = new Handler();
		intent.putExtra(ServiceConstants.EXTRA_MESSENGER, new Messenger(
				mHandler));
		context.startService(intent);
	}
	
	public static void doDownloadChapterContent(Context context, 
			ShelfBookColligate localBook, ArrayList<Integer> chapterList) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE,
				ServiceConstants.TYPE_DO_DOWNLOAD_CHAPTER_CONTENT);
		// Keys bookId and chapterIds are the ones the download job reads back.
		intent.putExtra("bookId", localBook.bookId);
		intent.putIntegerArrayListExtra("chapterIds", chapterList);
		context.startService(intent);
	}
	
	public static void autoCacheBookContent(Context context,
			ShelfBookColligate shelfBook) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE,
				ServiceConstants.TYPE_AUTO_CACHE_BOOK_CONTENT);
		// The service reads this extra with getSerializableExtra under the same key.
		intent.putExtra("shelfBook", shelfBook);
		context.startService(intent);
	}
	
	public static void addAllBookToShelfRequest(Context context) {
		Intent intent = new Intent(context, ReaderService.class);
		intent.putExtra(ServiceConstants.EXTRA_TYPE,
				ServiceConstants.TYPE_ADD_ALL_BOOK_TO_SHELF);
		// No Messenger is attached, so the failure replies of that job are not delivered.
		context.startService(intent);
	}
	
}
