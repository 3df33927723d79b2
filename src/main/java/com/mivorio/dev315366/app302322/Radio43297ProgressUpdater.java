/*
 * Self-rescheduling Runnable that copies the playback position from the audio service to
 * Radio43297's seek bar and time label. Each run posts radio.progressUpdater again after one
 * second on whichever view it updated. The loop therefore lasts only while the service is set and
 * reports playing, and once it stops, something else must post it again.
 */
package com.mivorio.dev315366.app302322;

final class Radio43297ProgressUpdater implements Runnable {
   final Radio43297 radio;

   Radio43297ProgressUpdater(Radio43297 radio) {
      this.radio = radio;
   }

   /**
    * Updates the position once, then reposts itself every 1000 ms while the service is playing.
    * The rescheduling stops when playback stops.
    */
   public final void run() {
      // With no service, nothing is updated and nothing is reposted.
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int pos = this.radio.audioService.getCurrentPosition();
            // -1 means the position is unknown. The label shows "0:00" and the bar is still given
            // -1.
            if (pos != -1) {
               this.radio.seekBar.setProgress(pos);
               this.radio.setTimeText(TimeFormatter.format(pos));
            } else {
               this.radio.seekBar.setProgress(pos);
               this.radio.setTimeText("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               // The runnable reposted is the activity's progressUpdater field, not necessarily
               // this instance, so replacing that field changes what runs next.
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            // Without a seek bar, only the time label is updated. The repost then goes through
            // timeText.
            int pos = this.radio.audioService.getCurrentPosition();
            if (pos != -1) {
               this.radio.setTimeText(TimeFormatter.format(pos));
            } else {
               this.radio.setTimeText("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               this.radio.timeText.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }
      }

   }
}
