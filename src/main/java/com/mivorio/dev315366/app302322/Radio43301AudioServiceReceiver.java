/*
 * Mirrors audio service broadcasts into the Radio43301 screen, but only while the activity reports
 * that it is playing its own playlist. STATE_CHANGED maps each PlayerState to button, blinker,
 * seek bar, time and title updates, then redraws the list. POSITION_CHANGED moves the seek bar and
 * time. NOW_PLAYING_TEXT_CHANGED sets the title, with rules for the no_track placeholder. ERROR
 * shows the service's message as the title. All changes go straight into the activity's fields and
 * views.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts into the activity's title, time, seek bar and buttons.
 */
public class Radio43301AudioServiceReceiver extends BroadcastReceiver {

	final Radio43301 activity;


	public Radio43301AudioServiceReceiver(Radio43301 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked once per broadcast, before the action is examined, so every action is subject to
		// the same filter.
		boolean myPlaylist = activity.isPlayingPlaylist();
		// Broadcasts are ignored unless the service plays this activity's playlist.
		if (myPlaylist) {
			if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app302322.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a PlayerState name; valueOf throws on a null or
				// unknown value.
				PlayerState state = PlayerState.valueOf(stateString);
				switch (state) {
				// Stopping the blinker and forcing the time view visible undoes the Paused state's
				// blinking, which could otherwise leave the time hidden.
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null
							&& activity.timeCurrentView != null) {
						activity.timeBlinker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					// The blinker takes over the time view while paused; its visibility is not set
					// here.
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
						activity.timeBlinker.startBlinking();
					}
					break;
				// Preparing resets the seek bar and time to zero and takes the title straight from
				// the bound service, not from an intent extra.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null
							&& activity.timeCurrentView != null) {
						activity.timeBlinker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					// If the seek bar was never found, it is looked up by id and stored in
					// activity.seekBar for later broadcasts.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null
							&& activity.timeCurrentView != null) {
						activity.timeBlinker.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// On stop, any real title is cleared, but the no_track placeholder stays.
					if (activity.statusText != null) {
						if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;
				default:
					break;
				}
				// The list is redrawn after every state change, so its rows show the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing extra gives position 0, which shows as the start of the track.
				int position = intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION",
						0);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(position);
					// Seek bar and time text get the same value, so they stay in step.
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String playingText = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While stopped, real text becomes
				// empty unless the placeholder is already shown.
				if (playingText == null || playingText.length() == 0) {
					playingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getPlayerState() == PlayerState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							playingText = "";
						}
					}
				}
				// Example: empty text while the title shows a song becomes no_track. Non-empty
				// text while stopped and a song title is shown becomes "".
				activity.setTrackTitle(playingText);
			} else if ("com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)) {
				// A track change needs no handling here.
			} else if ("com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
