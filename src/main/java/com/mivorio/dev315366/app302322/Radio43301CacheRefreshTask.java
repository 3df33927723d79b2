/*
 * Background pass over radio.playlist that brings each item's cache entry in audioCacheService
 * into line with the audio service. It clears cached flags, starts queued downloads, and resets or
 * sets PLAYING, STREAMING and PAUSED statuses. doInBackground picks one of two loops, depending on
 * whether an audio service is bound. The loop that has a service also tracks which item is current
 * in the shared list. The Boolean result records whether any entry was written, and onPostExecute
 * uses it on the UI thread to decide whether to notify the list adapter.
 */
package com.mivorio.dev315366.app302322;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each playlist item's cache flag and status with the player. Its
 * result says whether the list needs redrawing. radio must be assigned before execute, because the
 * constructor leaves it null.
 */
final class Radio43301CacheRefreshTask extends AsyncTask {
    /**
     * Read from the worker thread in doInBackground and from the UI thread in onPostExecute.
     */
    Radio43301 radio;

    Radio43301CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
        boolean showNeedsPlay;
        boolean refreshRequired;
        int itemCount;
        int i;
        String id;
        boolean isCurrentItem;
        CacheItem entry;
        CacheState status;
        // With no playlist or no cache service, nothing changes and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
            // cleanupEnabled holds the caching-enabled preference; it decides whether
            // radio.isCached(id) may keep an entry's cached flag.
            boolean cleanupEnabled = CachePreferences.isCachingEnabled();
            // Gates whether QUEUED entries trigger a download during this pass.
            boolean downloadEnabled = CachePreferences.isAutoDownloadEnabled();
            if (this.radio.audioService != null) {
                // True when the screen's list matches the one the service is playing; it decides
                // whether any item can count as current.
                boolean isSameList = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                // If the service is playing another list, the empty item matches nothing, so no
                // entry counts as current.
                AudioItem playItem = isSameList ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, before the loop starts.
                itemCount = this.radio.playlist.size();
                refreshRequired = false;
                // The loop stops early once the task is cancelled.
                for (i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item2 = this.radio.playlist.getItem(i);
                    if (item2 != null) {
                        id = item2.getUri();
                        isCurrentItem = item2.isSameItem(playItem);
                        // Items with no cache entry skip the flag and status handling, but still
                        // reach the current-item check below.
                        if (this.radio.audioCacheService.containsKey(id)) {
                            entry = this.radio.audioCacheService.getEntry(id);
                            // A stored entry is unflagged as cached, unless cleanup is on and the
                            // player holds that id.
                            if (!entry.isCached() || (cleanupEnabled && this.radio.isCached(id))) {
                                showNeedsPlay = false;
                            } else {
                                showNeedsPlay = true;
                            }
                            if (showNeedsPlay) {
                                this.radio.audioCacheService.setCached(id, false);
                                refreshRequired = true;
                            }
                            // The status is read from the entry fetched before setCached, and the
                            // choice below uses that value.
                            status = entry.getState();
                            // A queued entry starts a download only if its item is cacheable and
                            // its cache is not yet complete.
                            if (downloadEnabled && status == CacheState.QUEUED) {
                                if (item2.isDownloadable() && !item2.getTrackType().isLocal()) {
                                    this.radio.audioCacheService.download(item2.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isSameList || !isCurrentItem)) {
                                // A PLAYING or STREAMING entry that isn't the current item is
                                // reset to STOPPED.
                                this.radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                // The reset counts as a change, so the list is redrawn after the
                                // pass.
                                refreshRequired = true;
                            }
                        }
                        // Only the current item of the shared list gets a live status. If it is
                        // neither playing nor paused, its status is left unchanged.
                        if (!isSameList || !isCurrentItem) {
                            continue;
                        } else if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                refreshRequired = true;
                            } else {
                                this.radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                refreshRequired = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                            refreshRequired = true;
                        }
                    }
                }
            } else {
                // With no audio service, only the cached flag is updated and statuses are left
                // alone.
                itemCount = this.radio.playlist.size();
                refreshRequired = false;
                for (i = 0; i < itemCount && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        id = item.getUri();
                        // This is the same flag rule as the first loop, folded into one condition;
                        // example: an entry marked cached with caching off is unflagged.
                        if (this.radio.audioCacheService.containsKey(id) && this.radio.audioCacheService.getEntry(id).isCached() && !(cleanupEnabled && this.radio.isCached(id))) {
                            this.radio.audioCacheService.setCached(id, false);
                            refreshRequired = true;
                        }
                    }
                }
            }
        } else {
            refreshRequired = false;
        }
        // The flag is boxed so the generic AsyncTask can pass it to onPostExecute.
        return new Boolean(refreshRequired);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object taskResult) {
        // doInBackground returns a Boolean on every path, so this cast holds.
        Boolean result = (Boolean) taskResult;
        // This runs on the UI thread. A cancelled task, or one that changed nothing, skips the
        // redraw.
        if (!isCancelled() && result.booleanValue()) {
            // The adapter is fetched at post time, so a null adapter simply skips the redraw.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
