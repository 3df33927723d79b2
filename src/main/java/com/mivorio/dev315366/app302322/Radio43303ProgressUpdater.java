/*
 * Polls the bound player's position and writes it to the Radio43303 seek bar and elapsed-time
 * text. While playback continues it reposts radio.positionUpdater through the seek bar when there
 * is one, and through timeCurrentView otherwise.
 */
package com.mivorio.dev315366.app302322;

final
class Radio43303ProgressUpdater implements Runnable

{

	final Radio43303 radio;
	
	Radio43303ProgressUpdater
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void run()

	{
		
		// With no player bound it neither updates nor reposts, so the polling chain ends here.
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {

			int position = radio.audioService.getCurrentPosition();

			// A position of -1 shows 0:00, but the bar is still set to -1.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.setCurrentTimeText(Radio43303.formatTime(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.setCurrentTimeText("0:00");
			}

			// Poll again in a second while playing
			if (radio.audioService.isPlaying()) {
				// Reposts itself every 1000 ms only while playing, so polling stops on pause or
				// stop and must be started again.
				radio.seekBar.postDelayed(radio.positionUpdater, 1000);
			}

		} else {

			// Without a seek bar, timeCurrentView must be non-null because it posts the next
			// update.
			Radio43303.showsElapsedTime();

			// The position is read after showsElapsedTime, so that call cannot affect the value
			// shown.
			int position = radio.audioService.getCurrentPosition();
			
			if (position != -1) {
				radio.setCurrentTimeText(Radio43303.formatTime(position));
			} else {
				radio.setCurrentTimeText("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				// It reposts whatever radio.positionUpdater holds, not necessarily this instance.
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}

		}

	}
	
}
