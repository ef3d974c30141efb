/*
 * Routes the app's image calls to the Universal Image Loader singleton. getImage answers from the
 * memory cache or starts a background load and reports through a Handler. displayImage binds a URL
 * to an ImageView with one placeholder for every state. The remaining methods stop, clear or
 * destroy that shared loader.
 */
package com.zalratec.tiexuereader.cache;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * FFImageLoader on the Universal Image Loader
 */
class ImageLoaderImpl implements FFImageLoader {

	@Override
	public Bitmap getImage(final String url, final Handler mHandler) {
		ImageLoader loader = ImageLoader.getInstance();
		// A bitmap cached for this URL at any decoded size counts, and the first one found is
		// returned at once.
		List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		loader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				send(MESSAGE_FINISH);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				send(MESSAGE_ERROR);
			}

			private void send(int what) {
				// With a null handler the load still runs, but nobody is told when it ends.
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putString(EXTRA_URL, url);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
		});
		// A cache miss returns null. The message carries only the URL, not the bitmap, so the
		// caller calls getImage again to fetch it.
		return null;
	}

	@Override
	public void displayImage(String url, ImageView image, int resId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageOnFail(resId).showImageForEmptyUri(resId).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, image, options);
	}

	@Override
	public void clearQueue() {
		ImageLoader.getInstance().stop();
	}

	@Override
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	public void shutdown() {
		ImageLoader.getInstance().destroy();
	}
}
