package com.mivorio.dev315366.app302322;

/**
 * Fallback when track info could not be read. Dialog 2 still opens, showing only the title and
 * path.
 */
final class ShowErrorInfoTask implements Runnable {
   final Radio43297 radio;
   final AudioItem item;

   ShowErrorInfoTask(Radio43297 radio1, AudioItem item) {
      this.radio = radio1;
      this.item = item;
   }

   public final void run() {
      this.radio.removeDialog(3);
      Radio43297.access$4200(this.radio);
      // Here access$5000 runs before the fields are set; the listeners call it after setting
      // showingTrackInfo.
      Radio43297.access$5000(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoPath = this.item.getPath();
      Radio43297.access$4600(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
