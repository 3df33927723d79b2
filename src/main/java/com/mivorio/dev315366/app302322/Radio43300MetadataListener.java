/*
 * Receives the loaded song metadata for one audio item, fills the screen's track-info fields and
 * then opens the track-info dialog. The progress dialog is removed first; the title and
 * description come from the item, and the artist, album and year come from the metadata.
 */
package com.mivorio.dev315366.app302322;

final class Radio43300MetadataListener implements MetadataCallback {
    final Radio43300 radio;
    final AudioItem item;

    Radio43300MetadataListener(Radio43300 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        radio.removeDialog(Radio43300.DIALOG_ID_PROGRESS);

        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();

        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(Radio43300.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
