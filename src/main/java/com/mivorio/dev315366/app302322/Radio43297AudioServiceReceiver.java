/*
 * Turns playback-service broadcasts into Radio43297 UI updates. State changes drive the play/pause
 * buttons, seek bar, time label, blinker and title. Position changes move the seek bar and time
 * label, and now-playing text and error messages go to the title. isPlayingPlaylist() is checked
 * first on every broadcast, and TRACK_CHANGED is accepted without any update.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// audio service receiver
	public class Radio43297AudioServiceReceiver extends
			BroadcastReceiver {
		/**
		 * Acts only while the service is playing this activity's playlist; broadcasts for other
		 * playlists are ignored.
		 */
		final Radio43297 radio;
		
		
		public Radio43297AudioServiceReceiver(Radio43297 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (radio.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
					// A missing STATE extra gives null, and PlayerState.valueOf(null) throws
					// NullPointerException.
					String stateText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
					// The STATE extra must be the exact name of a PlayerState constant, or valueOf
					// throws.
					final PlayerState state = PlayerState.valueOf(stateText);
					switch (state) {
					case Preparing: {
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						// updatePlayPauseButtons receives true for Preparing and Playing and false
						// for Stopped and Paused.
						radio.updatePlayPauseButtons(true);
						// The label is forced visible after the blink stops, because a blink can
						// end in its INVISIBLE phase and would otherwise leave the time hidden.
						if (radio.timeBlinker != null && radio.timeText != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");       
						break;
					}
					// The seek bar is looked up lazily here because onStop cleared the reference.
					case Stopped: { 
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}     

						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);

						if (radio.timeBlinker != null && radio.timeText != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}

						// clear the status text unless it already shows no track
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}             
						break;
					}
					case Playing: {
						// Playing re-reads the whole display through refreshPlaybackUi instead of
						// setting only the title.
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if (radio.timeBlinker != null && radio.timeText != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}
						break;
					}
					case Paused: {
						radio.updatePlayPauseButtons(false);
						if (radio.timeBlinker != null) {
							// Paused leaves the seek bar and time untouched, so the last position
							// stays on screen while it blinks.
							radio.timeBlinker.startBlinking();    
						}
						break;
					}
					default:
						break;
					}
					// Every state change redraws the list so the rows show the new player state.
					BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						// One value drives both the seek bar progress and the time text.
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(seekPos);
						radio.setTimeText(TimeFormatter.format(seekPos));
					} else {
						int seekPos = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(seekPos));
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
					// An empty text is replaced by the no_track string, so the title never goes
					// blank for that reason.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = radio.getString(R.string.no_track);
					} else {
						// Example: a non-empty text arrives while the service is Stopped and the
						// title shows an older track, so the title becomes empty. If the title
						// already shows no_track, the new text is shown instead.
						if (radio.audioService != null && radio.audioService.getPlayerState() == PlayerState.Stopped) {
							// a stopped player clears the text unless it already shows no track
							if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					}
					radio.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
					// track changes need no update here
				} else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
					// A null message leaves the title unchanged, and no player state or button is
					// altered here.
					String message = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
					if (message != null) {
						radio.setTrackTitle(message);
					}
				}          
			}
		}
	}
