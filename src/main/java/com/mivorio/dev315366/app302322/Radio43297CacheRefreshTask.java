/*
 * Background task that walks Radio43297's playlist and reconciles each item's cache entry with the
 * caching preferences and, when a playback service is bound, with that service's state.
 * doInBackground reads the activity's playlist, audioService and audioCacheService fields directly
 * and writes every change through the cache service. onPostExecute then redraws the list adapter
 * on the UI thread if anything was touched. The radio field gets no value in this class, so it
 * must be assigned before execute, or doInBackground throws NullPointerException.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache entries for Radio43297's playlist into line with the
 * playback service. The result tells the UI thread whether to redraw.
 */
final class Radio43297CacheRefreshTask extends AsyncTask {
   Radio43297 radio;

   protected final void onCancelled() {
   }

   /**
    * Returns TRUE only if some cached flag or status changed. With no playlist or no cache service
    * it returns FALSE.
    */
   protected final Object doInBackground(Object... params) {
      boolean dirty = false;
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         // Both preferences are read once per pass, so a change made while the pass is running
         // takes effect only on the next run.
         boolean cachingEnabled = CachePreferences.isCachingEnabled();
         boolean allowQueue = CachePreferences.isAutoDownloadEnabled();
         boolean hasCurrent = false;
         AudioItem currentItem = null;

         int i;
         if (this.radio.audioService != null) {
            // If the service plays another playlist, hasCurrent is false. Nothing here is marked
            // as playing, and stale playing states are reset.
            hasCurrent = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            if (hasCurrent) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            // Cancellation is checked before each item. The count is read once, before the loop.
            for(i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  boolean isCurrent = item.isSameItem(currentItem);
                  if (this.radio.audioCacheService.containsKey(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getEntry(key);
                     // A cached entry is dropped unless caching is on and its file is still there
                     if (cacheItem.isCached() && !(cachingEnabled && this.radio.isCached(key))) {
                        this.radio.audioCacheService.setCached(key, false);
                        dirty = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued item is downloaded only with auto-download on, and only if it is
                     // downloadable and not local.
                     if (allowQueue && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                           this.radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!hasCurrent || !isCurrent)) {
                        this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        dirty = true;
                     }
                  }

                  // This applies even if the key had no cache entry. If the service is neither
                  // playing nor paused, the status is unchanged.
                  if (hasCurrent && isCurrent) {
                     if (this.radio.audioService.isPlaying()) {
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
            // With no playback service, only the cached flags are checked.
            int count = this.radio.playlist.size();
            for(i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  if (this.radio.audioCacheService.containsKey(key)) {
                     CacheItem cacheItem = this.radio.audioCacheService.getEntry(key);
                     if (cacheItem.isCached() && !(cachingEnabled && this.radio.isCached(key))) {
                        this.radio.audioCacheService.setCached(key, false);
                        dirty = true;
                     }
                  }
               }
            }
         }
      }

      return new Boolean(dirty);
   }

   /**
    * Runs on the UI thread. It redraws only when something changed and the task was not cancelled.
    */
   protected final void onPostExecute(Object result) {
      Boolean dirty = (Boolean)result;
      // A cancelled task skips the redraw even if entries changed. Changes already written to the
      // cache service remain.
      if (!this.isCancelled() && dirty) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
