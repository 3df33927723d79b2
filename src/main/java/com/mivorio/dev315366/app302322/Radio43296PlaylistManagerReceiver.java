/*
 * Reacts to Radio43296's playlist-manager broadcasts. A LOADED or EXPANDED result installs the
 * manager's playlist on the activity and hands it to the playback service, carrying the current
 * track position over when both playlists are the same kind. LOADED also saves the playlist,
 * updates the now-playing display, and restarts the time blinker for a paused playlist that is
 * showing. NOT_LOADED asks for a fresh expansion, and ERROR hides the refresh progress only for
 * ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED both take the playlist from the manager's static getter, reset repeat to
 * OFF, keep the current playlist mode and sync it into the service.
 */
public class Radio43296PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43296 activity;

		public Radio43296PlaylistManagerReceiver(Radio43296 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				// Must be computed before activity.playlist is replaced below. It is true only
				// when the service has no playlist or getPlaylist().isSamePlaylist holds for the old local playlist.
				// Since it needs a non-null service, the later calls on audioService are covered.
				boolean savePlaylist = false;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
					savePlaylist = true;
				}
				// The playlist mode is read from the activity before the swap, so the user's mode
				// carries over to the new playlist while repeat is reset.
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
				// A null playlist from the manager skips the whole update and leaves the
				// activity's old playlist in place.
				Playlist playlist = Radio43296_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(defaultRepeatMode);
					activity.playlist.setPlaylistMode(currentPlaylistMode);
					if (activity.audioService != null) {
						if (playlist != null) {
							// The labeled block lets a playlist of a different kind leave early
							// through break, which skips both setPlaylist and refreshPlaylist.
							syncService:
							{
								Playlist audioServicePlaylist = activity.audioService.getPlaylist();
								if (audioServicePlaylist != null) {
									Playlist.isDebugEnabled();
									// When the service already holds this very instance, the index
									// search is skipped and only the player state is copied.
									if (!audioServicePlaylist.isSameInstance((Object) activity.playlist)) {
										// The current track is kept by index when the same item
										// sits there. Otherwise it is searched by item, then by
										// getUri(). An index of -1 or one out of range leaves the new
										// playlist's cursor unchanged.
										if (!audioServicePlaylist.isSamePlaylist(playlist)) {
											// Different type of playlist -- leave the service alone
											break syncService;
										}
										int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
										// Example: the service cursor is at 4 and its item 4 is
										// the now-playing item, so index 4 is applied to the new
										// playlist if isValidIndex accepts it.
										if (currentTrackIndex != -1 && AudioItem.isSameItem(audioServicePlaylist.getItem(currentTrackIndex), activity.audioService.getCurrentItem())) {
											// Same tracks -- use index
										} else {
											// Different tracks -- look for the current item in the new playlist
											AudioItem currentItem = activity.audioService.getCurrentItem();
											if (currentItem != null) {
												// Only when indexOf finds nothing is the URI used as
												// a second lookup.
												currentTrackIndex = playlist.indexOf(currentItem);
												if (currentTrackIndex == -1) {
													currentTrackIndex = playlist.indexOfUri(currentItem.getUri());
												}
											} else {
												currentTrackIndex = -1;
											}
										}
										if (playlist.isValidIndex(currentTrackIndex)) {
											playlist.setCurrentIndex(currentTrackIndex);
										}
									}
									// This runs whether or not the cursor moved, so the new
									// playlist always takes the service's current player state.
									playlist.setPlayerState(activity.audioService.getPlayerState());
								}
								// This is also reached when the service had no playlist, which
								// then receives the new one directly.
								activity.audioService.setPlaylist(playlist);
								activity.audioService.refreshPlaylist();
							}
						}
					}
					activity.refreshList(activity.getListView());
					// Only this LOADED branch saves; the EXPANDED branch never calls savePlaylist.
					activity.savePlaylist();
					// savePlaylist was decided against the old playlist. When it is true, the
					// service is given activity.playlist, which by now is the new playlist, even
					// if the sync block broke out because the kinds differed.
					if (savePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.updateNowPlaying();
					if (activity.audioService != null) {
						// The blinker restarts only when this activity's playlist is the one
						// playing and the service reports Paused.
						if (activity.isPlayingPlaylist()) {
							if (activity.audioService.getPlayerState() == PlayerState.Paused) {
								if (activity.timeBlinker != null) {
									activity.timeBlinker.startBlinking();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				// A missing or too-old saved playlist falls back to building a fresh one.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
				// Same pre-check as the LOADED branch, again made before activity.playlist is
				// replaced.
				boolean savePlaylist = false;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
					savePlaylist = true;
				}
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = Radio43296_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(defaultRepeatMode);
					activity.playlist.setPlaylistMode(currentPlaylistMode);
					if (activity.audioService != null) {
						if (playlist != null) {
							// This sync matches the LOADED branch step for step: index carry-over,
							// player-state copy, then setPlaylist and refreshPlaylist.
							syncService:
							{
								Playlist audioServicePlaylist = activity.audioService.getPlaylist();
								if (audioServicePlaylist != null) {
									Playlist.isDebugEnabled();
									if (!audioServicePlaylist.isSameInstance((Object) activity.playlist)) {
										if (!audioServicePlaylist.isSamePlaylist(playlist)) {
											// Different type of playlist -- leave the service alone
											break syncService;
										}
										int currentTrackIndex = audioServicePlaylist.getCurrentIndex();
										if (currentTrackIndex != -1 && AudioItem.isSameItem(audioServicePlaylist.getItem(currentTrackIndex), activity.audioService.getCurrentItem())) {
											// Same tracks -- use index
										} else {
											// Different tracks -- look for the current item in the new playlist
											AudioItem currentItem = activity.audioService.getCurrentItem();
											if (currentItem != null) {
												currentTrackIndex = playlist.indexOf(currentItem);
												if (currentTrackIndex == -1) {
													currentTrackIndex = playlist.indexOfUri(currentItem.getUri());
												}
											} else {
												currentTrackIndex = -1;
											}
										}
										if (playlist.isValidIndex(currentTrackIndex)) {
											playlist.setCurrentIndex(currentTrackIndex);
										}
									}
									playlist.setPlayerState(activity.audioService.getPlayerState());
								}
								activity.audioService.setPlaylist(playlist);
								activity.audioService.refreshPlaylist();
							}
						}
					}
					// Unlike LOADED, no save, now-playing update or blinker restart follows here.
					activity.refreshList(activity.getListView());
					if (savePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// Progress is hidden even when the manager returned no playlist.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
				// The status arrives as an enum constant name, in an extra whose key has no
				// Radio43296 segment, unlike the action strings.
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
				PlaylistStatus status = null;
				if (statusName != null) {
					try {
						// A name that matches no constant throws IllegalArgumentException; it is
						// caught and treated like a missing status.
						status = PlaylistStatus.valueOf(statusName);
					} catch (IllegalArgumentException e) {
						status = null;
					}
				}
				if (status != null) {
					switch (status) {
						// Only ERROR_EXPANDING hides progress; unknown or missing statuses are
						// ignored.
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
