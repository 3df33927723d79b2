/*
 * Mirrors AudioService broadcasts into the Radio43305 screen. Every action is matched by string,
 * but only after isServicePlayingPlaylist confirms the service is on this screen's list, so
 * broadcasts for another list never reach this screen. State changes drive the title, play
 * buttons, blink and progress, and then refresh the list rows. Position, now-playing text and
 * error broadcasts each update a single view.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored unless the service is playing this activity's list.
 */
public class Radio43305AudioServiceReceiver extends BroadcastReceiver {
		final Radio43305 activity;
		public Radio43305AudioServiceReceiver(Radio43305 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isServicePlayingPlaylist()) {
				if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
					intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or names no PlayerState, so the
					// sender must always include a valid name.
					switch (PlayerState.valueOf(stateString)) {
						// Preparing and Playing pass true to updatePlayButtons and stop the blink;
						// Stopped and Paused pass false, and only Paused starts blinking.
						case Preparing:
							// Preparing takes its title from the service when one is bound;
							// without a service the title is left as it was.
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setElapsedText("0:00");
							break;
						case Stopped:
							// Stopped resets progress through resetProgress instead of setting the
							// seek bar and text directly as Preparing does.
							activity.resetProgress();
							activity.updatePlayButtons(false);
							activity.stopBlinking();
							// Stopping clears the title unless it already shows the no_track
							// placeholder.
							if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							activity.updateNowPlaying();
							activity.updatePlayButtons(true);
							activity.stopBlinking();
							break;
						case Paused:
							activity.updatePlayButtons(false);
							activity.startBlinking();
							break;
						default:
							break;
					}
					// Row indicators are refreshed after every state change.
					BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
					// The adapter is cast to BaseAdapter, and a null adapter skips the notify.
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is optional; the elapsed text is updated either way.
					if (activity.seekBar != null) {
						// A missing SEEK_POSITION extra reads as 0 and is shown as the formatted
						// zero position.
						int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setElapsedText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
						activity.setElapsedText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
					// Example: while stopped, an incoming "Song A" becomes "" unless the title
					// currently equals the no_track placeholder or is null, in which case "Song A"
					// is shown; in any other state it is shown as is.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						// Empty text becomes the placeholder. While stopped, real text is blanked
						// unless the placeholder is already showing.
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
						// Clear the text while stopped
						if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
					} else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
					// Errors reuse the title line; a missing message leaves the title unchanged.
					String errorText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
					if (errorText != null) {
						activity.setTrackTitle(errorText);
					}
				}
			}
		}
	}
