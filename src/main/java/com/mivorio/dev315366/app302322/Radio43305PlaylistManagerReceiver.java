/*
 * Dispatches playlist manager broadcasts for the Radio43305 screen. LOADED and EXPANDED both take
 * the manager's loaded playlist, set its repeat mode to OFF and apply the activity's playlist
 * mode. They then install it on the activity, the service helper and the list view, and hand it to
 * the audio service when that service was following the old list or had none. LOADED also saves
 * the list and refreshes now-playing. NOT_LOADED asks for expansion, and an ERROR_EXPANDING status
 * hides the refresh spinner.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the manager to the activity and to the service.
 */
public class Radio43305PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43305 activity;
		public Radio43305PlaylistManagerReceiver(Radio43305 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Fix up the service playlist before reassigning the UI playlist to the service
				boolean updateServicePlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// Repeat is reset to OFF on every load, and the playlist mode is taken from
				// getPlaylistMode.
				RepeatMode repeatMode = RepeatMode.OFF;

				// The playlist mode is read before activity.playlist is replaced.
				PlaylistMode playlistMode = activity.getPlaylistMode();

				// Example for updateServicePlaying: no service gives false, a service with a null
				// playlist gives true, and a service on a list that isSamePlaylist rejects gives
				// false.
				Playlist newList = Radio43305_PlaylistManager.getLoadedPlaylist(); // newly loaded playlist
				// Set up the new playlist
				if (newList != null) {
					// The service comparison above was made before this assignment; afterwards it
					// would compare against the new list.
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					// Set the new list on the service
					activity.updateServicePlaylist(activity.playlist);

					// Update the layout
					activity.refreshList(activity.getListView());

					// Save the new playlist
					activity.savePlaylist();

					// Runs after updateServicePlaylist, so a service that held the old list, or
					// none, takes the new one.
					if (updateServicePlaying) {
						// audioService is non-null here because updateServicePlaying requires it.
						activity.audioService.setPlaylist(activity.playlist);
						// Reset service playlist
						activity.audioService.refreshPlaylist();
					}
					// A paused service starts the time view blinking.
					activity.updateNowPlaying();
					// Blinking starts only if the service is paused on the new list; this branch
					// never stops a blink.
					if (activity.audioService != null && activity.isServicePlayingPlaylist() &&
						activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.startBlinking();
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No playlist could be loaded, so ask for it to be expanded
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// If the audio service is using the playlist from this activity,
				// set the service's playlist to the updated list.
				boolean updateServicePlaying = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				// Same sequence as PLAYLIST_LOADED, without saving.
				Playlist newList = Radio43305_PlaylistManager.getLoadedPlaylist(); // just-updated playlist
				// Set up the new playlist
				if (newList != null) {
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					// Set the new list on the service
					activity.updateServicePlaylist(activity.playlist);

					// Update the layout
					activity.refreshList(activity.getListView());

					// Guarded as in the loaded branch; the flag was computed against the playlist
					// held before newList was installed.
					if (updateServicePlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						// Reset service playlist
						activity.audioService.refreshPlaylist();
					}
				}
				// Hidden even when no new list was available.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing for now
			} else if ("com.mivorio.dev315366.app302322.Radio43305.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A missing status extra ends the error broadcast without effect.
				String statusString = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws for a status name not in PlaylistStatus.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					// Every status except ERROR_EXPANDING is ignored.
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
