/*
 * Handles playlist manager broadcasts for one Radio43301 screen. Loaded and expanded lists come
 * from the static Radio43301_PlaylistManager.getPlaylist() and get repeat OFF and the current
 * playlist mode. They are synced to the service and shown in the list, and the bound audio service
 * receives them only if it had no list or held the old one. A loaded list is also saved, and it
 * triggers the now-playing and paused-blink updates. Missing saved lists trigger expansion, and
 * ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: it installs loaded or expanded lists and hides
 * the refresh spinner.
 */
public class Radio43301PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio43301 activity;


	/**
	 * Stores the screen whose fields every branch updates.
	 */
	public Radio43301PlaylistManagerReceiver(Radio43301 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no literal in the chain below, so the broadcast is ignored.
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Example: service bound with no list keeps this true; service holding list B while
			// the activity holds A sets it false.
			boolean myPlaylist = true;
			// Evaluated before activity.playlist is replaced. It is false when unbound, or when
			// the service holds a list that does not match the old one, since && binds tighter
			// than ||.
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				myPlaylist = false;
			}
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// A null result leaves the current list, service and display unchanged.
			Playlist newPlaylist = Radio43301_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				// Repeat mode is reset to OFF, while the current playlist mode carries over.
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				// The sync and the adapter refresh run before the save and before the service
				// hand-off, so both see the new list.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				// The loaded list is saved again right after it is installed.
				activity.savePlaylist();
				// myPlaylist is true only if audioService was non-null when it was checked, so
				// these calls have a service.
				if (myPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				// Runs after the hand-off; if the service is paused on this list, the time display
				// resumes blinking.
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						if (activity.timeBlinker != null) {
							activity.timeBlinker.startBlinking();
						}
					}
				}
			}
		} else if ("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved list, the playlist is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean myPlaylist = true;
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				myPlaylist = false;
			}
			RepeatMode mode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The expanded list goes through the same install steps as a loaded one, but it is not
			// saved and the now-playing display is not updated.
			Playlist newPlaylist = Radio43301_PlaylistManager.getPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				if (myPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// A saved playlist needs no handling here.
		} else if ("com.mivorio.dev315366.app302322.Radio43301.PlaylistManager.broadcast.ERROR".equals(action)) {
			// A null STATUS extra skips the error handling.
			String statusName = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must hold a PlaylistStatus name. Only ERROR_EXPANDING hides the
				// spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
		}

	}

}
