/*
 * Callback for a stream statistics lookup started for one station item. It closes the loading
 * dialog and builds the track-info title from the station title plus any current song. It formats
 * the server status and listener counts into the Shoutcast text, blanks the song-only fields and
 * opens the track-info dialog.
 */
package com.mivorio.dev315366.app302322;

/**
 * Stream statistics callback for Radio43298. It fills the track info fields and opens dialog 2.
 */
final class Radio43298StreamStatsListener implements StreamStatsCallback {
   final Radio43298 radio;
   final AudioItem item;

   Radio43298StreamStatsListener(Radio43298 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onStreamStats(StreamMetadata result) {
      // Dialog 3 is removed first, whatever the result.
      this.radio.removeDialog(3);
      this.radio.infoItem = null;
      // A null result and the shared empty instance (compared by identity) both fall back to the
      // bare item title with no statistics text.
      if (result != null && result != StreamMetadata.empty()) {
         // Every part is joined with the platform line separator, so each statistic appears on its
         // own line in the dialog.
         String newline = System.getProperty("line.separator");
         if (result.getSongTitle().length() > 0) {
            // The song title follows a blank line, e.g. "Station" + newline + newline + "Song".
            this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + result.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         // The text has five lines in order: status, current and unique listeners, peak, maximum,
         // and bitrate. The numbers go in as format arguments of the string resources, and
         // metadata_current_listeners takes the current count first and the unique count second.
         StringBuilder sb = new StringBuilder();
         // Any non-zero status counts as online.
         if (result.getStatus() != 0) {
            sb.append(this.radio.getString(R.string.metadata_status_online));
         } else {
            sb.append(this.radio.getString(R.string.metadata_status_offline));
         }

         sb.append(newline);
         sb.append(this.radio.getString(R.string.metadata_current_listeners, new Object[] { result.getCurrentListeners(), result.getUniqueListeners() }));
         sb.append(newline);
         sb.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[] { result.getPeakListeners() }));
         sb.append(newline);
         sb.append(this.radio.getString(R.string.metadata_max_listeners, new Object[] { result.getMaxListeners() }));
         sb.append(newline);
         sb.append(this.radio.getString(R.string.metadata_bitrate, new Object[] { result.getBitrate() }));
         this.radio.trackInfoShoutcast = sb.toString();
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Artist, album and year are blanked on both branches, so no values from an earlier
      // track-info dialog remain.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      // Set before dialog 2 is shown. The dialog's listeners clear it.
      this.radio.showingTrackInfo = true;
      this.radio.trackInfoLoader = null;
      this.radio.showDialog(2);
      // The event is logged after showDialog, so it is recorded only once the dialog has been
      // requested.
      Analytics.trackEvent("Radio", "Show Track Info", "7.html");
   }
}
