/*
 * A final class that holds only a log tag for local cache management.
 */
package com.zalratec.tiexuereader.cache;

/**
 * 本地缓存管理器
 */
public final class CacheManager {
	private static final String TAG = CacheManager.class.getSimpleName();
}
