/*
 * Copies the audio service's current playback position into the radio's seek bar and time text. It
 * then reposts radio.timeUpdater one second later while the service reports playing. With no seek
 * bar it updates only the text and reposts through timeView. With no bound service nothing happens
 * and the loop ends.
 */
package com.mivorio.dev315366.app302322;

final class Radio43300ProgressUpdater implements Runnable {
    final Radio43300 radio;

    Radio43300ProgressUpdater(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Update progress bar
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1) {
                    // The seek bar progress and the formatted time both use the same position in
                    // milliseconds from getCurrentPosition.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                // The runnable reposts itself every 1000 ms only while playing. Once paused or
                // stopped, the loop ends until it is posted again.
                if (radio.audioService.isPlaying()) {
                    // View.postDelayed runs the runnable on the UI thread, so each tick touches
                    // the views safely from there.
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            } else {
                // Update UI

                int position = radio.audioService.getCurrentPosition();

                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the next tick is scheduled through timeView.
                    radio.timeView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
