/*
 * Dispatches on the broadcast action. LOADED and EXPANDED both install
 * Radio43299_PlaylistManager.getPlaylist() as radio.playlist with repeat OFF and the activity's
 * playlist mode, pass it to syncServicePlaylist and rebind the list. LOADED also saves the
 * playlist, refreshes the playback UI and starts blinking for a paused service, while EXPANDED
 * hides the refresh spinner. NOT_LOADED asks the activity to expand the playlist, and an ERROR
 * carrying ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive broadcasts from the playlist manager indicating that the playlist
 * was loaded, could not be loaded, was expanded, or that an error occurred.
 * 
 *
 */
public class Radio43299PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio43299	radio;

	public Radio43299PlaylistManagerReceiver(Radio43299 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action =	intent.getAction();
		// The literal is the receiver of equals, so a null action matches no branch and the
		// broadcast is ignored.
		if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced. It is true if the service has no
			// playlist or holds the one being replaced, and the service then receives the new one.
			boolean repeatCurrent =		radio.audioService != null
										&&	(		radio.audioService.getPlaylist() == null
											||	radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// Loaded and expanded playlists always get repeat OFF and the activity's playlist
			// mode.
			RepeatMode repeatMode =	RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist list =	Radio43299_PlaylistManager.getPlaylist();
			if (list != null) {
				radio.playlist =	list;
				// The repeat and playlist modes are applied before the sync and the adapter
				// update, so both see the configured list.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// A freshly loaded playlist is saved straight back through the manager.
				radio.savePlaylist();
				// Example: the service holds playlist A and the activity also held A, so
				// repeatCurrent is true and the service is given the new list and refreshed. If
				// the service was playing some other playlist B, it is left untouched.
				if (repeatCurrent) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackUi();
				// Checked after the service may have taken the new list, so isPlayingThisPlaylist
				// can already match it.
				if (		radio.audioService != null
						&&	radio.isPlayingThisPlaylist()
						&&	radio.audioService.getPlayerState() == PlayerState.Paused) {
					radio.startBlinking();
				}
			}
		} else if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that failed to load falls back to expansion.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same computation as in the LOADED branch. This branch skips savePlaylist,
			// updatePlaybackUi and the paused blink, and it also hides the spinner.
			boolean repeatCurrent =		radio.audioService != null
										&&	(		radio.audioService.getPlaylist() == null
											||	radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode =	RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist list =	Radio43299_PlaylistManager.getPlaylist();
			if (list != null) {
				radio.playlist =	list;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (repeatCurrent) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager returns no playlist.
			radio.hideRefreshProgress();
		} else if (		!"com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&&	"com.mivorio.dev315366.app302322.Radio43299.PlaylistManager.broadcast.ERROR".equals(action)) {
			// SAVED is ignored. For ERROR only ERROR_EXPANDING acts, and valueOf throws on an
			// unknown status name.
			String	statusName =		intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus s =		PlaylistStatus.valueOf(statusName);
				// Any other status, and a missing STATUS extra, leaves the spinner as it is.
				switch (s) {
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
