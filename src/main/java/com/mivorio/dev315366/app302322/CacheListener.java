/*
 * Callback that receives the id and new CacheState of an entry whose cache status changed.
 */
package com.mivorio.dev315366.app302322;

public interface CacheListener {
	void onCacheChanged(String id, CacheState cacheState);
}
