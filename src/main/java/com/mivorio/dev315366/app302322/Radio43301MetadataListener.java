/*
 * Callback for one item's metadata lookup. On a result it removes dialog 3 and fills the
 * activity's trackInfo fields from the item and the metadata. It then resets the scroll, marks the
 * info as showing, clears the task and shows dialog 2, and finally logs an analytics event. The
 * item is fixed at construction, so title and description describe the item the lookup started
 * for.
 */
package com.mivorio.dev315366.app302322;

final class Radio43301MetadataListener implements MetadataCallback {
    /**
     * Captured when the lookup starts; title and description come from here, not from what is
     * playing now.
     */
    final AudioItem item;
    final Radio43301 radio;

    Radio43301MetadataListener(Radio43301 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(SongMetadata metadata) {
        // Dialog 3 is removed before the fields are rebuilt and dialog 2 is shown.
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year blank. Title and description always come from
        // the item.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset to 0 before dialog 2 is shown.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing the task means a later cancel of the loading dialog finds no task and does
        // nothing.
        this.radio.trackInfoTask = null;
        this.radio.showDialog(2);
        // The label "MediaMetadata" marks this metadata path in the analytics event.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
