/*
 * Connects Radio43299 to the audio service. On connect it stores the service, refreshes the
 * playback controls, and restarts the blinking time if the service is paused on this screen's
 * playlist. It then reconciles playlists: an empty service gets this screen's list, a matching
 * service list replaces the screen's own, and a pending refresh starts track 0. On disconnect only
 * the bound flag drops.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, syncs the playback UI and either hands this screen's playlist to the service or
 * adopts the service's own.
 */
final class Radio43299AudioConnection implements ServiceConnection {
    final Radio43299 radio;

    Radio43299AudioConnection(Radio43299 radio43299) {
        this.radio = radio43299;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        // updatePlaybackUi runs before the playlists are reconciled, so it sees the screen's list
        // as it was before any adoption.
        this.radio.updatePlaybackUi();
        // Only a service paused on this screen's playlist triggers startBlinking.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlayerState() == PlayerState.Paused) {
            this.radio.startBlinking();
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist p = this.radio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by this screen's playlist.
            if (p == null || p.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                // Each time the service takes this screen's list, refreshPlaylist and the default
                // repeat mode are applied as well.
                this.radio.audioService.setRepeatMode(Radio43299.defaultRepeatMode());
            } else if (this.radio.playlist.isSamePlaylist(p)) {
                // adopt the playlist the service is already holding
                this.radio.playlist = p;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio43299.defaultRepeatMode());
                Radio43299.defaultRepeatMode();
                // The adapter gets the same instance, so the list and the service share one
                // playlist object.
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // A non-empty service playlist from another source is left alone, and this screen
            // keeps its own.
            Radio43299.defaultRepeatMode();
            // Track 0 is played, and the flag cleared, only when needsListRefresh is
            // set.
            if (this.radio.needsListRefresh) {
                // playTrackAt runs after the playlist choice above, so index 0 refers to whichever
                // list the screen now holds.
                this.radio.playTrackAt(0);
                this.radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.radio.serviceBound = false;
    }
}
