/*
 * Specialises AbstractCache for ShelfBookColligate entries; both constructors end up invoking
 * AbstractCache's no-argument constructor.
 */
package com.zalratec.tiexuereader.cache;

import com.zalratec.tiexuereader.entity.ShelfBookColligate;

public class LocalBookItemCache extends AbstractCache<ShelfBookColligate>{
	public LocalBookItemCache(boolean onlyMemoryCache){
	}
	public LocalBookItemCache(){
		super();
	}
}
