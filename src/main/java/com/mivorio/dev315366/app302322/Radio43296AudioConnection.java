/*
 * Binds a Radio43296 screen to AudioService. On connect it stores the service, marks the screen
 * connected and refreshes the now-playing display before touching any playlist. When both sides
 * have a playlist, the screen's list is handed over only if the service has none. The service's
 * list is adopted only if it is the same playlist; a different non-empty one is left playing.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, syncs the playback UI and either hands Radio43296's playlist to the service or
 * adopts the service's own.
 */
final class Radio43296AudioConnection implements ServiceConnection {
    final Radio43296 radio;

    Radio43296AudioConnection(Radio43296 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or the cast throws ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        this.radio.updateNowPlaying();
        // Only a service paused on this screen's playlist starts the blinking.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
            this.radio.timeBlinker.startBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist p = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            if (p == null || p.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.isSamePlaylist(p)) {
                // adopt the playlist the service is already holding
                this.radio.playlist = p;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                // The list adapter is re-pointed so its rows and highlight follow the adopted
                // instance's cursor.
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // A pending restore plays the first track once, and only when both playlists were
            // present.
            if (this.radio.restorePending) {
                this.radio.playTrack(0);
                this.radio.restorePending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceConnected = false;
    }
}
