/*
 * Shared helpers for image loading; its listener fades an image in only the first time a given URL
 * finishes loading in this process.
 */
package com.zalratec.tiexuereader.mix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载的通用部分
 */
public class ImageGeneralMix {

	/**
	 * 图片第一次显示时淡入，之后（同一地址）直接显示
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so all listener instances share it. The set is never cleared, and
		 * Collections.synchronizedSet keeps concurrent adds consistent.
		 */
		static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// add returns true only for a new URL: of two rows showing one URL, the first
				// fades in over 500 ms and the second appears at once.
				if (displayedImages.add(imageUri)) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
			}
		}
	}
}
