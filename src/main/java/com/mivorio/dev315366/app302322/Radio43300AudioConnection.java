/*
 * Connects this screen to the audio service. On connect it stores the service, marks the screen
 * connected and refreshes the now-playing display, and it restarts the time blink if this screen's
 * playlist is paused. It then reconciles playlists: an absent or empty service playlist is
 * replaced by the screen's own, and a service playlist judged the same replaces the screen's.
 * Disconnect only clears the connected flag.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43300AudioConnection implements ServiceConnection {
    final Radio43300 radio;

    Radio43300AudioConnection(Radio43300 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Any IBinder other than a ServiceBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.connected = true;

        radio.updateNowPlaying();

        // The time view blinks only if the paused playlist is this screen's.
        if (radio.audioService != null && radio.isPlayingPlaylist()
                && radio.audioService.getPlayerState() == PlayerState.Paused) {
            radio.timeBlinker.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist audioServicePlaylist = radio.audioService.getPlaylist();

            // Null and zero size both count as empty, so the service takes this screen's playlist
            // and the default repeat mode.
            if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio43300.defaultRepeatMode());
            } else if (radio.playlist.isSamePlaylist(audioServicePlaylist)) {
                // The screen keeps the service's instance, so both refer to one object; a
                // different playlist leaves both sides as they were.
                radio.playlist = audioServicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio43300.defaultRepeatMode());
                Radio43300.defaultRepeatMode();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioServicePlaylist);
                }
            }

            Radio43300.defaultRepeatMode();

            // Playing track 0 and clearing the flag wait until the service is known.
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.connected = false;
    }
}
