/*
 * Builds the track info dialog contents from tag metadata for the item given at construction,
 * replacing whatever an earlier dialog left in the activity's shared trackInfo fields.
 */
package com.mivorio.dev315366.app302322;

/**
 * Song tag callback for Radio43297. It fills artist, album and year, clears the statistics text
 * and opens dialog 2.
 */
final class Radio43297MetadataListener implements MetadataCallback {
   final Radio43297 radio;
   final AudioItem item;

   Radio43297MetadataListener(Radio43297 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadataLoaded(SongMetadata result) {
      this.radio.removeDialog(3);
      this.radio.pendingTrack = null;
      // The title always comes from the item, never from the tags.
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result leaves the three tag fields as empty strings rather than null.
      if (result != null) {
         this.radio.trackInfoArtist = result.getArtist();
         this.radio.trackInfoAlbum = result.getAlbum();
         this.radio.trackInfoYear = result.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      // Cleared so statistics from an earlier stream do not carry over into this dialog.
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // trackInfoScrollY is the offset Radio43297ScrollRestorer scrolls to, so zero opens the new
      // dialog at the top.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // The loader is cleared only after the fields are filled and the flag is set. Dialog 2 is
      // shown last.
      this.radio.trackInfoLoader = null;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
   }
}
