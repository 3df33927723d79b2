/*
 * Runnable that opens Radio43302's track-info dialog 2 for an item whose metadata could not be
 * read, after removing dialog 3 and ending the pending lookup.
 */
package com.mivorio.dev315366.app302322;

final class Radio43302TrackInfoFallback implements Runnable {
    final AudioItem item;
    final Radio43302 radio;

    Radio43302TrackInfoFallback(Radio43302 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Used when metadata can't be read. Only the item's title and description are shown, and
        // every other field is blank.
        this.radio.removeDialog(3);
        // Clearing infoItem and infoTask leaves the loading cancel listener with no task to
        // cancel.
        this.radio.infoItem = null;
        this.radio.infoTask = null;
        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        // An offset of 0 makes the scroll restorer open the new dialog at the top. The flag below
        // is lowered only by the close and cancel listeners.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
