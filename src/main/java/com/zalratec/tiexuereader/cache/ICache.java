/*
 * Package-private generic contract for a cache of T values keyed by string, where put reports
 * success as a boolean.
 */
package com.zalratec.tiexuereader.cache;

interface ICache<T> {
	/**
	 * 添加一个缓存对象
	 */
	boolean put(String key, T value);

	/**
	 * 获取缓存对象
	 */
	T get(String key);

	/**
	 * 获取缓存对象数
	 */
	int getCount();

	/**
	 * 是否存在key对应的缓存对象
	 */
	boolean containsKey(String key);

	/**
	 * 清除所有的缓存对象
	 */
	void clear();

	/**
	 * 缓存是否为空，不包含任何缓存对象
	 */
	boolean isEmpty();
}
