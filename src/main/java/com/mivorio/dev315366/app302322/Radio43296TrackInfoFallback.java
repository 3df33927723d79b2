/*
 * Shows the info dialog even when loading failed. Radio43296's pending item and loader are reset
 * before the fields are filled, so a later request starts fresh.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fallback when Radio43296 could not read an asset's metadata. Dialog 2 still opens with the
 * item's title and description, and every other field is blank.
 */
final class Radio43296TrackInfoFallback implements Runnable {
    final Radio43296 radio;
    final AudioItem item;

    Radio43296TrackInfoFallback(Radio43296 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(Radio43296.DIALOG_GETTING_TRACK_INFO);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoLoader = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset resets to zero so the restorer does not reuse an offset from an
        // earlier dialog.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio43296.DIALOG_TRACK_INFO);
        // The event label marks the failure path, separating it from the metadata and
        // stream-statistics events under the same category and action.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
