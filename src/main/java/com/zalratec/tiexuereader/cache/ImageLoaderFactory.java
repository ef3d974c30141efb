/*
 * Returns a new ImageLoaderImpl on every call; the private constructor prevents instances of the
 * factory.
 */
package com.zalratec.tiexuereader.cache;

public final class ImageLoaderFactory {
	public static FFImageLoader createImageLoader() {
		return new ImageLoaderImpl();
	}

	private ImageLoaderFactory() {
	}
}
