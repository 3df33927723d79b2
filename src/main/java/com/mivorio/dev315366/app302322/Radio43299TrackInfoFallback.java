/*
 * Ends the loading state by removing dialog 3 and clearing pendingTrackInfoItem and trackInfoTask.
 * It then fills every trackInfo field before showDialog(2), as the metadata and stream listeners
 * do, except that all source-specific fields are blank.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fallback when metadata could not be read. Dialog 2 still opens with the item's title and description,
 * and every other field is blank.
 */
final class Radio43299TrackInfoFallback implements Runnable {
    final Radio43299 radio;
    final AudioItem item;

    Radio43299TrackInfoFallback(Radio43299 radio43299, AudioItem audioItem) {
        this.radio = radio43299;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Here the state is reset before the fields are assigned, not after binding.
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The label tells this error route apart from the metadata and stream routes.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
