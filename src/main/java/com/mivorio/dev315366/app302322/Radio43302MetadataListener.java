/*
 * Callback for a finished metadata lookup. It removes dialog 3, fills the activity's track fields
 * from the item and the returned SongMetadata, resets the scroll offset, shows dialog 2 and logs
 * an analytics event.
 */
package com.mivorio.dev315366.app302322;

final class Radio43302MetadataListener implements MetadataCallback {
    final AudioItem item;
    final Radio43302 radio;

    Radio43302MetadataListener(Radio43302 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        // Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
        this.radio.removeDialog(3);
        // Clearing infoItem here and infoTask below ends the pending lookup, so the loading cancel
        // listener then finds no task to cancel.
        this.radio.infoItem = null;
        this.radio.trackTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year blank. Title and description always come from
        // the item.
        if (metadata != null) {
            this.radio.trackArtist = metadata.getArtist();
            this.radio.trackAlbum = metadata.getAlbum();
            this.radio.trackYear = metadata.getYear();
        } else {
            this.radio.trackArtist = "";
            this.radio.trackAlbum = "";
            this.radio.trackYear = "";
        }
        // The Shoutcast field is always blank on this path.
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        // An offset of 0 makes the scroll restorer open the new dialog at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
