/*
 * Handles the Radio43298 playlist manager's broadcasts. A loaded or expanded playlist replaces the
 * activity's list, takes over the playlist mode, has repeat turned off and is shown in the list
 * view. It is also handed to the audio service when the service had no list or was on the old one.
 * Only a loaded list is saved, updates the now-playing display and checks for blinking. A
 * not-loaded result starts an expansion, whose result comes back later as PLAYLIST_EXPANDED, and
 * an ERROR carrying ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43298PlaylistManagerReceiver extends BroadcastReceiver {
	/** The owner */
	final Radio43298 radio;

	public Radio43298PlaylistManagerReceiver(Radio43298 radio) {
		this.radio = radio;
	}

	/**
	 * Responds to a playlist broadcast from Radio43298_PlaylistManager.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before radio.playlist is replaced, so it compares against the old list.
			// It is true when the service has no playlist.
			boolean playNow = (radio.audioService != null) ? ((radio.audioService
					.getPlaylist() == null) ? true : radio.audioService
					.getPlaylist().isSamePlaylist(radio.playlist)) : false;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist newPlaylist = Radio43298_PlaylistManager
					.getPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				// Repeat is reset to OFF, and the activity's playlist mode is carried over to the
				// new list.
				radio.playlist.setRepeatMode(RepeatMode.OFF);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio43298.attachPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());
				// The loaded list is written back through the manager.
				radio.savePlaylist();
				// For example, if the service was playing list A while the activity also showed A,
				// playNow is true, so the new list is handed over and refreshed. If the service
				// was on list B, it keeps B.
				if (playNow) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				// Blinking restarts only when the service is paused on the list just attached, so
				// a paused track shows the blinking time after the reload.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getPlayerState() == PlayerState.Paused)
					radio.startBlinking();
			}
		} else if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			/* The playlist has not been loaded, so expand it. */
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Makes the same playNow decision as for PLAYLIST_LOADED, against the list about to be
			// replaced.
			boolean playNow = (radio.audioService != null) ? ((radio.audioService
					.getPlaylist() == null) ? true : radio.audioService
					.getPlaylist().isSamePlaylist(radio.playlist)) : false;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist newPlaylist = Radio43298_PlaylistManager
					.getPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(RepeatMode.OFF);
				radio.playlist.setPlaylistMode(playlistMode);
				Radio43298.attachPlaylist(radio, radio.playlist);
				radio.updateList(radio.getListView());
				// Unlike the loaded case, an expanded list is not saved, and neither
				// updateNowPlaying nor the blink check follows.
				if (playNow) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev315366.app302322.Radio43298.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// A missing STATUS extra ends handling with no effect.
			String status = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws if STATUS is not a PlaylistStatus name. Only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
