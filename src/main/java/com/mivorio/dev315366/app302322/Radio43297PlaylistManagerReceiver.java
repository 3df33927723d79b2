/*
 * Receiver for the playlist manager's broadcasts to Radio43297. A loaded or expanded playlist is
 * fetched from Radio43297_PlaylistManager, given repeat mode OFF and the activity's playlist mode,
 * synced and shown. It is handed back to the playback service if that service was playing the
 * previous playlist. A failed load falls back to expanding, and an expansion error hides the
 * refresh spinner.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the manager's load, expand, save and error results and installs the new playlist in the
 * activity.
 */
public class Radio43297PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43297 radio;

		public Radio43297PlaylistManagerReceiver(Radio43297 activity) {
			this.radio = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// PLAYLIST_SAVED and any unmatched action fall through with no effect.
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced. Afterwards the check would compare
				// against the new object. A service with no playlist counts as playing this one.
				boolean wasPlayingPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

				// The repeat mode is reset to OFF while the activity's playlist mode is kept.
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist p = Radio43297_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					radio.playlist = p;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					// refresh view
					radio.refreshListView(radio.getListView());
					// save copy in case activity is destroyed
					radio.savePlaylistFile();

					// if playlist was playing before, hand it to the service again
					if (wasPlayingPlaylist) {
						// audioService is non-null here, because wasPlayingPlaylist can only be
						// true when it was set.
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					} 

					radio.refreshPlaybackUi();
					if (radio.audioService != null) {
						// After the UI refresh, a service paused on this playlist restarts the
						// blinking time label.
						if (radio.isPlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
							if (radio.timeBlinker != null) {
								radio.timeBlinker.startBlinking();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// There is no usable saved file, so the playlist is built again from the resource
				// arrays.
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED, except that the expanded playlist is not saved to
				// file, the playback UI is not refreshed and blinking is not restarted.
				boolean wasPlayingPlaylist = radio.audioService != null
				&& (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist p = Radio43297_PlaylistManager.getCurrentPlaylist();
				if (p != null) {
					radio.playlist = p;
					radio.playlist.setRepeatMode(mode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncPlaylist(radio.playlist);

					// refresh view
					radio.refreshListView(radio.getListView());
					// if playlist was playing before, hand it to the service again
					if (wasPlayingPlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refreshPlaylist();
					}
				}
				// Hidden even when the manager had no playlist to return, so the spinner never
				// stays up.
				radio.hideRefreshSpinner();
			} else if ("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev315366.app302322.Radio43297.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing STATUS extra leaves the UI untouched. An unknown name makes valueOf
				// throw IllegalArgumentException out of onReceive.
				String status = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must be the exact name of a PlaylistStatus constant. Only
					// ERROR_EXPANDING changes the UI.
					final PlaylistStatus s = PlaylistStatus.valueOf(status);
					switch (s) {
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
