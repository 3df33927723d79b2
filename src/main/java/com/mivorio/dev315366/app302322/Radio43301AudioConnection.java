/*
 * Connects this screen to the audio service. On connect it stores the service, sets serviceBound
 * and refreshes the now-playing display, and it restarts the time blink for a paused playlist that
 * belongs to this screen. It then reconciles playlists: the service takes the screen's playlist
 * when its own is absent or empty, and the screen adopts the service's playlist when the two are
 * the same. Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app302322;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43301AudioConnection implements ServiceConnection {
    final Radio43301 radio;

    Radio43301AudioConnection(Radio43301 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Any IBinder other than a ServiceBinder throws ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        // The time view blinks only if the paused playlist belongs to this screen.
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
                radio.audioService.setRepeatMode(Radio43301.defaultRepeatMode());
            } else if (radio.playlist.isSamePlaylist(audioServicePlaylist)) {
                // Both sides then refer to one object; a playlist that differs leaves both
                // unchanged.
                radio.playlist = audioServicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio43301.defaultRepeatMode());

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioServicePlaylist);
                }
            }


            // Playing track 0 and clearing the flag happen only after the service is known.
            if (radio.restoringPlaylist) {
                radio.playTrackAt(0);
                radio.restoringPlaylist = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
