/*
 * Background task that walks the Radio43302 playlist and updates each item's cache-service record
 * to match the caching preferences and, when the player holds the same playlist, the player's
 * state. It reads the activity's playlist, cacheService and audioService on the worker thread and
 * writes only through cacheService calls. onPostExecute runs on the UI thread and uses the
 * returned flag to decide whether to redraw.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache record with the cache preferences and
 * the player. It returns Boolean.TRUE only when some record changed, so the list is redrawn only
 * then.
 */
final
class Radio43302CacheRefreshTask extends AsyncTask

{

	/**
	 * No constructor sets this field, so it must be assigned before execute. doInBackground
	 * dereferences it first thing.
	 */
	Radio43302 radio;

	
	@Override
	protected final Object doInBackground
	(
		Object[] params
	)
	
	{
		
		boolean result;
		
		// Without a playlist or a cache service there is nothing to reconcile, so every branch
		// reports no change.
		if (radio.playlist == null || radio.cacheService == null) {
			
			if (radio.playlist != null) {
				
				if (radio.cacheService == null) {
				
					result = false;
					
				} else {
					
					result = false;
					
				}
				
			} else {
				
				result = false;
				
			}
			
			return new Boolean(result);
		}
		
		
		// Both preferences are read once per run, so a change made mid-pass takes effect on the
		// next run.
		boolean keepCapped = CachePreferences.isCachingEnabled();
		// keepCapped decides whether an entry may keep its kept flag. cacheAll lets QUEUED entries
		// start downloading.
		boolean cacheAll = CachePreferences.isAutoDownloadEnabled();
		
		// With no player bound, only the kept flags are reconciled and playback states are left as
		// they are.
		if (radio.audioService == null) {
			
			result = false;
			
			// Loop through playlist
			int count = radio.playlist.size();
			
			// Checked on every iteration so a cancelled task stops early; changes already made are
			// not undone.
			for (int i = 0; i < count && isCancelled() == false; i++) {
				
				AudioItem item = radio.playlist.getItem(i);
				
				if (item != null) {
					
					String id = item.getUri();
					
					// Is it cached?
					if (radio.cacheService.containsKey(id)) {
						
						CacheItem cacheItem = radio.cacheService.getEntry(id);
						
						// Clear the kept flag unless the item is to stay kept
						if (cacheItem.isCached() && ! (keepCapped && radio.isCached(id))) {
							// Example: a kept entry while caching is disabled gets
							// setCached(false). With caching enabled, it stays kept only if
							// radio.isCached(id) also holds.
							radio.cacheService.setCached(id, false);
							
							result = true;
						}

					}
					
				}
				
			}
			
			return new Boolean(result);
		}
		
		// Playback state is applied only when the player holds this same playlist. Otherwise the
		// empty item matches no entry.
		boolean isSongInPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
		AudioItem songItem = isSongInPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
		
		result = false;
		
		// Loop through playlist
		int count = radio.playlist.size();
		
		for (int i = 0; i < count && isCancelled() == false; i++) {
			
			AudioItem item = radio.playlist.getItem(i);
			
			if (item != null) {
				
				String id = item.getUri();
				
				// isCurrentSong is never used alone. Each check below pairs it with
				// isSongInPlaylist.
				boolean isCurrentSong = item.isSameItem(songItem);
				
				// Is it cached?
				if (radio.cacheService.containsKey(id)) {
					
					CacheItem cacheItem = radio.cacheService.getEntry(id);
					
					// Clear the kept flag unless the item is to stay kept
					if (cacheItem.isCached() && ! (keepCapped && radio.isCached(id))) {
						radio.cacheService.setCached(id, false);
						
						result = true;
					}
					
					CacheState state = cacheItem.getState();
					
					// Cache all policy
					if (cacheAll && state == CacheState.QUEUED) {
						
						// Only downloadable, non-local items are fetched. Starting a download does
						// not set result, so a download alone never redraws the list.
						if (item.isDownloadable()) {
							if (! item.getTrackType().isLocal()) {
								radio.cacheService.download(item.getUri(), false, false);
							}
						}

					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (isSongInPlaylist == false || isCurrentSong == false)) {
						
						// A playing or streaming state on an item that is not the player's current
						// one is reset to stopped. The continue skips the current-item step.
						radio.cacheService.setStatus(id, CacheState.STOPPED);
						
						result = true;
						continue;
					}
					
				}
				
				// Only the player's current item takes its state from the player. A player that is
				// neither playing nor paused leaves it unchanged.
				if (isSongInPlaylist && isCurrentSong) {
					
				    // The status is rewritten on every run while the current item plays or is
				    // paused, even if it has not changed. Each such run therefore reports a change
				    // and redraws the list.
				    if (radio.audioService.isPlaying()) {
				    	
				        if (radio.audioService.isStreaming()) {
				        	
							// Online Playback
							radio.cacheService.setStatus(id, CacheState.STREAMING);
							
							result = true;
				        	
				        } else {
				        	
							// Offline Playback
							radio.cacheService.setStatus(id, CacheState.PLAYING);
							
							result = true;
				        }
				        
				    } else if (radio.audioService.isPaused()) {
						// Paused
						radio.cacheService.setStatus(id, CacheState.PAUSED);
						
						result = true;
						continue;
				    }
				    
				}
				
			}
			
		}
		
		return new Boolean(result);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel. It does nothing, so records
	 * already written stay as they are.
	 */
	@Override
	protected final void onCancelled()

	{
	}

	
	@Override
	protected final void onPostExecute
	(
		Object result
	)
	
	{
		
		// A cancelled run never touches the adapter.
		if (isCancelled()) {
			return;
		}
		
		// doInBackground always returns a non-null Boolean, which the unboxing below relies on.
		Boolean shouldRefresh = (Boolean)result;
		
		if (shouldRefresh) {
			
			// The cast requires the list adapter to be a BaseAdapter. A null adapter skips the
			// redraw.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}

}
