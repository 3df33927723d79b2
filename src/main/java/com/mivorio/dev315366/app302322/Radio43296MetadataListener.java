/*
 * Completes a track-info request for an item with media metadata. It closes the loading dialog,
 * copies the item's title and description plus the metadata's artist, album and year into
 * Radio43296's shared fields, and then shows the info dialog. showDialog comes last, so every
 * field is already set when it runs.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills Radio43296's track-info fields from song metadata, then opens dialog 2 after removing
 * dialog 3.
 */
final class Radio43296MetadataListener implements MetadataCallback {
    final Radio43296 radio;
    final AudioItem item;

    Radio43296MetadataListener(Radio43296 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        this.radio.removeDialog(Radio43296.DIALOG_GETTING_TRACK_INFO);
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata blanks artist, album and year.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // This path has no stream statistics, so the Shoutcast text is cleared rather than keeping
        // a previous dialog's value.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // Each new info dialog starts at the top instead of reusing the last saved offset.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(Radio43296.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
