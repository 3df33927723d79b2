/*
 * ServiceConnection for the Radio43305 screen's AudioService. On connect it stores the service
 * from the ServiceBinder and refreshes the now-playing view and the pause blink. It then
 * reconciles playlists: an empty service receives this screen's list, while a matching one
 * replaces the activity's list and the adapter's. A pending reload then starts track 0.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, syncs the playback UI and either hands this screen's playlist to the service or
 * adopts the service's own.
 */
final class Radio43305AudioConnection implements ServiceConnection {
	final Radio43305 radio;

	Radio43305AudioConnection(Radio43305 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		radio.updateNowPlaying();
		// A service paused on this screen's playlist blinks the time view.
		if (radio.isServicePlayingPlaylist() && radio.audioService.getPlayerState() == PlayerState.Paused) {
			radio.startBlinking();
		}
		if (radio.playlist != null) {
			Playlist p = radio.audioService.getPlaylist();
			// A service playlist that is non-empty and not the same as this one is left alone; the
			// reload check below still runs.
			if (p == null || p.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.isSamePlaylist(p)) {
				// adopt the playlist the service is already holding
				radio.playlist = p;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(p);
				}
			}
			if (radio.needsReload) {
				radio.playTrack(0);
				radio.needsReload = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceConnected = false;
	}
}
