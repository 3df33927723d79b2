/*
 * Turns the audio service's broadcasts into Radio43299 UI updates. A state change sets the
 * play/pause buttons, blinking, title and progress for that state, then redraws the list. A
 * position broadcast moves the seek bar and time label, a now-playing broadcast sets the title,
 * and an error broadcast shows its message. Nothing happens unless the service is playing this
 * screen's playlist.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive and process messages from the Audio Service. This includes a
 * variety of notifications of status changes such as position, playing or
 * paused, title changed, and so on.
 * 
 *
 */
public class Radio43299AudioServiceReceiver extends BroadcastReceiver {
	final Radio43299	radio;

	public Radio43299AudioServiceReceiver(Radio43299 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about any other playlist are ignored, so the controls reflect only this
		// playlist.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app302322.broadcast.STATE_CHANGED".equals(action)) {
				String	stateName =
								intent.getStringExtra(
									"com.mivorio.dev315366.app302322.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev315366.app302322.extra.PLAYER_TYPE",
						0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				switch (PlayerState.valueOf(stateName)) {
				// Preparing passes true to updatePlayPauseButtons, as Playing does, and zeroes the
				// progress before the first position arrives.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopBlinking();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopBlinking();
					// On stop the title is cleared, unless it already shows the no_track text.
					if (	radio.statusText != null
						&&	!radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopBlinking();
					break;
				// Paused is the only state here that starts blinking, and the other three stop it,
				// so within these broadcasts the time view blinks only while paused.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startBlinking();
					break;
				default:
					break;
				}
				
				// The list redraws after every state broadcast, so rows show the playing item.
				BaseAdapter	adapter =		(BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app302322.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// SEEK_POSITION drives both the seek bar and the time shown, defaulting to 0.
					int pos =	intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(pos);
					radio.setCurrentTime(Radio43299.formatTime(pos));
				} else {
					// Without a seek bar, only the time label follows the position.
					int pos =	intent.getIntExtra("com.mivorio.dev315366.app302322.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(Radio43299.formatTime(pos));
				}
			} else if ("com.mivorio.dev315366.app302322.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText =		intent.getStringExtra("com.mivorio.dev315366.app302322.extra.NOW_PLAYING_TEXT");
				if (	nowPlayingText != null
					&&	nowPlayingText.length() != 0) {
					// While stopped, new text becomes an empty title unless no_track is showing.
					// Empty text shows no_track.
					if (	radio.audioService != null
						&&	radio.audioService.getPlayerState() == PlayerState.Stopped
						&&	radio.statusText != null
						&&	!radio.statusText.equals(radio.getString(R.string.no_track))) {
						// For example, while stopped with a track name in the title, incoming text
						// becomes an empty title. While stopped with no_track showing, or with no
						// status text, the incoming text is shown.
						nowPlayingText =						"";
					}
				} else {
					nowPlayingText =							radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(nowPlayingText);
			} else if (		!"com.mivorio.dev315366.app302322.broadcast.TRACK_CHANGED".equals(action)
						&&	"com.mivorio.dev315366.app302322.broadcast.ERROR".equals(action)) {
				// Reached only for ERROR. TRACK_CHANGED is ignored, and only a non-null message
				// replaces the title.
				String errorMessage =					intent.getStringExtra("com.mivorio.dev315366.app302322.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
