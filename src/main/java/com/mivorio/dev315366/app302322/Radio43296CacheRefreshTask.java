/*
 * Reconciles the cache service's per-URI entries with Radio43296's playlist on a worker thread,
 * then redraws the list on the UI thread when needed. doInBackground walks every playlist item,
 * clears cached flags whose files are gone or whose caching is off, starts queued downloads, and
 * rewrites playing states to match the playback service. onPostExecute reads the returned flag to
 * decide on the redraw. The radio field must be assigned before execute, since both steps read it.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache entries for Radio43296's playlist into line with the
 * playback service. The Boolean result tells the UI thread whether the list must be redrawn.
 */
final class Radio43296CacheRefreshTask extends AsyncTask {
   /**
    * Must be set before execute; doInBackground and onPostExecute both dereference it without a
    * null check.
    */
   Radio43296 radio;

   protected final void onCancelled() {
   }

   /**
    * Returns TRUE only if some entry's cached flag or status was changed. With no playlist or no
    * cache service it does nothing and returns FALSE.
    */
   protected final Object doInBackground(Object... params) {
      // Becomes true on any cached-flag or status write and is never reset to false within a pass.
      boolean dirty = false;
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         // Both preferences are read once per pass, so a change made mid-pass takes effect on the
         // next run.
         boolean cachingEnabled = CachePreferences.isCachingEnabled();
         boolean allowQueue = CachePreferences.isAutoDownloadEnabled();
         boolean hasCurrent = false;
         AudioItem currentItem = null;

         int itemNum;
         if (this.radio.audioService != null) {
            // If the service holds a different playlist, hasCurrent stays false. No item here is
            // then marked as playing, and stale PLAYING/STREAMING states are reset below.
            hasCurrent = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            if (hasCurrent) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               // A placeholder item stands in for the current one so isSameItem has something to
               // compare with; the status updates below are still guarded by hasCurrent.
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            // Cancellation is checked before each item, so a cancelled task stops partway. The
            // count is read once, before the loop.
            for(itemNum = 0; itemNum < count && !this.isCancelled(); ++itemNum) {
               AudioItem item = this.radio.playlist.getItem(itemNum);
               if (item != null) {
                  // The item's URI is the cache key for every lookup and write in this iteration.
                  String key = item.getUri();
                  boolean isCurrent = item.isSameItem(currentItem);
                  if (this.radio.audioCacheService.containsKey(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getEntry(key);
                     // A cached entry is dropped unless caching is on and its file is still there
                     if (cacheItem.isCached() && !(cachingEnabled && this.radio.isDownloaded(key))) {
                        // Example: with caching disabled, a cached entry is cleared even when
                        // isDownloaded(key) is true; with caching enabled it is cleared only when
                        // the file is gone.
                        this.radio.audioCacheService.setCached(key, false);
                        dirty = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued items are downloaded only when auto-download is on, the item is
                     // downloadable and its location is not local.
                     if (allowQueue && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                           // Starting a download does not set dirty, so a queued download alone
                           // never triggers a redraw.
                           this.radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrent || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        dirty = true;
                     }
                  }

                  // This runs whether or not the key had a cache entry. If the service is neither
                  // playing nor paused, the status is left as it is.
                  if (hasCurrent && isCurrent) {
                     // dirty is set every time the current item is playing or paused, even when
                     // its status already matched, so each pass during playback redraws the list.
                     if (this.radio.audioService.isPlaying()) {
                        // Streaming takes precedence: a playing item gets STREAMING when
                        // isStreaming() is true, otherwise PLAYING.
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           dirty = true;
                        } else {
                           this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           dirty = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        dirty = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service, only the cached flags are checked and statuses are left
            // unchanged.
            int count = this.radio.playlist.size();
            for(itemNum = 0; itemNum < count && !this.isCancelled(); ++itemNum) {
               AudioItem item = this.radio.playlist.getItem(itemNum);
               if (item != null) {
                  String key = item.getUri();
                  if (this.radio.audioCacheService.containsKey(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getEntry(key);
                     if (cacheItem.isCached() && !(cachingEnabled && this.radio.isDownloaded(key))) {
                        this.radio.audioCacheService.setCached(key, false);
                        dirty = true;
                     }
                  }
               }
            }
         }
      }

      // The result is boxed into an Object because this AsyncTask is declared without type
      // arguments; onPostExecute casts it back.
      return new Boolean(dirty);
   }

   /**
    * Runs on the UI thread. The list is redrawn only when something changed and the task was not
    * cancelled.
    */
   protected final void onPostExecute(Object result) {
      Boolean dirty = (Boolean)result;
      // The redraw is skipped whenever the task is cancelled, even if doInBackground already
      // finished its loop.
      if (!this.isCancelled() && dirty) {
         // The list adapter must be a BaseAdapter, or this cast throws ClassCastException.
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
