/*
 * A cache of ShelfBookColligate entries built on AbstractCache, offering a no-argument constructor
 * and a boolean one.
 */
package com.zalratec.tiexuereader.cache;

import com.zalratec.tiexuereader.entity.ShelfBookColligate;

public class LocalBookColligateCache extends
		AbstractCache<ShelfBookColligate> {
	public LocalBookColligateCache() {

	}

	public LocalBookColligateCache(boolean onlyMemoryCache) {

	}
}
