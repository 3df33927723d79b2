/*
 * Completes a track-info lookup from song metadata. It first ends the loading state by removing
 * dialog 3 and clearing pendingTrackInfoItem and trackInfoTask. It then writes every trackInfo
 * field on the activity, so all of them are set when showDialog(2) runs.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fills the track-info fields from song metadata, then opens dialog 2 after removing dialog 3.
 */
final class Radio43299MetadataListener implements MetadataCallback {
    final Radio43299 radio;
    final AudioItem item;

    Radio43299MetadataListener(Radio43299 radio43299, AudioItem audioItem) {
        this.radio = radio43299;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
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
        // Reset to 0 so the scroll restorer, which reads this field, starts the new info at the
        // top.
        this.radio.trackInfoScrollY = 0;
        // showingTrackInfo is set before dialog 2 is shown, and the dismiss listeners clear it
        // again.
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        // Each completion path logs a different label, and this one marks the metadata route.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
