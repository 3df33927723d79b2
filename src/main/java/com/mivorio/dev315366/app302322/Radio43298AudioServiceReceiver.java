/*
 * Broadcast receiver that turns the playback service's state, position, now-playing text and error
 * broadcasts into Radio43298 UI updates. State changes also redraw the list rows. A track-changed
 * broadcast has no branch of its own.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors service broadcasts into the activity's controls. Everything is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio43298AudioServiceReceiver extends BroadcastReceiver {
	/** The owner */
	final Radio43298 radio;

	public Radio43298AudioServiceReceiver(Radio43298 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The check runs on every broadcast, so a change of playlist takes effect with the next
		// intent.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED"
					.equals(action)) {
				String state = intent
						.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
				final int playerType = intent
						.getIntExtra(
								"com.mivorio.dev315366.app302322.extra.PLAYER_TYPE",
								0);
				// The STATE extra must be a PlayerState constant name. valueOf throws on null or
				// on an unknown name.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (radio.audioService != null)
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					// Preparing counts as playing for the buttons, and the bar and label restart
					// at zero before any position arrives.
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					radio.setElapsedTime("0:00");
					break;
				// The title is blanked unless it already shows the no_track placeholder.
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayButtons(false);
					radio.stopBlinking();
					if (radio.statusText != null
							&& !radio.statusText
									.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayButtons(true);
					radio.stopBlinking();
					break;
				case Paused:
					radio.updatePlayButtons(false);
					// Paused is the only state that starts blinking; Preparing, Stopped and
					// Playing all stop it.
					radio.startBlinking();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so per-row indicators follow the
				// player.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0 and moves the bar back to the
					// start.
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev315366.app302322.extra.SEEK_POSITION",
									0);
					radio.seekBar.setProgress(seekPosition);
					radio.setElapsedTime(TimeFormatter
							.format(seekPosition));
				} else {
					// Without a seek bar, only the elapsed time label changes.
					int seekPosition = intent
							.getIntExtra(
									"com.mivorio.dev315366.app302322.extra.SEEK_POSITION",
									0);
					radio.setElapsedTime(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String trackTitle = intent.getStringExtra(
						"com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While stopped, any other text is
				// blanked, matching the Stopped case above.
				if (trackTitle == null || trackTitle.length() == 0)
					trackTitle = radio.getString(R.string.no_track);
				else if (radio.audioService != null
						&& radio.audioService.getPlayerState() == PlayerState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio.getString(
								R.string.no_track)))
					trackTitle = "";
				radio.setTrackTitle(trackTitle);
			} else if (!"com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.mivorio.dev315366.app302322.broadcast.ERROR"
							.equals(action)) {
				// An action cannot equal both strings, so this branch runs exactly for ERROR.
				// TRACK_CHANGED falls through with no effect.
				String errMsg = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (errMsg != null)
					radio.setTrackTitle(errMsg);
			}
		}
	}
}
