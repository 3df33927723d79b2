/*
 * Callback for a metadata lookup started for one playlist item. When the lookup finishes, it
 * closes the loading dialog, copies the item and metadata values into the activity's track-info
 * fields, and opens the track-info dialog. The item is fixed at construction, so the title and
 * description always belong to the item the lookup was started for, whatever metadata arrives.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track-info fields from song metadata, then opens dialog 2 after removing dialog 3.
 */
final class Radio43298MetadataListener implements MetadataCallback {
    final Radio43298 radio;
    final AudioItem item;

    Radio43298MetadataListener(Radio43298 radio43298, AudioItem audioItem) {
        this.radio = radio43298;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        // Removing dialog 3 and clearing infoItem first ends the loading state before the
        // track-info dialog takes its place.
        this.radio.removeDialog(3);
        this.radio.infoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata blanks artist, album and year. Title and description always come from the item.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast text is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // A zero offset makes the scroll restorer open the new dialog at its top.
        this.radio.trackInfoScrollY = 0;
        // showingTrackInfo is set before dialog 2 is shown, and the dismiss listeners clear it
        // again.
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
