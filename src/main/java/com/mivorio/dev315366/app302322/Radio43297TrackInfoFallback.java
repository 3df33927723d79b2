/*
 * Runnable that empties every tag and statistics field and fills the title and description from
 * the item, so that dialog 2 opens without stale data from an earlier request.
 */
package com.mivorio.dev315366.app302322;

/**
 * Fallback when track info could not be read. Dialog 2 still opens, showing only the title and
 * description.
 */
final class Radio43297TrackInfoFallback implements Runnable {
   final Radio43297 radio;
   final AudioItem item;

   Radio43297TrackInfoFallback(Radio43297 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void run() {
      this.radio.removeDialog(3);
      this.radio.pendingTrack = null;
      // Here the loader is cleared before the fields are set; the listeners clear it after setting
      // showingTrackInfo.
      this.radio.trackInfoLoader = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      // showingTrackInfo stays true until Radio43297TrackInfoCancelListener or
      // Radio43297TrackInfoCloseListener clears it.
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
