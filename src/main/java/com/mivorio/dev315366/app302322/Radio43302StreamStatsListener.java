/*
 * Callback for finished stream statistics. It removes dialog 3, builds the title and a multi-line
 * stream summary from the StreamMetadata, blanks artist, album and year, resets the scroll offset
 * and shows dialog 2. Unlike the metadata listener, it fills trackShoutcast rather than the artist
 * fields.
 */
package com.mivorio.dev315366.app302322;

final class Radio43302StreamStatsListener implements StreamStatsCallback {
    final AudioItem item;
    final Radio43302 radio;

    Radio43302StreamStatsListener(Radio43302 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onStreamStats(StreamMetadata stats) {
        this.radio.removeDialog(3);
        this.radio.infoItem = null;
        // A null result or the empty marker falls back to the item's title with no stream details.
        if (stats != null && stats != StreamMetadata.empty()) {
            // Every break uses the platform line separator, which on Android is a single newline.
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Jazz" and stream title "Song" give "Jazz", a blank line, then
            // "Song".
            if (stats.getSongTitle().length() > 0) {
                this.radio.trackTitle = this.item.getTitle() + lineSeparator + lineSeparator + stats.getSongTitle();
            } else {
                this.radio.trackTitle = this.item.getTitle();
            }
            // Builds five lines: online if the status is nonzero, otherwise offline; then current
            // and unique listeners, peak, max and bitrate.
            this.radio.trackShoutcast = new StringBuilder()
                    .append(stats.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                    : this.radio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(stats.getPeakListeners()))).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(stats.getMaxListeners()))).append(lineSeparator)
                    .append(this.radio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(stats.getBitrate()))).toString();
        } else {
            this.radio.trackTitle = this.item.getTitle();
            this.radio.trackShoutcast = "";
        }
        // Artist, album and year are always blank on this path.
        this.radio.trackArtist = "";
        this.radio.trackAlbum = "";
        this.radio.trackYear = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.infoTask = null;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
