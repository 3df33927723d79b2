/*
 * Service connection that, when the player service binds, stores it on the Radio43302 screen,
 * refreshes the now-playing display and the blink state, and then reconciles the playlists. If the
 * service has no playlist or an empty one, it receives the screen's list. If the service's list
 * has the same items, it replaces the screen's own instance. If the lists differ, both are left as
 * they are. A pending reload plays track 0 only after this, so playback starts from the list the
 * service now holds. A disconnect lowers only the bound flag.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43302AudioConnection implements ServiceConnection {
    final Radio43302 radio;

    Radio43302AudioConnection(Radio43302 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast throws.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // Blinks only when the service is paused and this screen's playlist is the one playing.
        if (!(this.radio.audioService == null || !this.radio.isPlayingPlaylist() || this.radio.audioService.getPlayerState() != PlayerState.Paused)) {
            this.radio.timeBlinker.startBlinking();
        }
        if (this.radio.playlist == null || this.radio.audioService == null) {
            return;
        }
        Playlist playlistLive = this.radio.audioService.getPlaylist();
        // A service with no list, or an empty one, takes this screen's playlist.
        if (playlistLive == null || playlistLive.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refreshPlaylist();
            this.radio.audioService.setRepeatMode(Radio43302.defaultRepeatMode());
        } else {
            // Otherwise the service's list wins, and the adapter is switched to it.
            if (this.radio.playlist.isSamePlaylist(playlistLive)) {
                // Reached only when both lists hold the same items. A different live list stays in
                // the service, and the screen keeps its own list.
                this.radio.playlist = playlistLive;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setRepeatMode(Radio43302.defaultRepeatMode());
                Radio43302.defaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlistLive);
                }
            }
        }
        Radio43302.defaultRepeatMode();
        if (this.radio.needsReload) {
            // needsReload is cleared only after playTrack returns, so if playTrack throws, the
            // flag stays set for the next connection.
            this.radio.playTrack(0);
            this.radio.needsReload = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its reference.
        this.radio.serviceBound = false;
    }
}
