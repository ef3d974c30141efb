/*
 * Unbounded in-memory cache keyed by string; every method locks the same instance, so calls from
 * several threads never interleave.
 */
package com.zalratec.tiexuereader.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存
 */
public abstract class AbstractCache<T> implements ICache<T> {

	private final Map<String, T> mCache = new HashMap<String, T>();

	@Override
	public synchronized boolean put(String key, T value) {
		// A later put with the same key replaces the earlier value; put returns true in every
		// case.
		mCache.put(key, value);
		return true;
	}

	@Override
	public synchronized T get(String key) {
		return mCache.get(key);
	}

	@Override
	public synchronized int getCount() {
		return mCache.size();
	}

	@Override
	public synchronized boolean containsKey(String key) {
		return mCache.containsKey(key);
	}

	@Override
	public synchronized void clear() {
		mCache.clear();
	}

	@Override
	public synchronized boolean isEmpty() {
		return mCache.isEmpty();
	}
}
