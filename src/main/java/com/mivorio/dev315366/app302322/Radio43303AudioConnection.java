/*
 * On connect it stores the service, refreshes the playback UI, starts blinking for a paused
 * service on this playlist, then reconciles the two playlists and, if a sync is pending, plays the
 * first track. The first track plays only after the service holds the right playlist. On
 * disconnect only serviceBound is lowered.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the radio screen and aligns the service's playlist with the
 * screen's.
 */
final
class Radio43303AudioConnection implements ServiceConnection

{

	final Radio43303 radio;
	
	Radio43303AudioConnection
	(
		Radio43303 radio
	)

	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected
	(
		ComponentName name,
		IBinder service
	)
	
	{
		
		// The binder must be a ServiceBinder whose getService returns an AudioService, or the
		// casts throw.
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		
		Radio43303.showsElapsedTime();
		
		radio.updatePlaybackUi();
		
		// Blinking starts only when all three conditions hold: a service exists, it plays this
		// screen's playlist, and it is Paused. Otherwise the blink state is left as it is.
		if (radio.audioService != null) {
			
			if (radio.isServicePlayingPlaylist()) {
				
				if (radio.audioService.getPlayerState() == PlayerState.Paused) {
					
					radio.startBlinking();
				}
			}
			
		}
		
		// Playlist sync needs both the screen's playlist and the service.
		if (radio.playlist == null || radio.audioService == null) {
			
			return;
		}
		
		Playlist servicePlaylist = radio.audioService.getPlaylist();
		
		// An empty service receives the screen's playlist and is prepared with it.
		if (servicePlaylist == null || servicePlaylist.size() == 0) {
			
			radio.audioService.setPlaylist(radio.playlist);
			
			radio.audioService.refreshPlaylist();
			radio.audioService.setRepeatMode(Radio43303.defaultRepeatMode());
			
		} else {
			
			// With the same items on both sides, the screen adopts the service's playlist instance
			// and the adapter shows it. Otherwise the service keeps its own playlist untouched.
			if (radio.playlist.isSamePlaylist(servicePlaylist)) {
				
				// From here on, the screen and the service share one Playlist instance, so a
				// change made through either one is seen by both.
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(Radio43303.defaultRepeatMode());
				Radio43303.defaultRepeatMode();
				
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
				
			}
			
		}
		
		Radio43303.defaultRepeatMode();
		
		// The first track is played, and the flag cleared, only once the service is connected.
		if (radio.needsSync) {
			
			radio.playFirstTrack();
			radio.needsSync = false;
			
		}
		
	}

	@Override
	public final void onServiceDisconnected
	(
		ComponentName name
	)
	
	{
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}

	
}
