/*
 * Keyed store of cache entries. It records each key's title, position, progress with state,
 * status, cached flag and local path, answers lookups by key, reports its directories and takes
 * one CacheListener.
 */
package com.mivorio.dev315366.app302322;

public interface CacheStore {

	void setTitle(String key, String title);

	void setPosition(String key, int position);

	void setProgressStatus(String key, int progress, CacheState state);

	void setStatus(String key, CacheState status);

	void setCached(String key, boolean cached);

	boolean containsKey(String key);

	CacheItem getEntry(String key);

	boolean hasEntry(String key);

	CacheState getState(String key);

	String getTitle(String key);

	String getPath(String key);

	String getDownloadPath(String uri);

	String getCacheDirectory();

	String getDirectory();

	void setLocalPath(String key, String path);

	void setListener(CacheListener listener);
}
