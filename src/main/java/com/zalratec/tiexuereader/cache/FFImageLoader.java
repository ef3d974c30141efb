/*
 * Contract for a network image loader that returns cached bitmaps or downloads them
 * asynchronously, notifying a Handler whose message carries the URL. Callers call shutdown when
 * the application ends.
 */
package com.zalratec.tiexuereader.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

public interface FFImageLoader {
	final String TAG = FFImageLoader.class.getSimpleName();
	
	/**
	 * The what codes a Handler receiver can compare against.
	 */
	final int MESSAGE_FINISH = 0;
	
	final int MESSAGE_ERROR = 1;
	
	final String EXTRA_URL = "extra_url";
	
	/**
	 * 
	 * 获取网络图片，如果缓存中存在,返回相应的bitmap。如果缓存中不存在，异步下载图片，
	 * handler消息中包含图片url
	 */
	public Bitmap getImage(String url, Handler mHandler);

	/**
	 * 
	 * 加载网络图片至ImageView
	 * 
	 * @param resId 图片未加载进来时显示的图片
	 */
	public void displayImage(String url, ImageView image, int resId);

	public void clearQueue();

	public void clearCache();
	
	/**
	 * 退出下载线程，应用程序结束时调用
	 * 
	 */
	public void shutdown();
}
