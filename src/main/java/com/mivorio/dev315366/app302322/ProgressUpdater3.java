package com.mivorio.dev315366.app302322;

final
class ProgressUpdater3 implements Runnable

{

	final Radio43303 radio;
	
	ProgressUpdater3
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void run()

	{
		
		if (radio.audioService == null) {
			return;
		}

		if (radio.seekBar != null) {

			int position = radio.audioService.getPosition();

			// A position of -1 shows 0:00, but the bar is still set to -1.
			if (position != -1) {
				radio.seekBar.setProgress(position);
				radio.showElapsedTime(Radio43303.formatTime(position));
			} else {
				radio.seekBar.setProgress(position);
				radio.showElapsedTime("0:00");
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
			Radio43303.getLogTag();

			int position = radio.audioService.getPosition();
			
			if (position != -1) {
				radio.showElapsedTime(Radio43303.formatTime(position));
			} else {
				radio.showElapsedTime("0:00");
			}
			
			if (radio.audioService.isPlaying()) {
				radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
			}

		}

	}
	
}
