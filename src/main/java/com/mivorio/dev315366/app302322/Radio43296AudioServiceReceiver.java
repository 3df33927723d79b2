/*
 * Turns AudioService broadcasts into updates of a Radio43296 screen. Player state changes set the
 * play and pause buttons, the blinking time display, the seek bar and the title. Position changes
 * move the seek bar and the time text, and now-playing text and error messages replace the title.
 * The receiver only reads and writes fields on the activity it was built with, and any of its
 * views may still be null, which is why most steps check first.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Every broadcast is ignored unless the service is playing this activity's playlist.
 */
public class Radio43296AudioServiceReceiver extends BroadcastReceiver {
		final Radio43296 activity;

		public Radio43296AudioServiceReceiver(Radio43296 activity) {
			this.activity = activity;
		}

		/**
		 * A null or unknown state name gives null. The caller then drops the broadcast before
		 * redrawing the list.
		 */
		private static PlayerState parsePlayerState(String name) {
			if (name == null) {
				return null;
			}
			try {
				return PlayerState.valueOf(name);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		@Override
        public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(intentAction)) {
					// The state arrives as a PlayerState name string, so parsing must match the
					// enum's exact case.
					String stateName = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
					int playerTypeId = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
					PlayerState state = parsePlayerState(stateName);
					if (state == null) {
						return;
					}
					switch (state) {

						// Playing and Preparing pass true to updatePlayPauseButtons, while Paused
						// and Stopped pass false. Both active states end the blink and set the
						// time view visible.
						case Playing:
							activity.updateNowPlaying();
							activity.updatePlayPauseButtons(true);
							if (activity.timeBlinker != null && activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;

						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.timeBlinker != null) {
								activity.timeBlinker.startBlinking();
							}
							break;

						// Preparing takes the title from the service and resets the seek bar and
						// the time to 0:00 for the new track.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.timeBlinker != null && activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;

						case Stopped:
							// Stopped looks the seek bar up from the layout if the field is still
							// unset, so the reset also works before the field was assigned.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.timeBlinker != null && activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							// The title is blanked on stop unless it already shows the no_track
							// placeholder.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;

						default:
							break;
					}
					// Every valid state redraws the list, so the highlighted row follows the
					// playlist's current index.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(intentAction)) {
					// The time text is updated from the same position whether or not a seek bar
					// exists.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While stopped, real text is blanked if the
					// title already shows something other than the placeholder.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null &&
							activity.audioService.getPlayerState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(intentAction)) {
				} else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(intentAction)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
					// A broadcast without a message leaves the current title in place.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
    }
