/*
 * Turns the stream statistics for one audio item into track-info fields, then removes the progress
 * dialog and opens the info dialog. Usable stats add the current song to the title and build a
 * status block with online state, listeners, peak, maximum and bitrate. Missing stats leave only
 * the item title. Artist, album and year are always blank.
 */
package com.mivorio.dev315366.app302322;

final class Radio43301StreamStatsListener implements StreamStatsCallback {
    final Radio43301 radio;
    final AudioItem item;

    Radio43301StreamStatsListener(Radio43301 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamStats(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;

        // Null and the shared empty instance both mean no stats; the check is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            String status;

            // Any nonzero status counts as online.
            if (metadata.getStatus() != 0) {
                status = radio.getString(R.string.metadata_status_online);
            } else {
                status = radio.getString(R.string.metadata_status_offline);
            }

            // For an item titled A playing song B, the title becomes A, two line breaks, then B.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            radio.trackInfoShoutcast = status + nl
                 + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl
                 + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl
                 + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl
                 + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
