/*
 * Closes the loading dialog, clears the pending item and loader, fills the track-info fields from
 * the item alone and opens dialog 2. This is the same end state the metadata listener reaches with
 * null metadata.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fallback when metadata could not be read. Dialog 2 still opens with the item's title and description,
 * and every other field is blank.
 */
final class Radio43298TrackInfoFallback implements Runnable {
    final Radio43298 radio;
    final AudioItem item;

    Radio43298TrackInfoFallback(Radio43298 radio43298, AudioItem audioItem) {
        this.radio = radio43298;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.infoItem = null;
        // Here the state is reset before the fields are assigned, not after binding.
        this.radio.trackInfoLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // A zero offset makes the scroll restorer open the dialog at its top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The event label records which path produced the dialog.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
