/*
 * Reads getCurrentPosition from radio.audioService and writes it to the seek bar and to the
 * current-time label through setCurrentTime and formatTime. The repost goes to
 * radio.positionUpdater, not this, so the loop continues only through that field.
 */
package com.mivorio.dev315366.app302322;

/**
 * Refreshes the seek bar and current-time label once. It reposts itself every 1000 ms only while
 * the service reports playing.
 */
final class Radio43299ProgressUpdater implements Runnable {
    final Radio43299 radio;

    Radio43299ProgressUpdater(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void run() {
        // With no audio service bound, nothing is updated and nothing is reposted, so the loop
        // ends.
        if (this.radio.audioService != null) {
            int currentPos;
            if (this.radio.seekBar != null) {
                currentPos = this.radio.audioService.getCurrentPosition();
                // A position of -1 counts as unknown. The bar still receives -1, but the label
                // shows "0:00".
                if (currentPos != -1) {
                    this.radio.seekBar.setProgress(currentPos);
                    this.radio.setCurrentTime(Radio43299.formatTime(currentPos));
                } else {
                    this.radio.seekBar.setProgress(currentPos);
                    this.radio.setCurrentTime("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // Posting on the seek bar runs the next tick on that view's handler one second
                    // later.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                    return;
                }
                // Once the player is no longer playing, the loop ends here. Updates resume only
                // when the runnable is posted again from elsewhere.
                return;
            }
            // Without a seek bar, only the label is updated, and the repost is anchored on
            // currentTimeView.
            currentPos = this.radio.audioService.getCurrentPosition();
            if (currentPos != -1) {
                this.radio.setCurrentTime(Radio43299.formatTime(currentPos));
            } else {
                this.radio.setCurrentTime("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
