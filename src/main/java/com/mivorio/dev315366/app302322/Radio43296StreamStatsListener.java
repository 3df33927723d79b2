/*
 * Completes a track-info request for a stream item. It closes the loading dialog, builds the title
 * and a multi-line statistics block from the stream's status, listener counts and bitrate, clears
 * the artist, album and year fields, and opens the info dialog. The text uses the platform line
 * separator and the activity's string resources.
 */
package com.mivorio.dev315366.app302322;

/**
 * Stream statistics callback for Radio43296. It fills the track info fields and opens dialog 2.
 */
final class Radio43296StreamStatsListener implements StreamStatsCallback {
    final Radio43296 radio;
    final AudioItem item;

    Radio43296StreamStatsListener(Radio43296 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamStats(StreamMetadata result) {
        this.radio.removeDialog(Radio43296.DIALOG_GETTING_TRACK_INFO);
        this.radio.pendingTrackInfoItem = null;
        // A null result and the shared empty instance both give the bare item title.
        if (result != null && result != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // getSongTitle is dereferenced directly, so it must be non-null here. Example: item
            // title Station A and song title Song B give Station A, a blank line, then Song B.
            if (result.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Any non-zero status counts as online.
            sb.append(this.radio.getString(result.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
            sb.append(newline);
            // This resource takes two arguments: current listeners first, then unique listeners.
            sb.append(this.radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()));
            sb.append(newline);
            sb.append(this.radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()));
            sb.append(newline);
            sb.append(this.radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()));
            sb.append(newline);
            sb.append(this.radio.getString(R.string.metadata_bitrate, result.getBitrate()));
            // The block has five lines, with a separator between each and none after the bitrate.
            this.radio.trackInfoShoutcast = sb.toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        // Streams carry no file metadata, so these fields are always blanked on this path.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoLoader = null;
        this.radio.showDialog(Radio43296.DIALOG_TRACK_INFO);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
