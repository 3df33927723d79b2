/*
 * Completes a track-info lookup for a stream. It ends the loading state and builds trackInfoTitle
 * and trackInfoShoutcast either from StreamMetadata or from the item alone. It then blanks the
 * fields that stream stats cannot supply, and only after that shows dialog 2, so the dialog finds
 * every trackInfo field set.
 */
package com.mivorio.dev315366.app302322;

/**
 * Builds track info from stream stats. The title gains the stream title, and trackInfoShoutcast
 * gets a multi-line status block.
 */
final class Radio43299StreamStatsListener implements StreamStatsCallback {
    final Radio43299 radio;
    final AudioItem item;

    Radio43299StreamStatsListener(Radio43299 radio43299, AudioItem audioItem) {
        this.radio = radio43299;
        this.item = audioItem;
    }

    @Override
    public final void onStreamStats(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.pendingTrackInfoItem = null;
        // Null, or the very StreamMetadata.empty() instance (compared by reference), means no
        // stats: item title only and a blank status.
        if (metadata == null || metadata == StreamMetadata.empty()) {
        	radio.trackInfoTitle = item.getTitle();
        	radio.trackInfoShoutcast = "";
        } else {
            // Read once and reused for every join below. getSongTitle() is dereferenced next
            // without a null check, so non-empty metadata must carry a non-null song title.
            String eol = System.getProperty("line.separator");
            // Item title "Station" with stream title "Song" gives "Station", two line separators,
            // then "Song". An empty stream title leaves just "Station".
            if (metadata.getSongTitle().length() > 0) {
            	radio.trackInfoTitle = new StringBuilder()
                .append(item.getTitle())
                .append(eol)
                .append(eol)
                .append(metadata.getSongTitle())
                .toString();
            } else {
            	radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online.
            String status = metadata.getStatus() != 0
            ? radio.getString(R.string.metadata_status_online)
            : radio.getString(R.string.metadata_status_offline);
            // Five lines joined by the platform separator, with no trailing one: state,
            // current/limit listeners, peak, max, bitrate.
            status = new StringBuilder()
            .append(status)
            .append(eol)
            .append(radio.getString(
            		R.string.metadata_current_listeners,
            		metadata.getCurrentListeners(),
            		metadata.getUniqueListeners()))
            		.append(eol)
            		.append(radio.getString(
            				R.string.metadata_peak_listeners,
            				metadata.getPeakListeners()))
            				.append(eol)
            				.append(radio.getString(
            						R.string.metadata_max_listeners,
            						metadata.getMaxListeners()))
            						.append(eol)
            						.append(radio.getString(
            								R.string.metadata_bitrate,
            								metadata.getBitrate()))
            								.toString();
            // Example: a status of 1 or -1 gives the online first line, and only 0 gives offline.
            // The listeners line takes two arguments, current listeners then unique listeners, so
            // its string resource needs two placeholders in that order.
            radio.trackInfoShoutcast = status;
        }
        // Stream stats carry no artist, album or year, so these are always blank here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Reset to 0 so a scroll restore puts the new info at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
        // This event label differs from those of the metadata and fallback routes, so the three
        // routes can be told apart.
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
