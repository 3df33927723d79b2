/*
 * Runnable that opens track-info dialog 2 for an item whose metadata could not be read, after
 * removing dialog 3 and ending the pending lookup.
 */
package com.mivorio.dev315366.app302322;

final class Radio43301TrackInfoFallback implements Runnable {
    final AudioItem item;
    final Radio43301 radio;

    Radio43301TrackInfoFallback(Radio43301 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Used when metadata can't be read. Only the item's title and description are shown, and
        // every other field is blank.
        this.radio.removeDialog(3);
        // Clearing trackInfoItem and trackInfoTask means the activity no longer holds the finished
        // lookup or its task.
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // An offset of 0 makes the scroll restorer open the new dialog at the top.
        this.radio.trackInfoScrollY = 0;
        // The flag is raised before showDialog, and it is lowered again only by the close and
        // cancel listeners.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
