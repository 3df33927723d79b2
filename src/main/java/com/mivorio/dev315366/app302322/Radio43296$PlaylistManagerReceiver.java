package com.mivorio.dev315366.app302322;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * LOADED and EXPANDED both take the playlist from the manager's static getter, reset repeat to
 * OFF, keep the current playlist mode and sync it into the service.
 */
public class Radio43296$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio43296 activity;

		public Radio43296$PlaylistManagerReceiver(Radio43296 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
				// Must be computed before activity.playlist is replaced below. It is true only
				// when the service has no playlist or t().b holds for the old local playlist.
				// Since it needs a non-null service, the later calls on audioService are covered.
				boolean savePlaylist = false;
				if (activity.audioService != null && (activity.audioService.t() == null || activity.audioService.t().b(activity.playlist))) {
					savePlaylist = true;
				}
				RepeatMode currentRepeatMode = RepeatMode.OFF;
				PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = Radio43296_PlaylistManager.a();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.a(currentRepeatMode);
					activity.playlist.a(currentPlaylistMode);
					if (activity.audioService != null) {
						if (playlist != null) {
							syncService:
							{
								Playlist audioServicePlaylist = activity.audioService.t();
								if (audioServicePlaylist != null) {
									Playlist.m();
									if (!audioServicePlaylist.a((Object) activity.playlist)) {
										// The current track is kept by index when the same item
										// sits there. Otherwise it is searched by item, then by
										// b(). An index of -1 or one out of range leaves the new
										// playlist's cursor unchanged.
										if (!audioServicePlaylist.b(playlist)) {
											// Different type of playlist -- leave the service alone
											break syncService;
										}
										int currentTrackIndex = audioServicePlaylist.j();
										if (currentTrackIndex != -1 && AudioItem.a(audioServicePlaylist.b(currentTrackIndex), activity.audioService.z())) {
											// Same tracks -- use index
										} else {
											// Different tracks -- look for the current item in the new playlist
											AudioItem currentItem = activity.audioService.z();
											if (currentItem != null) {
												currentTrackIndex = playlist.a(currentItem);
												if (currentTrackIndex == -1) {
													currentTrackIndex = playlist.a(currentItem.b());
												}
											} else {
												currentTrackIndex = -1;
											}
										}
										if (playlist.e(currentTrackIndex)) {
											playlist.c(currentTrackIndex);
										}
									}
									playlist.a(activity.audioService.u());
								}
								activity.audioService.a(playlist);
								activity.audioService.b();
							}
						}
					}
					activity.refreshList(activity.getListView());
					activity.savePlaylist();
					if (savePlaylist) {
						activity.audioService.a(activity.playlist);
						activity.audioService.b();
					}
					activity.updateNowPlaying();
					if (activity.audioService != null) {
						if (activity.isPlayingPlaylist()) {
							if (activity.audioService.u() == PlayerState.Paused) {
								if (activity.seekTimer != null) {
									activity.seekTimer.a();
								}
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
				// A missing or too-old saved playlist falls back to building a fresh one.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
				boolean savePlaylist = false;
				if (activity.audioService != null && (activity.audioService.t() == null || activity.audioService.t().b(activity.playlist))) {
					savePlaylist = true;
				}
				RepeatMode currentRepeatMode = RepeatMode.OFF;
				PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = Radio43296_PlaylistManager.a();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.a(currentRepeatMode);
					activity.playlist.a(currentPlaylistMode);
					if (activity.audioService != null) {
						if (playlist != null) {
							syncService:
							{
								Playlist audioServicePlaylist = activity.audioService.t();
								if (audioServicePlaylist != null) {
									Playlist.m();
									if (!audioServicePlaylist.a((Object) activity.playlist)) {
										if (!audioServicePlaylist.b(playlist)) {
											// Different type of playlist -- leave the service alone
											break syncService;
										}
										int currentTrackIndex = audioServicePlaylist.j();
										if (currentTrackIndex != -1 && AudioItem.a(audioServicePlaylist.b(currentTrackIndex), activity.audioService.z())) {
											// Same tracks -- use index
										} else {
											// Different tracks -- look for the current item in the new playlist
											AudioItem currentItem = activity.audioService.z();
											if (currentItem != null) {
												currentTrackIndex = playlist.a(currentItem);
												if (currentTrackIndex == -1) {
													currentTrackIndex = playlist.a(currentItem.b());
												}
											} else {
												currentTrackIndex = -1;
											}
										}
										if (playlist.e(currentTrackIndex)) {
											playlist.c(currentTrackIndex);
										}
									}
									playlist.a(activity.audioService.u());
								}
								activity.audioService.a(playlist);
								activity.audioService.b();
							}
						}
					}
					activity.refreshList(activity.getListView());
					if (savePlaylist) {
						activity.audioService.a(activity.playlist);
						activity.audioService.b();
					}
				}
				// Progress is hidden even when the manager returned no playlist.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			} else if ("com.mivorio.dev315366.app302322.Radio43296.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
				String statusName = intent.getStringExtra("com.mivorio.dev315366.app302322.PlaylistManager.extra.STATUS");
				PlaylistStatus status = null;
				if (statusName != null) {
					try {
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
